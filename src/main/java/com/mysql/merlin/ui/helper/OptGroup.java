/*
 * Label and id stay fixed after construction; the options start as an empty ArrayList that callers
 * may fill through getOptions or swap out with setOptions.
 */
package com.mysql.merlin.ui.helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Bean for holding a labelled group of options used in a selection.
 */
public class OptGroup implements Serializable {
	private static final long serialVersionUID = 1L;
	private String label;
	private String id;
	private List<Option> options = new ArrayList<Option>();

	public OptGroup(String label, String id) {
		this.label = label;
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public String getId() {
		return id;
	}

	public List<Option> getOptions() {
		return options;
	}

	/**
	 * Keeps the caller's list itself rather than copying it.
	 */
	public void setOptions(List<Option> options) {
		this.options = options;
	}
}
