package com.mysql.merlin.ui.taglib;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.struts2.views.jsp.TagUtils;

/**
 * Base class of the widget tags. Subclasses build their markup in contentBuffer and write it with
 * writeContents; attribute values are looked up on the Struts value stack.
 */
public abstract class WidgetBodyTagSupport extends BodyTagSupport {
	private static final long serialVersionUID = 1L;

	protected StringBuffer contentBuffer = new StringBuffer();

	/**
	 * Writes the built markup to the page and empties the buffer.
	 */
	protected void writeContents() throws IOException {
		pageContext.getOut().write(contentBuffer.toString());
		contentBuffer.setLength(0);
	}

	/**
	 * The context path of the web application, e.g. "" or "/app".
	 */
	protected String getBasePath() {
		return ((HttpServletRequest) pageContext.getRequest()).getContextPath();
	}

	protected Integer findIntVal(String expr) {
		return (Integer) getStack().findValue(expr, Integer.class);
	}

	protected String findStringVal(String expr) {
		return (String) getStack().findValue(expr, String.class);
	}

	protected boolean findBooleanVal(String expr) {
		Boolean value = (Boolean) getStack().findValue(expr, Boolean.class);
		return value != null && value.booleanValue();
	}

	private ValueStack getStack() {
		return TagUtils.getStack(pageContext);
	}
}
