/*
 * Radeox macro named moreInfo that renders a labelled link from its arguments: 0 is the label, 1
 * the URL and an optional 2 the target window. The output format comes from the WikiOutputFormat
 * entry of the macro's initial context, defaulting to html; any other format gets label: url as
 * plain text.
 */
package com.mysql.merlin.server.monitors;

import java.io.IOException;
import java.io.Writer;

import org.radeox.macro.BaseMacro;
import org.radeox.macro.parameter.MacroParameter;

public class RadeoxMoreInfoMacro extends BaseMacro {

	@Override
	public String getName() {
		return "moreInfo";
	}

	@Override
	public String getDescription() {
		return "Merlin More Info Link";
	}

	public void execute(Writer writer, MacroParameter params)
			throws IllegalArgumentException, IOException {

		String outputFormat = (String) initialContext.get("WikiOutputFormat");
		if (outputFormat == null) {
			outputFormat = "html";
		}

		// Fewer than two arguments is an error, since both label and URL are needed.
		if ((params == null) || (params.getLength() <= 1)) {
			throw new IllegalArgumentException("Number of arguments does not match");
		}
		if (outputFormat.equals("html")) {
			writer.write("<a href=\"");
			writer.write(escapeHtml(params.get("1")));
			writer.write("\" target=\"");
			// Without a third argument the link opens in _blank.
			if (params.getLength() > 2) {
				writer.write(escapeHtml(params.get("2")));
			} else {
				writer.write("_blank");
			}
			writer.write("\">");
			writer.write(escapeHtml(params.get("0")));
			writer.write("</a>");
		} else {
			writer.write(params.get("0"));
			writer.write(": ");
			writer.write(params.get("1"));
		}
	}

	/**
	 * Replaces the five characters significant in HTML text and attributes, so a<b & "c" becomes
	 * a&lt;b &amp; &quot;c&quot;; null passes through as null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
