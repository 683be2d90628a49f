/*
 * Serializable holder for an array of user entries; the array reference is stored and returned
 * without copying.
 */
package com.mysql.merlin.server.security.dao;

import java.io.Serializable;

public class Users implements Serializable {
  private static final long serialVersionUID = 1L;

  private UserEntry[] userList;

  public Users(UserEntry[] userList) {
    this.userList = userList;
  }

  public UserEntry[] getUserList() { 
    return userList; 
  }
  
}
