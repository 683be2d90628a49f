/*
 * Holds one task row: its task id, agent id, command, frequency, target, state and a timestamp
 * string. Equality and hashCode both use only the task id, so two entries with the same id are
 * equal even when their commands or targets differ. The command, frequency and target can be
 * changed after construction, while the agent id and state cannot.
 */
package com.mysql.merlin.server.agent.dao;

import com.mysql.merlin.server.collect.Target;
import com.mysql.util.DateUtil;
import com.mysql.util.Equals;
import com.mysql.util.Interval;

import java.util.Date;

// One entry per unique task.
public class TaskEntry
{
    private int task_id;

    private int agent_id;

    private String command;

    private Interval frequency;

    private Target target;

    /**
     * Formatted by DateUtil from the time of construction, not from any stored value.
     */
    private String utc;

    /**
   * Reference to the task's current state, as given to the constructor.
   */
    private final transient TaskState state;

    /** Equality of entries is by task id. */
    private final transient Equals equals =
        new Equals(this)
    {
        // Only task ids are compared; the command, agent and arguments play no part.
        protected boolean eval(Object obj)
        {
            TaskEntry other = (TaskEntry) obj;
            return task_id == other.getTaskId();
        }
    };

    public TaskEntry(int task_id, int agent_id, String command, Interval frequency, Target target, TaskState state)
    {
        this.task_id = task_id;
        this.agent_id = agent_id;
        this.command = command;
        this.frequency = frequency;
        this.target = target;
        this.state = state;
        // The timestamp records when this object was built, so two entries for the same task can
        // carry different values.
        this.utc = DateUtil.toString(new java.util.Date());
    }

    public int getTaskId()
    {
        return task_id;
    }

    public int getAgentId()
    {
        return agent_id;
    }

    public String getCommand()
    {
        return command;
    }

    public String getUTC()
    {
        return utc;
    }

    public void setCommand(String command)
    {
        this.command = command;
    }

    public void clearId()
    {
        // After this call the entry hashes and compares as id -1, so it must not be changed while
        // it sits in a hash-based collection, or it can no longer be found there.
        task_id = -1;
    }

    public boolean equals(Object object)
    {
        return equals.eq(object);
    }

    public int hashCode()
    {
        // Returns the task id itself, so entries that are equal by id always share a hash.
        return task_id;
    }

    TaskState getState()
    {
        return state;
    }

    public void setArgs(final Interval interval, final Target aTarget)
    {
        frequency = interval;
        target = aTarget;
    }

    public Interval getFrequency()
    {
        return frequency;
    }

    public Target getTarget()
    {
        return target;
    }

    @Override
    public String toString()
    {
        // Fields are joined with spaces, with the state shown by its ordinal rather than its name.
        return "" + task_id + " " + agent_id + " " + command + " " + frequency + " " + target + " " + utc + " " + state.ordinal();
    }
}
