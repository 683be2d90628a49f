package com.mysql.merlin.server.agent;

import com.mysql.merlin.server.MerlinService;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.util.ThreadUtil;

import java.util.Date;

public class AgentService extends MerlinService {
	private SessionManager sessionMgr;
	private AgentMonitoringThread amThread;
	
	public void init() {
		this.sessionMgr = new SessionManager(this.rc);
		// This thread runs until shutdown() stops it.
		amThread = new AgentMonitoringThread(this);
		amThread.start();
	}
	
	/**
	 * Stop the agent monitoring thread as part of shutting down.
	 */
	@Override
	public void shutdown() {
        stopAgentMonitoringThread();
	}

	/**
	 * Stop the agent monitoring thread and wait up to 500 ms for it to finish.
	 */
    void stopAgentMonitoringThread() {
        amThread.stopMonitoring();
        // The wait is bounded at 500 ms, so the thread may still be running, for example inside a
        // database call, when this returns.
        ThreadUtil.joinNoThrow(amThread, 500, rc);
    }
	
	
	AgentHeartbeatResponse heartbeat(AgentHeartbeatRequest ahr, String remoteAddress) {
		Session session = this.sessionMgr.getSession(ahr);
		
		// On first contact the agent is only told to resynchronize; no version check or agent
		// lookup happens.
		if (session.isNew()) {
			return resynchResponse(session);
		} else {
            // Set only when a RuntimeException escapes. The finally block then releases the
            // session and the exception is rethrown.
            boolean forceRelease = false;
            try {
                ahr.checkAgentVersion();
                AgentEntry agent = getAgentForRequest(ahr);
                // The session is kept and the agent is asked to resynchronize again.
                if (agent == null) {
                    // can't figure out which agent this is for
                    return resynchResponse(session);
                }
                agent.setRemoteAddress(remoteAddress);
                return agent.acceptHeartbeat(session, ahr);
            } catch (RuntimeException e) {
                forceRelease = true;
                throw e;
            } finally {
                // release the session when the agent shuts down or the heartbeat failed
                if (ahr.isShutdown() || forceRelease) {
                    session.release();
                }
            }
		}
	}

	private AgentHeartbeatResponse resynchResponse(Session session) {
		// Task id -1 marks a task issued by the server rather than one the agent requested.
		AgentTaskResponse resynch = new AgentTaskResponse(-1, "resynchronize", new Date(), null);
		AgentTasksResponse resynchResponse = new AgentTasksResponse(new AgentTaskResponse[] {resynch});
		return new AgentHeartbeatResponse(session.toString(), resynchResponse);
	}

	/**
	 * Get AgentEntry object for incoming request. If
	 *  <ul>
	 *   <li>session ID is missing OR the first task command is resynchronize, AND
	 *   <li>no associated agent can be found
	 *  </ul>
	 *  Then a new AgentEntry will be created.
	 *  
	 * If an associated agent cannot be found, null is returned.
	 * 
	 * @param agentHr
	 * @return the AgentEntry for the request, or null
	 */
	private AgentEntry getAgentForRequest(AgentHeartbeatRequest agentHr) {
		// A new agent is created only if none exists for this UUID, and the request either lacks a
		// session id or its first task is "resynchronize". Only the first task is examined. A
		// request with no tasks never creates an agent.
		AgentEntry agentEntry = this.rc.dbOps().getAgent(agentHr.getUUID());
		AgentTaskRequest[] atrs = agentHr.getTasks();
		if (atrs.length > 0) {
			AgentTaskRequest atr = atrs[0];
			if ((! agentHr.hasSessionId() || atr.getCommand().equals("resynchronize")) && 
				(agentEntry == null)) {
						agentEntry = this.rc.dbOps()
											.createAgent(agentHr.getHostname(),
										                 agentHr.getUUID(),
										                 agentHr.getVersion());
			}
		}
		if (agentEntry == null) {
			final String msg = "Agent " + agentHr.getUUID() + " @ " + agentHr.getHostname() + " could not be located.";
			this.rc.log("AgentTasks", LogLevel.INFO, msg);
			return null;
		}

		return agentEntry;
	}

	void missedHeartbeat(AgentEntry agent) {
		if (agent != null) {
			agent.releaseSession();
		}
	}
	
	/**
	 * Look for missed heartbeats. For every agent that missed its heartbeats
	 * the session is released, and if a server is associated with the agent,
	 * the agent is marked as timed out.
	 */
	void processForMissedHeartbeats() {
		// Agents no longer found are skipped. An agent is marked "timed out" only when a server is
		// associated with it. Its session is released either way.
		final MissedHeartbeats[] missed = rc.dbOps().getMissedHeartbeats();
		for (MissedHeartbeats mhb: missed) {
		    final int agentId = mhb.getAgentId();
			AgentEntry agent = rc.dbOps().getAgent(agentId);
			if (agent != null) {
				missedHeartbeat(agent);
				ServerEntry server = rc.dbOps().getServerByAgent(agent.getAgentId());
				if (server != null) {
					agent.agentReachableDc("timed out", new Date());
				}
			}
		}
	}	
}
