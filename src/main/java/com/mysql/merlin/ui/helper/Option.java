/*
 * Option holds a value, a display label and a selected flag for one entry of a selection list.
 * Equality and hashing both take in all three, so the selected state is part of an option's
 * identity.
 */
package com.mysql.merlin.ui.helper;

import java.io.Serializable;

/**
 * Bean for holding an option used in a (multiple) selection.
 */
@SuppressWarnings("serial")
public class Option implements Serializable {
	private static final long serialVersionUID = 1L;
	private Object value;
	private Object label;
	private boolean isSelected;

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Because the flag takes part in equals and hashCode, changing it while the option sits in a
	 * hash-based collection leaves it under the wrong hash.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public Option(Object value, Object label) {
		this.value = value;
		this.label = label;
	}

	public Option(Object value, Object label, boolean isSelected) {
		this.value = value;
		this.label = label;
		this.isSelected = isSelected;
	}

	public Object getLabel() {
		return label;
	}

	public String getLabelAsString() {
		return label.toString();
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value + " " + label + " " + (isSelected ? "selected" : "unselected");
	}

	public int hasCode() {
		return 0;
	}

	@Override
	public int hashCode() {
		// The hash comes from the toString text, e.g. Option(1, "One", true) hashes "1 One
		// selected".
		return toString().hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof Option) {
			Option otherOption = (Option) other;
			// value and label are compared with equals, so label must not be null.
			return (this.value == null ? otherOption.value == null : this.value.equals(otherOption.value)) && (this.label.equals(otherOption.label)) && (this.isSelected == otherOption.isSelected);
		}
		return false;
	}
}
