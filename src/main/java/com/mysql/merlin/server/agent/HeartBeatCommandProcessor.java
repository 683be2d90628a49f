/*
 * Handles an agent heartbeat in four steps. The XML payload parameter is parsed into an
 * AgentHeartbeatRequest. It is passed with the caller's remote address to the container's
 * heartbeat acceptor if one exists, or else to the agent service. The response is returned as XML
 * with a header. Setting the system property recordHeartbeats or recordResponses to true appends
 * the incoming or outgoing XML to a file in the temp directory.
 */
package com.mysql.merlin.server.agent;

import com.mysql.etools.scratch.bo.HeartbeatAcceptor;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.CommandProcessor;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.util.DateUtil;
import com.mysql.util.Files;
import com.mysql.util.MemoryUtil;
import com.mysql.util.SerializedXML;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Processes heartbeat, AgentTaskRequest, requests from agents.
 */
public class HeartBeatCommandProcessor extends CommandProcessor {
	public static final String TAG_TASK = "TASK";
	private static int heartbeats = 0;
	private static final String RECORD_HEARTBEATS = "recordHeartbeats";
	private static final String RECORD_RESPONSES = "recordResponses";
	private final File heartbeatRecord = new File(Files.tmp(), "HeartBeatCommandProcessor.txt");
	
	private AgentService agentService;
	private HeartbeatAcceptor heartbeatAcceptor;
	private MemoryUtil memoryUtil;
	
	/**
	 * Constructs a <code>HeartBeatCommandProcessor</code>.
	 * @param agentService an <code>AgentService</code>
	 * @param rc a <code>ResourceContainer</code>
	 */
	public HeartBeatCommandProcessor(AgentService agentService, ResourceContainer rc) {
		super(agentService.str());
		this.agentService = agentService;
		this.heartbeatAcceptor = rc.getHeartbeatAcceptor();
		memoryUtil = new MemoryUtil();
	}
	
	public Serializable processRequest(UserEntry user, Map<String, String> parms) throws Exception {
		String input;
		++heartbeats;
		// Fires once per thousand requests, when the shared count reaches 777, 1777, 2777 and so
		// on.
		if (heartbeats % 1000 == 777) {
			memoryUtil.runGC(1);
		}
		input = parms.get("payload");
		if (str.nullOrEmpty(input)) {
			throw new IllegalArgumentException(NLS.getInstance().getString("NullAgentPayload")); 
		}

		// Boolean.getBoolean reads a system property, so recording happens only when
		// recordHeartbeats is set to true; it is checked on every request.
		if ( Boolean.getBoolean(RECORD_HEARTBEATS)) {
			record("IN:", input);
		}
		String remoteAddress = parms.get("ServletRemoteAddr");
		
		AgentHeartbeatResponse resp;
		try {
			AgentHeartbeatRequest req = AgentHeartbeatRequest.fromXml(input);
			if (heartbeatAcceptor == null) {
				resp = agentService.heartbeat(req, remoteAddress);
			} else {
				resp = heartbeatAcceptor.acceptHeartbeat(req, remoteAddress);
			}
		} catch (RuntimeException e) {
			StringBuffer buf = new StringBuffer();
			buf.append(input);
			buf.append(agentService.str().newLine());
			buf.append(agentService.str().stackToString(e));
			agentService.rc.log("AgentTasks", LogLevel.WARNING, buf.toString());
			throw e;
		} 
		
		String output = SerializedXML.toXMLWithHeader(str, resp);
		if ( Boolean.getBoolean(RECORD_RESPONSES)) {
			record("OUT:", output);
		}
		return output;
	}
	
	/**
	 * Synchronized so that concurrent requests don't interleave their entries; each call opens the
	 * file in append mode and writes the prefix with a timestamp, then the text, then a blank
	 * line.
	 */
	private synchronized void record(String prefix, String text) throws IOException {
		boolean append = true;
		FileWriter fw = new FileWriter(heartbeatRecord, append);
		PrintWriter pw = new PrintWriter(fw);
		pw.println(prefix + " " + DateUtil.toString(new Date()));
		pw.println( text );
		pw.println();
		pw.flush();
		pw.close();
		pw = null;
		fw = null;
	}
			
}
