/*
 * Receives exceptions and text messages; ActionExecutor reports each failure through
 * log(Throwable).
 */
package com.mysql.util.jdbctemplate;

public interface DbLog
{
    void log(Throwable t);

    void logError(String s);

    void logInfo(String s);
}
