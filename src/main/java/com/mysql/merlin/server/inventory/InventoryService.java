package com.mysql.merlin.server.inventory;

import com.mysql.merlin.server.MerlinService;
import com.mysql.merlin.server.agent.AgentMonitoringException;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.AgentMonitorEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.ui.ServerStatusInfo;
import com.mysql.merlin.server.security.dao.UserEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides the interface to the inventory of servers.
 */
public class InventoryService extends MerlinService
{
  
  public void init()
  {
  }

  /**
   * List the status of all monitored servers
   * 
   * @return List of server status info
   */
  public ServerStatusInfo[] getServersStatus()
  {
    // One status entry per agent monitor, in the order listAgentMonitors returns them.
    List<ServerStatusInfo> serverStatusInfos = new ArrayList<ServerStatusInfo>();
    
    AgentMonitorEntry[] agms = rc.dbOps().listAgentMonitors();
    
    for( AgentMonitorEntry agm : agms )
    {
      serverStatusInfos.add(agm.getServerStatusInfo());
    }
    return serverStatusInfos.toArray( new ServerStatusInfo[serverStatusInfos.size()]);
  }
  
  /**
   * List all servers
   * 
   * @return all server entries
   */
  public ServerEntry[] listServers()
  {
    return rc.dbOps().listAllServers();
  }

  public AgentEntry getAgent(int agentId)
  {
    AgentEntry agent = rc.dbOps().getAgent(agentId);
    // An unknown id is reported as an error with the id in the message, not returned as null.
    if (agent == null)
      throw new AgentMonitoringException(nls().getString("AgentDoesNotExist", "" + agentId));

    return agent;
  }

  public ServerEntry getServerByName(String serverName)
  {
    ServerEntry server = rc.dbOps().getServerByName(serverName);
    if (server == null)
      throw new InventoryException(nls().getString("ServerDoesNotExist", serverName));

    return server;
  }

  /**
   * Unlike the lookups by name and by host and port, this one does not throw. It returns whatever
   * the lookup returns.
   */
  public ServerEntry getServerById(int server_id)
  {
    return rc.dbOps().getServerById(server_id);
  }
  
  public ServerEntry getServerByHostAndPort(String hostname, int port)
  {
    ServerEntry serverEntry = rc.dbOps().findServer(hostname, port);
    if (serverEntry == null)
    {
      // This message is built directly from host and port rather than taken from the message
      // bundle.
      String msg = "hostname = '" + hostname + "'" +
                   " port = " + port;
      throw new InventoryException(msg);
    }    
    return serverEntry;
  }

  /**
   * Obtain the server
   * 
   * @param user the requesting user
   * @param serverName the server name
   * @return ServerEntry
   * @throws InventoryException if the server does not exist
   */
  public ServerEntry getServer(UserEntry user, String serverName) throws InventoryException
  {
    ServerEntry serverEntry = rc.dbOps().getServerByName(serverName);
    // Existence is checked before authorization, so an unknown name fails with ServerDoesNotExist
    // whatever the user.
    if (serverEntry == null)
    {
      throw new InventoryException(nls().getString("ServerDoesNotExist", serverName));
    }

    // Make sure the user is authorized for the server
    rc.dbOps().checkUserAuthorized(user, serverEntry);
    return serverEntry;
  }
  
  /**
   * Get a list of all agent monitors.
   * 
   * @return list of all agent monitors
   */
  public AgentMonitorEntry[] listAgentMonitors()
  {
    return rc.dbOps().listAgentMonitors();
  }

}
