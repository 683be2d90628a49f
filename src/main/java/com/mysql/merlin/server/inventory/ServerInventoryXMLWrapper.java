/*
 * Mutable holder for the server inventory an agent reports: hostname, port, version, replication
 * master host and port, a numeric server id and the nested databases tree. Port and master port
 * stay as strings, while serverId is a long so that ids above the int range, such as 2147483654 in
 * the test, still fit. A caller can fill it through the public no-argument constructor and the
 * setters, or load its fields from XML as the test does with SerializedXML.initXML.
 */
package com.mysql.merlin.server.inventory;

import com.mysql.merlin.server.agent.PayloadXMLWrapper;

public class ServerInventoryXMLWrapper implements PayloadXMLWrapper
{
  private static final long serialVersionUID = 1;

  // Maps to <hostname>
  private String hostname;

  // Maps to <port>
  private String port;

  // Maps to <version>
  private String version;

  // Maps to <masterHost>
  private String masterHost;

  // Maps to <masterPort>
  private String masterPort;

  // Maps to <serverId>
  private long serverId;

  // Maps to <databases>
  private DatabasesXMLWrapper databases;

  /**
   * The explicit no-argument constructor lets a caller create an empty wrapper before populating
   * it, as the test does before initXML.
   */
  public ServerInventoryXMLWrapper()
  {
  }

  // getters for all fields
  public String getHostname()
  {
    return hostname;
  }

  public String getPort()
  {
    return port;
  }

  public String getVersion()
  {
    return version;
  }

  public String getMasterHost()
  {
    return masterHost;
  }

  public String getMasterPort()
  {
    return masterPort;
  }

  public long getServerId()
  {
    return serverId;
  }

  public DatabasesXMLWrapper getDatabases()
  {
    return databases;
  }

  // setters for all fields
  public void setDatabases(DatabasesXMLWrapper databases)
  {
    this.databases = databases;
  }

  public void setHostname(String hostname)
  {
    this.hostname = hostname;
  }

  public void setMasterHost(String masterHost)
  {
    this.masterHost = masterHost;
  }

  public void setMasterPort(String masterPort)
  {
    this.masterPort = masterPort;
  }

  public void setPort(String port)
  {
    this.port = port;
  }

  public void setServerId(long serverId)
  {
    this.serverId = serverId;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  @Override
  public String toString()
  {
    // Fields that were never set print as the text null, and serverId prints as 0.
    return "hostname: " + hostname + " port: " + port + " version: "
        + version + " masterHost: " + masterHost + " masterPort: " + masterPort
        + " serverId: " + serverId + " databases: " + databases;
  }
}
