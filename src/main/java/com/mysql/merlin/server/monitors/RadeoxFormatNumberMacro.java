/*
 * Radeox macro named formatNumber that writes its first argument as a formatted size: plain
 * integers go through Misc.formatBytes with the default locale, while values starting with % are
 * written unchanged.
 */
package com.mysql.merlin.server.monitors;

import com.mysql.merlin.ui.helper.Misc;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

import org.radeox.macro.BaseMacro;
import org.radeox.macro.parameter.MacroParameter;

public class RadeoxFormatNumberMacro extends BaseMacro {

	@Override
	public String getName() {
		return "formatNumber";
	}

	@Override
	public String getDescription() {
		return "Merlin Format Number Macro";
	}

	public void execute(Writer writer, MacroParameter params)
			throws IllegalArgumentException, IOException {
		// At least one argument is required.
		if ((params == null) || (params.getLength() <= 0)) {
			throw new IllegalArgumentException("Number of arguments does not match");
		}
		try {
			String value = params.get("0");
			// percentages are written unchanged
			if (!value.startsWith("%"))
				value = Misc.formatBytes(Long.parseLong(value),
						Locale.getDefault(), 0, 5, true);
			writer.write(value);
		} catch (NumberFormatException nfe) {
			String msg = "NumberFormatException in RadeoxFormatNumberMacro";
			writer.write(msg);
		}
	}
}
