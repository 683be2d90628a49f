/*
 * Represents a named group with its id, using the ResourceContainer's database operations to list
 * and add member servers. Ordering puts plain names first, compared case-insensitively, and then
 * names of the form "Replication N" with a decodable N, compared by N. Equality is defined by that
 * ordering, so the id plays no part in it.
 */
package com.mysql.merlin.server.group.dao;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.security.dao.UserEntry;

import java.io.Serializable;

public class GroupNameEntry implements Serializable, Comparable<GroupNameEntry> {

    private static final long serialVersionUID = 1;

    public static final String REPLICATION_GROUP_NAME_PREFIX = "Replication ";

    private int groupId;
    private String groupName;
    private boolean isReplication;

    private final ResourceContainer rc;

    public GroupNameEntry(final int group_id, final String group_name,
	    final ResourceContainer rc) {

	super();

	this.groupId = group_id;
	this.groupName = group_name;
	this.rc = rc;
	this.isReplication = false;
    }

    public int getGroupId() {

	return groupId;
    }

    public String getGroupName() {

	return groupName;
    }

    public ServerEntry[] getServers() {

	return rc.dbOps().listMembersForGroup(this);
    }

    /**
     * Marks the entry with -1 as its id.
     */
    public void clearId() {

	groupId = -1;
    }

    public boolean isDefaultGroup() {

	// Matches the literal "All Servers" ignoring case.
	return groupName.equalsIgnoreCase("All Servers");
    }

    @Override
    public String toString() {

	return groupId + " " + groupName;
    }

    /**
     * Package-private, so only code in this package can rename.
     */
    void setName(String name) {

	groupName = name;
    }

    public boolean isReplication() {

	return isReplication;
    }

    public void setReplication(boolean isReplication) {

	this.isReplication = isReplication;
    }

    public boolean isEmpty() {

	// Each call lists the members again through the database operations.
	return getServers().length == 0;
    }

    public void addServer(final UserEntry user,
	    final ServerEntry serverEntry) {

	// The role check runs before the membership insert.
	user.checkDbaOrAdmin();

	rc.dbOps().createGroupMember(this, serverEntry);
    }

    public int compareTo(GroupNameEntry o) {

	if (!this.isDefaultReplicationName() && o.isDefaultReplicationName()) {

	    return -1;
	}
	
	if (this.isDefaultReplicationName() && !o.isDefaultReplicationName()) {

	    return 1;
	}

	// Numeric comparison, so "Replication 9" sorts before "Replication 11", though "11" would come
	// first as text.
	if (this.isDefaultReplicationName() && o.isDefaultReplicationName()) {

	    Integer me = this.getDefaultReplicationGroupNumber();
	    Integer that = o.getDefaultReplicationGroupNumber();
	    return me.compareTo(that);
	}
	
	return getGroupName().compareToIgnoreCase(o.getGroupName());
    }

    @Override
    public boolean equals(Object otherEntry) {

	if (otherEntry instanceof GroupNameEntry) {
	    // Two entries with names differing only in case are equal even when their ids differ.
	    return this.compareTo((GroupNameEntry) otherEntry) == 0;
	}
	return false;
    }

    private boolean isDefaultReplicationName() {

	// The prefix check is case-sensitive and includes the trailing space.
	if (!getGroupName().startsWith(REPLICATION_GROUP_NAME_PREFIX)) {

	    return false;
	}

	try {

	    getDefaultReplicationGroupNumber();

	    return true;

	} catch (NumberFormatException e) {

	    return false;
	}
    }

    private Integer getDefaultReplicationGroupNumber() {

	int length = REPLICATION_GROUP_NAME_PREFIX.length();
	String numStr = getGroupName().substring(length);

	// Integer.decode also accepts signs and hex such as "0x1F"; an empty suffix or "abc" throws
	// NumberFormatException, which makes the name a plain one.
	return Integer.decode(numStr);
    }
}
