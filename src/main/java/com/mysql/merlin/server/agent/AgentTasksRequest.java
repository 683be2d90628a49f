/*
 * Wraps an array of task requests for serialization; the array starts empty rather than null, so
 * getTasks on a fresh object returns a zero-length array.
 */
package com.mysql.merlin.server.agent;

import java.io.Serializable;

public class AgentTasksRequest implements Serializable {
	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;

	AgentTaskRequest[] task = new AgentTaskRequest[0];

	public AgentTasksRequest() {
	}

	public AgentTaskRequest[] getTasks() {
		return task;
	}

	public void setTasks(AgentTaskRequest[] task) {
		this.task = task;
	}
}
