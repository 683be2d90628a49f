/*
 * Serializable holder pairing per-log summary rows with the available levels; arrays are stored
 * and returned by reference.
 */
package com.mysql.merlin.server.log;

import java.io.Serializable;

public class LogSummary implements Serializable
{
  private static final long serialVersionUID = 1L;
  private LogLevel[] levels;
  private LogInfo[] logs;

  public LogSummary(LogInfo[] logs, LogLevel[] levels)
  {
    this.logs = logs;
    this.levels = levels;
  }

  public LogInfo[] getLogs()
  {
    return logs;
  }

  public LogLevel[] getLevels()
  {
    return levels;
  }
}
