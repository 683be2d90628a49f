package com.mysql.merlin.server.notification;

import java.io.Serializable;

/**
 * This is a convenience class to impose order on the number
 * of arguments and types of the arguments which are required
 * to send a test trap from the GUI. This removes the need of
 * keeping track of the arguments and their order in the
 * service, since those are, ultimately, fairly trap-specific.
 */
public class TestTrap implements Serializable {
  private static final long serialVersionUID = 1L;
  private int trap;
  private String argument;

  // Don't allow zero arg ctor
  private TestTrap() {
  }

  /**
   * Any number is accepted here; an unknown one only fails when getTrap is called, with a
   * NotificationException.
   */
  TestTrap(int trap, String argument) {
    // Note: Do not need to validate data as it will be done in getTrap().
    this.trap = trap;
    this.argument = argument;
  }

  public TestTrap(TrapType trap, String argument) {
    // Stores the number rather than the enum; a null TrapType throws NullPointerException here.
    this.trap = trap.toInt();
    this.argument = argument;
  }

  String getArgument() {
    return argument;
  }

  TrapType getTrap() {
    return TrapType.fromInteger(trap);
  }
}
