/*
 * Defines the severity levels a log can be set to. Each level pairs the number stored in server
 * properties with a message key that NLS resolves for display.
 */
package com.mysql.merlin.server.log;

import com.mysql.merlin.nls.NLS;

import java.io.Serializable;

public enum LogLevel implements Serializable, Comparable<LogLevel>
{
  NONE(0,"LOG_NONE"),
  ERROR(1,"LOG_ERROR"),
  WARNING(2,"LOG_WARNING"),
  INFO(4,"LOG_INFO"),
  DEBUG(8,"LOG_DEBUG");

  private int levelNum;
  private String levelName;
 
  private LogLevel(int levelNum,String levelName)
  {
    this.levelNum = levelNum;
    this.levelName = levelName;
  }

  public String getLevelName()
  {
    return levelName;
  }
  
  public String getLocalLevelName(NLS nls)
  {
    return nls.getString(levelName);
  }
 
  public int getLogLevel()
  {
    return levelNum;
  }

  /**
   * Searches the constants linearly by number. Any value that matches none of them, such as 3,
   * falls back to DEBUG instead of failing.
   */
  public static LogLevel valueOf(int logLevelNum)
  {
    for (LogLevel level:values())
    {
      if (level.getLogLevel() == logLevelNum)
      {
        return level;
      }
    }

    return DEBUG;
  }
}
