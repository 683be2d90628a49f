package com.mysql.merlin.server.notification;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

/**
 * This class represents an SNMP trap. It is created in response to a
 * known event in Merlin, and it is passed to the SNMP manager to mediate
 * activity with the SNMP class library. There is an assumption that the
 * trap creator knows the types and number of arguments for the trap. There
 * are no defaults.
 */
class Trap {
  private final TrapType trap;
  private final long sysUpTimeTicks;

  /**
   * The trap arguments, in the order they were added.
   * Types are:
   * Integer32 int32
   * String OctetString
   * OID
   * IpAddress InetAddress
   */
  private final List<Variable> variables = new ArrayList<Variable>();

  Trap(TrapType trap) {
    this(trap, new Date());
  }

  Trap(TrapType trap, Date timestamp) {
    this.trap = trap;
    // merlin.uptime must hold the start time in milliseconds; if it is unset, unboxing the null
    // throws NullPointerException.
    long startTime = Long.getLong("merlin.uptime"); // Milliseconds
    // Milliseconds to hundredths of a second, truncated: a timestamp 12,345 ms after start gives
    // 1,234 ticks.
    sysUpTimeTicks = (timestamp.getTime() - startTime) / 10;
  }

  void add(String value) {
    // A null becomes Null rather than being skipped, so every argument keeps its position.
    if (value != null) {
      variables.add(new OctetString(value));
    } else {
      variables.add(new Null());
    }
  }

  void add(int value) {
    variables.add(new Integer32(value));
  }

  void add(OID value) {
    variables.add(value);
  }

  void add(InetAddress addr) {
    variables.add(new IpAddress(addr));
  }

  TrapType getTrap() {
    return trap;
  }

  /**
   * Return the enum constant name of the trap type (e.g. "ADVISOR").
   * 
   * @return the trap name
   */
  public String getTrapName() {
    return trap.name();
  }

  long getTimestamp() {
    return sysUpTimeTicks;
  }

  Variable[] getVariables() {
    // Returns a new array on each call, in the order the arguments were added.
    return variables.toArray(new Variable[variables.size()]);
  }

  public String toString() {
    return "Trap: " + trap + " time: " + sysUpTimeTicks + " Variables: "
        + variables.toString();
  }
}
