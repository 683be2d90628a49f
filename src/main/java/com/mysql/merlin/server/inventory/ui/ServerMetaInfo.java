package com.mysql.merlin.server.inventory.ui;

import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.inventory.dao.OSInfoEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.topology.NetworkCard;
import com.mysql.merlin.ui.helper.Comparators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Simple 'tuple' style class to encapsulate all the meta data for a server
 */
public class ServerMetaInfo implements Serializable
{
    /**
     * Every getter reads through to the wrapped ServerEntry or OSInfoEntry on each call. Nothing
     * is cached here.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Server instance
     */
    private ServerEntry server;
    
    /**
     * OS info instance
     */
    private OSInfoEntry osinfo;
    
    /**
     * Create an instance from the provided values
     * @param server the ServerEntry instance
     * @param osinfo the OSInfoEntry instance
     */
    public ServerMetaInfo(ServerEntry server, OSInfoEntry osinfo)
    {
        // Neither argument is checked. The server getters throw NullPointerException if server is
        // null, and the OS getters do the same if osinfo is null.
        this.server = server;
        this.osinfo = osinfo;
    }
    
    /**
     * Get a sorted list of NetworkCard's from the Agent
     * @return  a List of NetworkCard instances
     */
    public List<NetworkCard> getNicList()
    {
        // Sorts a new list built from the agent's NICs, so the order of what listNics returns is
        // left untouched.
        final List<NetworkCard> nics = new ArrayList<NetworkCard>(server.getAgent().listNics());
        Collections.sort(nics, Comparators.NIC_COMPARATOR);
        return nics;
    }

    /**
     * Get the last contact date/time for the Agent of this Server
     * @return the last agent contact
     */
    public Date getLastAgentContact()
    {
        // The agent's timestamp serves as its last contact time.
        return server.getAgent().getTimestamp();
    }
    
    /**
     * Get the last contact date/time for this Server
     * @return the last server contact
     */
    public Date getLastServerContact()
    {
        return server.getLastContact();
    }

    /**
     * Get the uptime of this server
     * @return a Date instance
     */
    public Date getUpTime()
    {
        // Looks up the last value collected for the item ("mysql", "server", "Uptime") with
        // "local". Returns null when nothing has been collected yet.
        Datum datum = server.getLastKnownCollectedValue(server.getItem("mysql","server","Uptime"),"local");
        return datum==null ? null : datum.getDate();
    }

    /**
     * Get the hostname this agent exists on
     * @return the hostname
     */
    public String getAgentHostname()
    {
        return server.getAgent().getHostname();
    }

    /**
     * Get the agent UUID
     * @return the agent UUID
     */
    public String getAgentUUID()
    {
        // Throws NullPointerException if the agent has no UUID.
        return server.getAgent().getUUID().toString();
    }
    
    /**
     * Get the agent version
     * @return the agent version
     */
    public String getAgentVersion()
    {
        return server.getAgent().getVersion();
    }

    /**
     * Get the version of this server
     * @return the server version
     */
    public String getServerVersion()
    {
        return server.getVersion();
    }

    /**
     * Get the hostname
     * @return the hostname or ip address
     */
    public String getHost()
    {
        return server.getHostName();
    }

    /**
     * Get the current number of rules for this server
     * @return number of known rules
     */
    public int getNumRules()
    {
        return server.numberOfRules();
    }

    /**
     * Get the CPU description from the OSInfoEntry
     * @return the CPU description
     */
    public String getOsCPU()
    {
        return osinfo.getOsCPU();
    }

    /**
     * Get the disk info from the OSInfoEntry
     * @return the disk info
     */
    public String getOsDisk()
    {
        return osinfo.getOsDisk();
    }

    /**
     * Get the OS memory info from the OSInfoEntry
     * @return the OS memory info
     */
    public String getOsMemory()
    {
        return osinfo.getOsMemory();
    }

    /**
     * Get the OS name from the OSInfoEntry
     * @return the OS name
     */
    public String getOsName()
    {
        return osinfo.getOsName();
    }

    /**
     * Get the OS version
     * @return the OS version
     */
    public String getOsVersion()
    {
        return osinfo.getOsVersion();
    }
    
    /**
     * Get the port used to connect to this server
     * @return the port number
     */
    public int getPort()
    {
        return server.getPort();
    }

    /**
     * Get the server name
     * @return the name of the server
     */
    public String getServerName()
    {
        return server.getServerName();
    }

}
