/*
 * A serializable user record of id, name, password and role, with role tests that compare
 * case-insensitively against the fixed names "manager", "agent" and "dba". Equality and hashing
 * both use only the numeric id, so entries with the same id compare equal whatever their names or
 * roles. The check methods throw UserUnauthorizedException carrying the current role when the test
 * fails, with checkDbaOrAdmin accepting either role.
 */
package com.mysql.merlin.server.security.dao;

import com.mysql.etools.exception.UserUnauthorizedException;
import com.mysql.util.Equals;

import java.io.Serializable;

public class UserEntry implements Serializable {
  private static final long serialVersionUID = 1L;
  
  private int id;
  private String name;
  private String pass;
  private String role;
  
  /**
   * Transient, so deserialization does not restore it; readResolve below rebuilds the entry
   * through the constructor so this helper exists again.
   */
  private final transient Equals equals = new Equals(this) {
    protected boolean eval(Object obj) { 
      UserEntry other = (UserEntry)obj;
      return id == other.getUserId();
    }
  };
  
  public UserEntry(int id, String name, String pass, String role) {
    this.id = id;
    this.name = name;
    this.pass = pass;
    this.role = role;
  }

  private Object readResolve() {
    return new UserEntry(id, name, pass, role);
  }

  public boolean isAdmin() { return role.equalsIgnoreCase("manager"); }

  public boolean isAgent() { return role.equalsIgnoreCase("agent"); }

  public boolean isDba() { return role.equalsIgnoreCase("dba"); }

  public boolean equals(Object object) { return equals.eq(object); }

  /**
   * Returns the id so hashing agrees with equals, which compares ids only.
   */
  public int hashCode() { return id; }

  public int getUserId() { return id; }

  public String getUserName() { return name; }

  public String getUserPass() { return pass; }

  public String getUserRole() { return role; }
  
  public void setUserName(String data) {
    this.name = data;
  }

  public void setUserRole(String data) {
    this.role = data;
  }

  public String toString() {
    return getUserId() + "(" + getUserName() + ")(" + getUserRole() + ")";
  }

  /** Role names are case-insensitive */
  public void checkIsAdmin() { 
    if (!isAdmin()) {
      throw new UserUnauthorizedException(getUserRole());
    }
  }  

  /** Role names are case-insensitive */
  public void checkDbaOrAdmin() { 
    if (!isDba() && !isAdmin()) {
      throw new UserUnauthorizedException(getUserRole());
    }
  }  
  
}
