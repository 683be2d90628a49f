/*
 * A servlet whose requests are handled by a HeartBeatCommandProcessor built from the service
 * manager, which supplies both the agent service and the resource container.
 */
package com.mysql.merlin.server.agent;

import com.mysql.merlin.server.CommandProcessor;
import com.mysql.merlin.server.MerlinServlet;
import com.mysql.merlin.server.ServiceMgr;

/**
 * @see HeartBeatCommandProcessor
 */
public class HeartbeatServlet extends MerlinServlet {
	private static final long serialVersionUID = 1L;

	protected CommandProcessor newCommandProcessor(ServiceMgr svcMgr) {
		return new HeartBeatCommandProcessor(svcMgr.getAgentService(), svcMgr);
	}
}
