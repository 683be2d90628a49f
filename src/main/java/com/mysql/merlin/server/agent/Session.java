/*
 * Holds one agent's heartbeat session: the agent's key UUID, an id built from the allocation time
 * in milliseconds and a counter token, and a NEW or ACK state that SessionManager checks and
 * advances.
 */
package com.mysql.merlin.server.agent;

import java.util.Date;
import java.util.UUID;

public class Session {
    private final UUID key;
    private final Date alloc;
    private final long token;
    private final String id;
    private final SessionManager mgr;
    private State state;

    Session(UUID key, SessionManager mgr, long token) {
        this.key   = key;
        this.mgr   = mgr;
        alloc      = new Date();
        this.token = token;
        // With an allocation time of 5000 ms and token 3, the id is "5000.3". isSameId compares
        // it, ignoring case, with the id an agent sends back.
        id         = alloc.getTime() + "." + this.token;
        state      = State.NEW;
    }

    public String toString() {
        return id;
    }

    public void release() {
        mgr.release(this);
    }

    UUID getKey() {
        return key;
    }

    enum State { NEW, ACK }

    State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
    }

    boolean isNew() {
        return state == State.NEW;
    }

    boolean isSameId(String otherId) {
        return id.equalsIgnoreCase(otherId);
    }
}
