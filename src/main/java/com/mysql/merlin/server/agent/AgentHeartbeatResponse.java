/*
 * Reply to an agent heartbeat: the agent or session id as a string plus the tasks sent back. The
 * Agent constructor starts with an empty task list; AgentService builds resynchronize replies
 * through the two-argument constructor.
 */
package com.mysql.merlin.server.agent;

import com.mysql.etools.scratch.bo.Agent;

import java.io.Serializable;

public class AgentHeartbeatResponse implements Serializable {
	private static final long serialVersionUID = 1;
	private AgentTasksResponse tasks;
	private String agentId; // int
	
	public AgentHeartbeatResponse(Agent agent) {
		this.agentId = "" + agent.getSessionId();
		this.tasks = new AgentTasksResponse();
	}
	
	public AgentHeartbeatResponse(String agentId, AgentTasksResponse tasks) {
		this.agentId = agentId;
		this.tasks = tasks;
	}
	
	public String getAgentId() {
		return agentId;
	}
	
	public AgentTaskResponse[] getTasks() {
		return this.tasks.getTasks();
	}
	
	public void setTasks(AgentTasksResponse tasks) {
		this.tasks = tasks;
	}
}
