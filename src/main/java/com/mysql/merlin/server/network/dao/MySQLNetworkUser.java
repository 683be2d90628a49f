package com.mysql.merlin.server.network.dao;

import com.mysql.util.Equals;

import java.io.Serializable;

/**
 * A user entry in the MySQL database to which Merlin will be able to connect
 * to and fetch information after establishing a connection
 *
 */
public class MySQLNetworkUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int userId;
	
	private String name;
	
	private String pass;
	
	private final transient Equals equals = new Equals(this) {
		@Override
		protected boolean eval(Object o) {
		    MySQLNetworkUser other = (MySQLNetworkUser)o;
		    return (userId == other.getUserId() &&
			    name.equals(other.getUserName()) &&
		    	    pass.equals(other.getUserPass()));
		}
	};

	public MySQLNetworkUser() {
		userId = 0;
	}
	
	public MySQLNetworkUser(int id, String name, String pass) {
		this.userId = id;
		this.name = name;
		this.pass = pass;
	}
	
    public int hashCode() { return userId; }
    
    public boolean equals(Object o) { return equals.eq(o); }

	public int getUserId() {	return userId; }

	public String getUserName() { return name; }
	
	public String getUserPass() { return pass; }
	
	public void setUserName(String data) { this.name = data; }
	
}
