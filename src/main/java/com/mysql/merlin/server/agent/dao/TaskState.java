/*
 * Fixed set of four task states, each carrying the numeric code stored in the state column.
 * valueOf maps a stored code back to one of the shared constants, so mapped rows can be compared
 * with == against them.
 */
package com.mysql.merlin.server.agent.dao;

public final class TaskState {
    public final static TaskState NEW = new TaskState(1);
    public final static TaskState SENT = new TaskState(2);
    public final static TaskState TERMINATE = new TaskState(3);
    public final static TaskState TERMINATED = new TaskState(4);

    private int state;

    private TaskState(int state) {
        this.state = state;
    }

    /**
     * Codes 1–4 map to NEW, SENT, TERMINATE and TERMINATED; any other code throws.
     */
    static TaskState valueOf(int s) {
        TaskState ts;
        switch (s) {
        case 1:
            ts = NEW;
            break;
        case 2:
            ts = SENT;
            break;
        case 3:
            ts = TERMINATE;
            break;
        case 4:
            ts = TERMINATED;
            break;
        default:
            throw new RuntimeException("TaskState " + s + " does not exist");
        }
        return ts;
    }

    /**
     * Returns the stored code, not a declaration position.
     */
    public int ordinal() {
        return state;
    }

    @Override
    public int hashCode() {
        return ordinal();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else {
            return false;
        }
    }
}
