package com.mysql.merlin.server.inventory.ui;

import com.mysql.merlin.server.inventory.dao.ServerEntry;

import java.io.Serializable;

/**
 * Simple 'tuple' style class to encapsulate the status of a server
 */
public class ServerStatusInfo implements Serializable, Comparable<ServerStatusInfo>
{
    /**
     * Ordering is by server name, ignoring case. Two servers whose names differ only in case
     * compare as 0.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Server instance
     */
    private ServerEntry server;

    /**
     * Whether mysqld is up or down
     */
    private String mysqldStatus;

    /**
     * Whether agent is up or down
     */
    private String agentStatus;

    /**
     * Create an instance from the provided values
     * @param server the ServerEntry instance
     * @param mysqldStatus whether server is up or down
     * @param agentStatus whether agent is up or down
     */
    public ServerStatusInfo(ServerEntry server, String mysqldStatus, String agentStatus)
    {
        this.server = server;
        this.mysqldStatus = mysqldStatus;
        this.agentStatus = agentStatus;
    }

    public boolean isBlackout()
    {
        return server.isBlackout();
    }

    /**
     * The order of checks sets the priority. A blackout hides everything else, and a down agent is
     * reported before a down mysqld. Returns "" when no check fires.
     */
    public String getPrimaryState()
    {
        if (isBlackout())
            return "blackout";
        if (!isAgentUp())
            return "downAgent";
        if (!isMysqldUp())
            return "downServer";
        return "";
    }

    /**
     * Get the agent status
     * @return the Agent status
     */
    public String getAgentStatus()
    {
        return agentStatus;
    }

    /**
     * Set the agent status
     * @param agentStatus the agent status, "up" when running
     */
    public void setAgentStatus(String agentStatus)
    {
        this.agentStatus = agentStatus;
    }

    /**
     * Get the mysqld status
     * @return the mysqld status
     */
    public String getMysqldStatus()
    {
        return mysqldStatus;
    }

    /**
     * Set the mysqld status
     * @param mysqldStatus the mysqld status, "up" when running
     */
    public void setMysqldStatus(String mysqldStatus)
    {
        this.mysqldStatus = mysqldStatus;
    }

    /**
     * Get the server name.
     * @return the name of the server
     */
    public String getServerName()
    {
        return server.getServerName();
    }

    /**
     * Set the name for this server
     * @param serverName new name for server
     */
    public void setServerName(String serverName)
    {
        // does nothing
    }

    /**
     * Whether the agent is up
     * @return true: Yes, false: No
     */
    public boolean isAgentUp()
    {
        // Only the exact lowercase "up" counts as running. Null or any other value, including
        // "UP", means down.
        return "up".equals(agentStatus);
    }

    /**
     * Whether the mysqld is up
     * @return true: Yes, false: No
     */
    public boolean isMysqldUp()
    {
        return "up".equals(mysqldStatus);
    }
    
    /**
     * Implement the {@link Comparable} interface. This is used to sort by ServerName, ignoring case
     * @param other another ServerStatusInfo instance
     * @return negative for less, 0 for same, positive for more
     */
    public int compareTo(ServerStatusInfo other)
    {
        // Throws NullPointerException if either server name is null.
        return server.getServerName().compareToIgnoreCase(other.server.getServerName());
    }

}
