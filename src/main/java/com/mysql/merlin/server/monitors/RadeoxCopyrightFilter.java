package com.mysql.merlin.server.monitors;

import org.radeox.filter.regex.LocaleRegexReplaceFilter;

public class RadeoxCopyrightFilter extends LocaleRegexReplaceFilter {

	protected String getLocaleKey() {
		return "filter.copyright";
	}
}
