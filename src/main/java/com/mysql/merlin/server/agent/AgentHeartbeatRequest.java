/*
 * Heartbeat message an agent sends to the server, read from XML by fromXml and written back to XML
 * by toString through SerializedXML. The no-argument constructor gives every field but exceptions
 * a non-null default. AgentService reads the UUID, tasks, session id and shutdown flag, and calls
 * checkAgentVersion before accepting a heartbeat. Both deserialization failures and versions below
 * the 1.2.0 minimum surface as VersionException.
 */
package com.mysql.merlin.server.agent;

import com.mysql.merlin.exception.VersionException;
import com.mysql.merlin.nls.NLS;
import com.mysql.util.SerializedXML;
import com.mysql.util.Str;
import com.mysql.util.Version;

import java.io.Serializable;
import java.util.UUID;

public class AgentHeartbeatRequest implements Serializable {
	private static final long serialVersionUID = 1;
	private AgentTasksRequest tasks;
	private String agentUtc;
	/**
	 * An empty string means no session; hasSessionId tests its length, so the value must not be
	 * null.
	 */
	private String agentId = ""; //int
	private String hostname;
	private String uuid;
	private String version;
	private int heartbeatInterval;
	private boolean shutdown;
	private ExceptionsWrapper exceptions;
	// Minimum agent version accepted by the server
	final static int MAJOR = 1;
	final static int MINOR = 2;
	final static int BUILD = 0;
    /**
     * Built once from MAJOR, MINOR and BUILD; the version check and both error messages use it.
     */
    private final static Version minAgentVersion = new Version(MAJOR,
																MINOR,
																BUILD,
																-1);
	/**
	 * Any exception from SerializedXML.initXML is rethrown as a VersionException whose localized
	 * message names the minimum agent version, so malformed or incompatible XML reaches callers as
	 * a version problem.
	 */
	static AgentHeartbeatRequest fromXml(String xml) {
		AgentHeartbeatRequest hr = new AgentHeartbeatRequest();
		try {
			SerializedXML.initXML(hr, xml);
			return hr;
		} catch (Exception e) {
			String ver = minAgentVersion.toString();
			throw new VersionException(NLS.getInstance()
										.getString("AgentDeserialization",
													ver),
										e);
												
		}
	}
	
	/**
	 * Compares the integer forms from Version.intValue; only values strictly below the minimum
	 * throw, so 1.2.0 itself passes.
	 */
	static void checkAgentVersion(Version version) {
		int intVersion = version.intValue();
		int minVersion = minAgentVersion.intValue();
		if (intVersion < minVersion) {
			throw new VersionException(NLS.getInstance().getString("AgentDeserialization", minAgentVersion));
		}
	}	
	
	public AgentHeartbeatRequest() {
		this.agentUtc = "";
		this.hostname = "";
		this.uuid = "";
		this.heartbeatInterval = 3;
		// With this default, checkAgentVersion fails until setVersion supplies a version of at
		// least 1.2.0.
		this.version = "0.0.0";
		this.shutdown = false;
		this.tasks = new AgentTasksRequest();
		this.exceptions = null;
	}
	
	AgentHeartbeatRequest(String sessionId, UUID uuid) {
		this();
		this.agentId = sessionId;
		this.uuid = uuid.toString();
	}
	
	public String getSessionId() { return this.agentId; }
	
	boolean hasSessionId() { return this.agentId.length() > 0; }	
	
	public String getAgentId() {
		return agentId;
	}

	public void setSessionId(String sessionId) {
		this.agentId = sessionId;
	}

	public String getAgentUtc() {
		return agentUtc;
	}

	public void setAgentUtc(String agentUtc) {
		this.agentUtc = agentUtc;
	}

	public ExceptionsWrapper getExceptions() {
		return exceptions;
	}

	public void setExceptions(ExceptionsWrapper exceptions) {
		this.exceptions = exceptions;
	}

	public int getHeartbeatInterval() {
		return heartbeatInterval;
	}

	public void setHeartbeatInterval(int heartbeatInterval) {
		this.heartbeatInterval = heartbeatInterval;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public boolean isShutdown() {
		return shutdown;
	}

	public void setShutdown(boolean shutdown) {
		this.shutdown = shutdown;
	}

	public AgentTaskRequest[] getTasks() {
		// Returns an empty array instead of null when no task wrapper is set, so callers can test
		// length before reading element 0.
		return this.tasks != null ? this.tasks.getTasks() : new AgentTaskRequest[0];
	}

	public void setTasks(AgentTasksRequest tasks) {
		this.tasks = tasks;
	}

	public UUID getUUID() {
		// UUID.fromString throws IllegalArgumentException on the default empty string, so a uuid
		// must be set first.
		return UUID.fromString(this.uuid);
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid.toString();
	}

	public String getVersion() {
		return version;
	}
	
	public void checkAgentVersion() {
		// Parses the stored version string and applies the static minimum check to it.
		checkAgentVersion(new Version(this.getVersion()));
	}
	
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {		
		return SerializedXML.toXMLWithHeader(new Str(), this);
	}
}
