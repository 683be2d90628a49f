/*
 * Stores an agent's operating-system details in inv_os as one name/value row per property, keyed
 * by the agent id and one of the five TAG_ names. The public insertSingleEntry reads the current
 * value first and skips the write when it already matches. insertOSInfo writes all five properties
 * inside a single execute call and does not make that check. getOSInfo reads the five properties
 * back with one query each and assembles them into an OSInfoEntry.
 */
package com.mysql.merlin.server.inventory.dao;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.StringMapper;

public class OSInfoOperations extends GeneralOperations
{
  public static final String TABLE_NAME = "inv_os";
  public static final String TAG_OS_NAME = "name";
  public static final String TAG_OS_VERSION = "version";
  public static final String TAG_OS_CPU = "cpu";
  public static final String TAG_OS_MEMORY = "memory";
  public static final String TAG_OS_DISK = "disk";

  private final String INSERT_SQL = getSql("insert");
  private final String SELECT_SQL = getSql("select");
 
  public OSInfoOperations(ResourceContainer rc)
  {
    super(rc);
  }

  /**
   * Insert an os info name/value pair for the agent.  An entry whose stored
   * value already equals the new value is left unchanged.
   * 
   * @param agent
   * @param propName
   * @param propValue
   */
  public void insertSingleEntry(final AgentEntry agent, final String propName, final String propValue)
  {
    // Skip the write when the stored value already matches
    String value = getSingleEntry(agent, propName);
    // A null stored value never matches, so the first write for a property always goes through; a
    // null propValue with a stored value also writes.
    if (value != null && value.equals(propValue))
      return;

    execute(new VoidDatabaseAction()
    {
      @Override
      public void exec(JDBCTemplate jdbc)
      {
        insertSingleEntry(jdbc, agent, propName, propValue);
      }   
    });
  }

  private void insertSingleEntry(JDBCTemplate jdbc, AgentEntry agent, String propName, String propValue)
  {
    // propValue appears twice because the insert statement takes four parameters, with the value
    // in the third and fourth places.
    Object [] params = new Object [] { 
        new Integer(agent.getAgentId()),
        propName,
        propValue,
        propValue };
    jdbc.executeUpdate(INSERT_SQL, params);
  }

  public String getSingleEntry(final AgentEntry agent, final String propName)
  {
    return execute(new DatabaseAction<String>()
    {
      public String execute(JDBCTemplate jdbc)
      {
        return getSingleEntry(jdbc, agent, propName);
      }
    });  
  }

  private String getSingleEntry(JDBCTemplate jdbc, AgentEntry agent, String propName)
  {
    Object [] params = { new Integer(agent.getAgentId()),
                         propName };
    return jdbc.getSingleObject(SELECT_SQL, params, new StringMapper());
  }

  /**
   * Insert an operating system information entry for the agent.
   * 
   * @param agent
   * @param osie
   */
  public void insertOSInfo(final AgentEntry agent, final OSInfoEntry osie)
  {
    execute(new VoidDatabaseAction()
    {
      @Override
      public void exec(JDBCTemplate jdbc)
      {
        // The writes go in the order cpu, disk, memory, name, version; each runs through the
        // private overload without the equality check, so unchanged values are written again.
        insertSingleEntry(jdbc, agent, TAG_OS_CPU, osie.getOsCPU());
        insertSingleEntry(jdbc, agent, TAG_OS_DISK, osie.getOsDisk());
        insertSingleEntry(jdbc, agent, TAG_OS_MEMORY, osie.getOsMemory());
        insertSingleEntry(jdbc, agent, TAG_OS_NAME, osie.getOsName());
        insertSingleEntry(jdbc, agent, TAG_OS_VERSION, osie.getOsVersion());
      }
    }); 
  }

  /**
   * Return the OS entries for a given agent
   * 
   * @param agent
   * @return the agent's OS info
   */
  public OSInfoEntry getOSInfo(final AgentEntry agent)
  {
    return execute(new DatabaseAction<OSInfoEntry>()
    {
      public OSInfoEntry execute(JDBCTemplate jdbc)
      {
        return getOSInfo(jdbc, agent);
      }
    });  
  }

  private OSInfoEntry getOSInfo(JDBCTemplate jdbc, AgentEntry agent)
  {
    // All five reads share the one JDBCTemplate handed in by execute, instead of calling execute
    // once per property as the public getSingleEntry would.
    String osName = getSingleEntry(jdbc, agent, TAG_OS_NAME);
    String osVersion = getSingleEntry(jdbc, agent, TAG_OS_VERSION);
    String osCPU = getSingleEntry(jdbc, agent, TAG_OS_CPU);
    String osMemory = getSingleEntry(jdbc, agent, TAG_OS_MEMORY);
    String osDisk = getSingleEntry(jdbc, agent, TAG_OS_DISK);
    return new OSInfoEntry(osName,osVersion,osCPU,osMemory,osDisk);
  }
}
