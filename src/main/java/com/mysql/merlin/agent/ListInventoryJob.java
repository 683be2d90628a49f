/*
 * Reports an inventory of the host name from AgentConfig, the MySQL port from the agent properties
 * and a version fixed at "Unknown". It resends this on every tick of the job's interval.
 */
package com.mysql.merlin.agent;

import com.mysql.merlin.server.agent.AgentTaskRequest;
import com.mysql.merlin.server.inventory.ServerInventoryXMLWrapper;
import com.mysql.util.Interval;

public class ListInventoryJob extends AgentJob
{
	AgentConfig config;

	public ListInventoryJob(AgentConfig config, AgentTaskListener listener, AgentTaskRequest request, Interval interval)
	{
		super(listener, request, interval);
		this.config = config;
	}

	public void run()
	{
		ServerInventoryXMLWrapper data = new ServerInventoryXMLWrapper();

		data.setHostname(config.getAgentServerName());
		data.setPort(config.getMySQLdPort());

		String version = "Unknown";

		data.setVersion(version);
		getResponseTask().setInventory(data);

		taskComplete();
	}
}
