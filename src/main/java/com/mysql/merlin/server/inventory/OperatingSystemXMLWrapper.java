package com.mysql.merlin.server.inventory;

import com.mysql.merlin.server.agent.PayloadXMLWrapper;

/**
 * Operating system payload of a list_osinfo task, each field a display string.
 */
public class OperatingSystemXMLWrapper implements PayloadXMLWrapper
{
  private static final long serialVersionUID = 1;

  // Maps to <name>
  private String name;

  // Maps to <version>
  private String version;

  // Maps to <cpu>
  private String cpu;

  // Maps to <memory>
  private String memory;

  // Maps to <disk>
  private String disk;

  public OperatingSystemXMLWrapper()
  {
  }

  // getters for all fields
  public String getName()
  {
    return name;
  }

  public String getVersion()
  {
    return version;
  }

  public String getCpu()
  {
    return cpu;
  }

  public String getMemory()
  {
    return memory;
  }

  public String getDisk()
  {
    return disk;
  }

  // setters for all fields
  public void setName(String name)
  {
    this.name = name;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  public void setCpu(String cpu)
  {
    this.cpu = cpu;
  }

  public void setMemory(String memory)
  {
    this.memory = memory;
  }

  public void setDisk(String disk)
  {
    this.disk = disk;
  }
}
