/*
 * Value object for five operating-system properties of an agent, each held as a string that may be
 * null. Equality goes through the Equals helper, whose eval hands off to the typed equals
 * overload, and that overload compares each field null-safely.
 */
package com.mysql.merlin.server.inventory.dao;

import com.mysql.util.Equals;

public class OSInfoEntry
{
  private String osName;
  private String osVersion;
  private String osCPU;
  private String osMemory;
  private String osDisk;

  private final transient Equals equals = new Equals(this)
  {
    @Override
    protected boolean eval(Object other)
    {
      // Because of the cast, the call resolves to the OSInfoEntry overload rather than
      // equals(Object), so it does not recurse back into the helper.
      return OSInfoEntry.this.equals((OSInfoEntry) other);
    }
  };

  public OSInfoEntry(String osName,
                     String osVersion, 
                     String osCPU, 
                     String osMemory, 
                     String osDisk)
  {
    this.osName = osName;
    this.osVersion = osVersion;
    this.osCPU = osCPU;
    this.osMemory = osMemory;
    this.osDisk = osDisk;
  }

  public String getOsCPU()
  {
    return osCPU;
  }

  public String getOsDisk()
  {
    return osDisk;
  }

  public String getOsMemory()
  {
    return osMemory;
  }

  public String getOsName()
  {
    return osName;
  }

  public String getOsVersion()
  {
    return osVersion;
  }

  public boolean equals(OSInfoEntry other)
  {
    return Equals.nullSafeEquals(osName, other.getOsName()) 
      && Equals.nullSafeEquals(osVersion, other.getOsVersion())
      && Equals.nullSafeEquals(osCPU, other.getOsCPU())
      && Equals.nullSafeEquals(osMemory, other.getOsMemory())
      && Equals.nullSafeEquals(osDisk, other.getOsDisk());
  }

  @Override
  public boolean equals(Object obj)
  {
    return equals.eq(obj);
  }

  @Override
  public int hashCode()
  {
    // Uses only version and disk, a subset of the fields compared in equals, so equal entries hash
    // alike; null fields concatenate as the text null.
    return (osVersion + osDisk).hashCode();
  }

  @Override
  public String toString()
  {
    return "osName: " + osName + 
           " osVersion: " + osVersion + 
           " osCPU: " + osCPU + 
           " osMemory: " + osMemory +
           " osDisk: " + osDisk;
  }
}
