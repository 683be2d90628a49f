/*
 * Entry point for agent heartbeats. A known agent UUID is handled by its Agent. An unknown UUID is
 * registered only if the heartbeat asks to resynchronize, and any other unknown heartbeat gets
 * back a response telling the agent to resynchronize.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.merlin.server.agent.AgentHeartbeatRequest;
import com.mysql.merlin.server.agent.AgentHeartbeatResponse;
import com.mysql.merlin.server.agent.AgentTaskRequest;
import com.mysql.merlin.server.agent.AgentTaskResponse;
import com.mysql.merlin.server.agent.AgentTasksResponse;

import java.util.Date;

public class HeartbeatAcceptor {
    private Manager manager;

    public HeartbeatAcceptor(Manager manager) {
        this.manager = manager;
    }

    public AgentHeartbeatResponse acceptHeartbeat(AgentHeartbeatRequest hbReq, String remoteAddress) {
        Agent agent = null;

        if (manager.hasAgent(hbReq.getUUID())) {
            agent = manager.getAgent(hbReq.getUUID());
        }
        else {
            if (isResyncHeartbeat(hbReq)) {
                agent = manager.registerAgent(hbReq.getHostname(), hbReq.getUUID(), hbReq.getVersion());
            }
            else {
                return resynchResponse();
            }

        }

        // Set on every accepted heartbeat, before the agent handles it, so the agent holds the
        // address of its latest heartbeat.
        agent.setRemoteAddress(remoteAddress);

        return agent.acceptHeartbeat(hbReq);
    }

    private boolean isResyncHeartbeat(AgentHeartbeatRequest hbReq) {
        AgentTaskRequest[] requestTasks = hbReq.getTasks();

        // Only the first task is checked; a null or empty task array does not count as a resync
        // request.
        return requestTasks != null && requestTasks.length > 0 &&
                requestTasks[0].getCommand().equals("resynchronize");
    }

    private AgentHeartbeatResponse resynchResponse() {
        AgentTaskResponse resynch = new AgentTaskResponse(-1, "resynchronize", new Date(), null);
        AgentTasksResponse resynchResponse = new AgentTasksResponse(new AgentTaskResponse[] { resynch });
        return new AgentHeartbeatResponse("-1", resynchResponse);
    }
}
