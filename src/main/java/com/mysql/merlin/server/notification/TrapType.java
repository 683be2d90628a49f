/*
 * Three trap kinds, each with a fixed integer code and a display name that toString returns.
 */
package com.mysql.merlin.server.notification;

import com.mysql.merlin.nls.NLS;

public enum TrapType {
  ADVISOR(1, "Advisor"), UPDOWN(2, "Up/Down"), ERROR(3, "Error");

  private final int dbVal;
  private final String name;

  /**
   * Scans values() in order; any unmatched code, such as 0 or -1, throws a localized
   * NotificationException.
   */
  public static TrapType fromInteger(int dbVal) {
    for (TrapType type : values()) {
      if (type.toInt() == dbVal)
        return type;
    }

    throw new NotificationException(NLS.getInstance().getString(
        "InvalidTrapType", "" + dbVal));
  }

  TrapType(int dbVal, String name) {
    this.dbVal = dbVal;
    this.name = name;
  }

  public int toInt() {
    return dbVal;
  }

  public String toString() {
    return name;
  }
}
