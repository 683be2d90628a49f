/*
 * Carries a batch of collected values, each a DCAgentDatumXMLWrapper, along with an exceptions
 * wrapper. It is built either from XML through fromXml or directly from an array, and merge folds
 * another batch's values into this one.
 */
package com.mysql.merlin.server.collect;

import com.mysql.merlin.server.agent.ExceptionsWrapper;
import com.mysql.merlin.server.agent.PayloadXMLWrapper;
import com.mysql.util.SerializedXML;

import java.util.ArrayList;

public class DCAgentDataXMLWrapper implements PayloadXMLWrapper {
	
	/** Use serialVersionUID for interoperability. */
	private static final long serialVersionUID = 1L;
	
	private DCAgentDatumXMLWrapper[] datum;
	private ExceptionsWrapper exceptions;
	
	public DCAgentDataXMLWrapper() {
		super();
		this.datum = null;
	}
	
	/**
	 * Creates an empty instance and lets SerializedXML.initXML fill its fields from the XML text
	 * v.
	 */
	public static DCAgentDataXMLWrapper fromXml(String v) {
		DCAgentDataXMLWrapper obj = new DCAgentDataXMLWrapper();
		SerializedXML.initXML(obj, v);
		return obj;
	}

	public DCAgentDataXMLWrapper(DCAgentDatumXMLWrapper[] datum) {
		super();
		this.datum = datum;
	}

	public DCAgentDatumXMLWrapper[] getDatum() {
		return datum;
	}
	
	public void setDatum(DCAgentDatumXMLWrapper[] datum) {
		this.datum = datum;
	}

	/**
	 * Appends extData's values after this object's own and treats a null array on either side as
	 * empty, keeping duplicates. For example, [a, b] merged with [c] leaves datum as [a, b, c].
	 * The method returns this for chaining and does not change extData, which must itself not be
	 * null.
	 */
	public DCAgentDataXMLWrapper merge(DCAgentDataXMLWrapper extData) {
		DCAgentDatumXMLWrapper[] extDatum = extData.getDatum();
		ArrayList<DCAgentDatumXMLWrapper> totalData = new ArrayList<DCAgentDatumXMLWrapper>();
		if (this.datum != null) {
			for (int i=0;i<this.datum.length;i++) {
				totalData.add(this.datum[i]);
			}
		}
		if (extDatum != null) {
			for (int i=0;i<extDatum.length;i++) {
				totalData.add(extDatum[i]);
			}
		}
		this.datum = totalData.toArray(new DCAgentDatumXMLWrapper[0]);
		return this;
	}
	
	public ExceptionsWrapper getExceptions() {
		return exceptions;
	}
}
