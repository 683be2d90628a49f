package com.mysql.etools.scratch.bo.rule;

/**
 * Represents an AlarmLevel such as critical, worning,...
 */
public enum AlarmLevel {
  /** A failure, means rule evaluated failed in some way */
  FAILURE           ( 1, "failure" ),
  /** A critical alarm */
  CRITICAL          ( 2, "critical" ),
  /** A warning alarm */
  WARNING           ( 3, "warning"  ),
  /** A informational alarm */
  INFO              ( 4, "info"     ),
  /** The result of the evaulation was success */
  SUCCESS           ( 5, "success"  ),
  /** The rule could not be evaluated because there was no data available, or there were not enough samples */
  UNKNOWN           ( 6, "unknown"  ),
  /** The rule has been closed and not evaluated */
  CLOSED            ( 7, "closed"   );

  /**
   * Levels run from 1 (FAILURE) to 7 (CLOSED). A lower number means more severe, and the numbers
   * follow declaration order.
   */
  private final int level;
  private final String name;

  AlarmLevel( int level, String name ) {
    this.level = level;
    this.name = name;
  }

  /**
   * Get the numberic level, lower for more severe
   * @return the numberical level
   */
  public int getLevel() {
    return level;
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * True if this alarm level is more severe than that one
   * @param that the second alarm level to compare against
   * @return true if this alarm level is more severe than that one
   */
  public boolean isMoreSevereThan( AlarmLevel that ) {
    // For example, CRITICAL (2) is more severe than WARNING (3). No level is more severe than
    // itself.
    return getLevel() < that.getLevel();
  }

  /**
   * Return the alarm level for the specified name. 
   * @param name Valid names FAILURE, CRITICAL, WARNING, INFO, SUCCESS,UNKNOWN, CLOSED. Case insensitve
   * @return the level
   * @throws RuntimeException if the name can not be mapped to a level
   */
  public static AlarmLevel forName( String name ) {
    // The name is matched against the lower-case display name, ignoring case, so "Critical" and
    // "CRITICAL" both give CRITICAL. A null name throws NullPointerException.
    for( AlarmLevel al: values() ) {
      if( name.equalsIgnoreCase( al.toString() ) ) {
        return al;
      }
    }
    throw new RuntimeException( "unmappable AlarmLevel " + name );
  }
}
