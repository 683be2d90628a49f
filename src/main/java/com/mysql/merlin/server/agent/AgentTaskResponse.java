/*
 * Carries one task's reply back to an agent: the task ID, command and timestamp, with an optional
 * data-collection payload.
 */
package com.mysql.merlin.server.agent;

import com.mysql.merlin.server.collect.DCAgentDataXMLWrapper;

import java.io.Serializable;
import java.util.Date;

public class AgentTaskResponse implements Serializable {
	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;
	private int taskId = -1;
	private String command = "";
	private Date utc = new Date();
	private DCAgentDataXMLWrapper data = null;

	public AgentTaskResponse() {
	}

	/**
	 * Delegates to the four-argument constructor with no data, so getData returns null for
	 * responses built this way.
	 */
	public AgentTaskResponse(int taskId, String command, Date utc) {
		this(taskId, command, utc, null);
	}

	public AgentTaskResponse(int taskId, String command, Date utc, DCAgentDataXMLWrapper data) {
		this.taskId = taskId;
		this.command = command;
		this.utc = utc;
		this.data = data;
	}

	public int getTaskId() {
		return taskId;
	}

	public String getCommand() {
		return command;
	}

	/**
	 * Returns the timestamp set by a constructor or by setTaskBlock.
	 */
	public Date getUTCTime() {
		return utc;
	}

	public void setTaskBlock(int taskId, String command, Date utc) {
		this.taskId = taskId;
		this.command = command;
		this.utc = utc;
	}

	public DCAgentDataXMLWrapper getData() {
		return data;
	}
}
