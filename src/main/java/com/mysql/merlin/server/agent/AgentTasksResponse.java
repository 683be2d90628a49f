/*
 * Wraps an array of task responses for serialization; the no-argument constructor starts with a
 * zero-length array, while the other constructor and setTasks keep the given array reference as
 * is.
 */
package com.mysql.merlin.server.agent;

import java.io.Serializable;

public class AgentTasksResponse implements Serializable {
	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;

	AgentTaskResponse[] task;

	public AgentTasksResponse() {
		task = new AgentTaskResponse[0];
	}

	public AgentTasksResponse(AgentTaskResponse[] task) {
		this.task = task;
	}

	public AgentTaskResponse[] getTasks() {
		return task;
	}

	public void setTasks(AgentTaskResponse[] task) {
		this.task = task;
	}
}
