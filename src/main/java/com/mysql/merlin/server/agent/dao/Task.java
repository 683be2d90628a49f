/*
 * Holds one task for an agent: the agent, a task id, a command string, a timestamp and a
 * serializable payload. All values are set once in the constructor, there are no setters, and
 * toString renders the payload as XML.
 */
package com.mysql.merlin.server.agent.dao;

import com.mysql.util.SerializedXML;
import com.mysql.util.Str;

import java.io.Serializable;
import java.util.Date;

public class Task
{
    private AgentEntry m_agent;
    private int m_task_id;
    private String m_command;
    private Date m_utc;
    private Serializable m_payload;

    public Task(AgentEntry agent, int task_id, String command, Date utc, Serializable payload)
    {
        // A null agent is refused here, so getAgent never returns null.
        if (agent==null)
            throw new IllegalArgumentException("agent="+agent);
        m_agent = agent;
        m_task_id = task_id;
        m_command = command;
        m_utc = utc;
        m_payload = payload;
    }

    public AgentEntry getAgent()
    {
        return m_agent;
    }

    public int getTaskId()
    {
        return m_task_id;
    }

    public String getCommand()
    {
        return m_command;
    }

    public Date getUTCTime()
    {
        return m_utc;
    }

    public Serializable getPayload()
    {
        return m_payload;
    }

    public String toString()
    {
        // The payload is written out through SerializedXML, so toString costs a serialization on
        // each call.
        return "Agent: " + m_agent + " Task id: " + m_task_id + " Command: " + m_command + " Date: " + m_utc +
            " Payload: " + SerializedXML.toXML(new Str(), m_payload);
    }
}
