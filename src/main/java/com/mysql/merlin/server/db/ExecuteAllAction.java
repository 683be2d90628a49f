/*
 * Runs a list of SQL statements one after another on one JDBCTemplate, trimming each one and
 * skipping entries that are null or blank.
 */
package com.mysql.merlin.server.db;

import com.mysql.util.jdbctemplate.JDBCTemplate;

public class ExecuteAllAction extends VoidDatabaseAction {
  
  private final String[] sqlStatements;
  
  public ExecuteAllAction(String[] sqlStatements){
    this.sqlStatements = sqlStatements;    
  }
  
  public void exec(JDBCTemplate jdbc) {
    for (String sql : sqlStatements) {
      if(sql != null){
        sql = sql.trim();
        if(sql.length() == 0){
          continue;
        }
        jdbc.execute(sql);
      }      
    }
  }

}
