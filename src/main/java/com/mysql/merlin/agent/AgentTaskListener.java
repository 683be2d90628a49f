/*
 * Callback through which jobs hand finished task responses back to the agent.
 */
package com.mysql.merlin.agent;

import com.mysql.merlin.server.agent.AgentTaskRequest;

public interface AgentTaskListener
{
	public void taskComplete(AgentTaskRequest response);
}
