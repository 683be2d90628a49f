/*
 * Holds one collected value: the Target it came from, the value, a frequency and a UTC timestamp,
 * with the last three kept as text and all four exposed through read-only getters.
 */
package com.mysql.merlin.server.collect;

import com.mysql.merlin.server.agent.PayloadXMLWrapper;

public class DCAgentDatumXMLWrapper implements PayloadXMLWrapper {
	
	/** Use serialVersionUID for interoperability. */
	private static final long serialVersionUID = 1L;

	private com.mysql.merlin.server.collect.Target target;
	private String  value;
	private String frequency;
	private String utc;
	
	/**
	 * Leaves every field null, and only code inside this class can call it.
	 */
	private DCAgentDatumXMLWrapper() {
		super();
	}
	public DCAgentDatumXMLWrapper(Target target, String value,
			String frequency, String utc) {
		super();
		this.target = target;
		this.value = value;
		this.frequency = frequency;
		this.utc = utc;
	}
	
	public com.mysql.merlin.server.collect.Target getTarget() {
		return target;
	}
	
	public String getValue() {
		return value;
	}
	
	public String getUtc() {
		return utc;
	}
	
	public String getFrequency() {
		return frequency;
	}
	
	/**
	 * Prints all four fields on one line and shows null for any that are unset.
	 */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("DCAgentDatumXMLWrapper: ");
		buf.append(" target=").append(target);
		buf.append(" value=").append(value);
		buf.append(" frequency=").append(frequency);
		buf.append(" utc=").append(utc);
		return buf.toString();
	}
}
