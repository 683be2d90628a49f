/*
 * Holds one membership row as a pair of a group id and a server id, built by GroupMemberOperations
 * from each row of its membership query. Two entries are equal when both ids match, checked
 * through an Equals helper.
 */
package com.mysql.merlin.server.group.dao;

import com.mysql.util.Equals;

import java.io.Serializable;

public class GroupEntry implements Serializable {

    private static final long serialVersionUID = 1;

    private int server_id;
    private int group_id;

    private final transient Equals equals = new Equals(this) {
	@Override
	protected boolean eval(Object obj) {
	    final GroupEntry other = (GroupEntry) obj;
	    return group_id == other.getGroupId()
		    && server_id == other.getServerId();
	}
    };

    public GroupEntry(final int group_id, final int server_id) {

	super();
	this.group_id = group_id;
	this.server_id = server_id;
    }

    @Override
    public boolean equals(final Object object) {
	return equals.eq(object);
    }

    @Override
    public int hashCode() {
	// The product of the two ids keeps equal entries hashing alike, but swapped pairs collide:
	// group 2 with server 3 and group 3 with server 2 both give 6.
	return group_id * server_id;
    }

    public int getServerId() {
	return server_id;
    }

    public int getGroupId() {
	return group_id;
    }

    @Override
    public String toString() {
	// Prints the server id first, the reverse of the constructor's argument order.
	return server_id + " " + group_id;
    }
}
