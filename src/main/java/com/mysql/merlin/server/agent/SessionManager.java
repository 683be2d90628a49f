/*
 * Hands out and retires agent sessions, keyed by agent UUID in one map guarded by the object's
 * monitor. On each heartbeat the stored session is reused, promoted from NEW to ACK when the agent
 * echoes its id, rejected on a clash, or replaced by a fresh session numbered from a running
 * token. Session.release removes the map entry again.
 */
package com.mysql.merlin.server.agent;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.log.LogLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class SessionManager {
    private final ResourceContainer rc;
    private long token = 0;
    private final Map<UUID,Session> sessionMap = new HashMap<UUID,Session>();

    SessionManager(ResourceContainer rc) {
        this.rc    = rc;
    }

    /**
     * A stored session falls into one of four cases. NEW with a matching id becomes ACK. ACK with
     * a different id throws. NEW with a different id is dropped and replaced. ACK with the same id
     * is returned unchanged.
     */
    synchronized Session getSession(AgentHeartbeatRequest ahr) {
        Session session = sessionMap.get(ahr.getUUID());
        if (session != null) {
            boolean isNew   = session.isNew();
            boolean sameId  = session.isSameId(ahr.getSessionId());
            
            if (isNew && sameId) {
                session.setState(Session.State.ACK);
                String msg = ahr.getUUID() + " acknowledged session " + session;
                rc.log("AgentMonitoring", LogLevel.DEBUG, msg);
            } else if (!isNew && !sameId) {
                String msg = rc.nls().getString("DuplicateAgentUuid", ahr.getUUID(), session, ahr.getSessionId());
                throw new AgentMonitoringException(msg);
            } else if (isNew && !sameId) {
                String msg = ahr.getUUID() + " bad ACK.  Trashing session " + session;
                rc.log("AgentMonitoring", LogLevel.DEBUG, msg);
                sessionMap.remove(ahr.getUUID());
                session = null;
            }
            if (session != null) {
                return session;
            }
        }

        UUID key = ahr.getUUID();
        // The token is post-incremented, so the first session gets token 0 and the next gets 1.
        session = new Session(key, this, token++);
        sessionMap.put(key, session);
        rc.log("AgentMonitoring", LogLevel.DEBUG, ahr.getUUID() + " allocated session " + session);
        return session;
    }

    synchronized void release(Session session) {
        releaseSession(session.getKey());
    }

    /**
     * If the UUID has no entry, remove yields null and the log line shows "null" for the session.
     */
    private synchronized void releaseSession(UUID uuid) {
        Session session = sessionMap.remove(uuid);
        rc.log("AgentMonitoring", LogLevel.DEBUG, uuid + " released session " + session);
    }
}
