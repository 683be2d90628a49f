/*
 * Manages named server groups held in the shared rc.dbOps() store: creating, renaming and deleting
 * groups, listing groups and their member servers, adding and removing members, and setting
 * blackout on every member. Public calls first pass the group name through validateGroup, several
 * then require a DBA or admin caller, and lookups go through getGroupEntry, which hides
 * replication groups unless the current licence key grants the "replication" ACL. init creates the
 * default group when the store has none. Failures surface as GroupException or InventoryException,
 * most of them logged under "Groups" before being thrown.
 */
package com.mysql.merlin.server.group;

import com.mysql.merlin.exception.PermissionDeniedException;
import com.mysql.merlin.server.MerlinService;
import com.mysql.merlin.server.db.DbOperations;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.InventoryException;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.security.dao.MySQLNetworkAccountStatus;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.util.jdbctemplate.SQLRuntimeException;

import java.util.ArrayList;
import java.util.List;

public class GroupService extends MerlinService {
	
	public GroupService() {}

	public void init() {
		// Creates the default group only when the store has none, naming it from the
		// "DefaultUserGroup" resource; an SQL failure is logged and swallowed rather than stopping
		// startup.
		try {
			GroupNameEntry groupEntry = rc.dbOps().getDefaultGroup();
			if (groupEntry == null) {
				rc.dbOps().createGroup(nls().getString("DefaultUserGroup"));
			}
		} catch (SQLRuntimeException e) {
			rc.log("Groups", e);
		}
	}

	/**
	 * Only null and empty names are rejected; any other string, spaces included, passes, and
	 * whether the group exists is checked later by getGroupEntry.
	 */
	void validateGroup(String group_name) throws GroupException {
		if (str().nullOrEmpty(group_name)) {
			GroupException ge = new GroupException(nls()
					.getString("GroupDoesNotExist",
							group_name));
			rc.log("Groups", ge);
			throw ge;
		}
	}
	
	public ServerEntry[] listMembersForGroup(String groupName) throws GroupException {
		validateGroup(groupName);

		GroupNameEntry groupNameEntry = getGroupEntry(groupName);
		return rc.dbOps().listMembersForGroup(groupNameEntry);
	}

	/**
	 * The caller must be DBA or admin. Without the "replication" ACL, replication groups are
	 * filtered out: stored groups Default, A and Repl (replication) yield Default and A.
	 */
	public GroupNameEntry[] listGroups(UserEntry caller) {
		caller.checkDbaOrAdmin();
		GroupNameEntry[] allGroups = rc.dbOps().listGroups();
		MySQLNetworkAccountStatus key = rc.getCurrentLicenseKey();
		if (key.isACL("replication")) {
			return allGroups;
		} else {
			List<GroupNameEntry> nonRepl = new ArrayList<GroupNameEntry>();
			for (GroupNameEntry gne : allGroups) {
				if (!gne.isReplication()) {
					nonRepl.add(gne);
				}
			}
			return nonRepl.toArray(new GroupNameEntry[nonRepl.size()]);
		}
	}

	/**
	 * Order is name, then permission, then uniqueness; testGroupDNE reads the store directly, so a
	 * replication group hidden by the ACL still blocks its name.
	 */
	public GroupNameEntry createGroup(UserEntry user, String group_name) throws GroupException {
		validateGroup(group_name);
		user.checkDbaOrAdmin();

		testGroupDNE(group_name);

		return rc.dbOps().createGroup(group_name);
	}

	/**
	 * The default group can never be deleted. Memberships are removed before the group row, and
	 * the returned entry has its id cleared to mark it as no longer stored.
	 */
	public GroupNameEntry deleteGroup(UserEntry user, String groupName) throws GroupException {
		validateGroup(groupName);
		user.checkDbaOrAdmin();
		GroupNameEntry groupEntry = getGroupEntry(groupName);
		if (groupEntry.isDefaultGroup()) {
			throw new GroupException(nls().getString(
					"CannotDeleteDefaultGroup"));
		}
		rc.dbOps().deleteAllGroupMembers(groupEntry);
		rc.dbOps().deleteGroup(groupEntry);
		groupEntry.clearId();
		return groupEntry;
	}

	public GroupNameEntry renameGroup(UserEntry user, String oldGroupName, String newGroupName) {
		validateGroup(oldGroupName);
		validateGroup(newGroupName);
		user.checkDbaOrAdmin();

		testGroupDNE(newGroupName);

		GroupNameEntry oldGroupEntry = getGroupEntry(oldGroupName);
		rc.dbOps().renameGroup(oldGroupEntry, newGroupName);
		return oldGroupEntry;
	}
	
	/**
	 * GroupException is thrown here without a throws clause, so it is unchecked; a group hidden by
	 * applyAcl gives the same "does not exist" error as a missing one.
	 */
	public GroupNameEntry getGroupEntry(String group_name) {
		GroupNameEntry groupEntry = rc.dbOps().getGroup(group_name);
		groupEntry = applyAcl(groupEntry);
		if (groupEntry == null) {
			GroupException ue = new GroupException(nls().getString("GroupDoesNotExist", group_name));
			rc.log("Groups", ue);
			throw ue;
		}
		return groupEntry;
	}

	/**
	 * Turns a replication group into null when the licence key lacks the "replication" ACL, so
	 * callers treat it as absent.
	 */
	private GroupNameEntry applyAcl(GroupNameEntry groupEntry) {
		if (groupEntry == null) {
			return null;
		}
		if (!rc.getCurrentLicenseKey().isACL("replication") && 
			groupEntry.isReplication()) {
			groupEntry = null;
		}
		return groupEntry;
	}

	/**
	 * Unlike getGroupEntry, both groupExists checks read the store directly and skip the
	 * replication ACL.
	 */
	public boolean groupExists(String groupName) {
		return rc.dbOps().getGroup(groupName) != null;
	}
	
	public boolean groupExists(int groupId) {
		return rc.dbOps().getGroup(groupId) != null;
	}
	
	public GroupNameEntry getGroupEntry(int groupId) {
		GroupNameEntry groupEntry = rc.dbOps().getGroup(groupId);
		groupEntry = applyAcl(groupEntry);
		if (groupEntry == null) {
			GroupException ue = new GroupException(nls().getString("GroupDoesNotExist", new Integer(groupId)));
			rc.log("Groups", ue);
			throw ue;
		}
		return groupEntry;
	}
	
	/**
	 * No role check here; the user is handed to the group entry's addServer. A null or empty
	 * server name and an unknown server both raise InventoryException, but only the first is
	 * logged.
	 */
	public void addElementToGroup(UserEntry user, String group_name, String server_name)
			throws GroupException, InventoryException {
		validateGroup(group_name);
		if (str().nullOrEmpty(server_name)) {
			InventoryException ie = new InventoryException(nls()
					.getString("ServerDoesNotExist",
							server_name));
			rc.log("Groups", ie);
			throw ie;
		}
		GroupNameEntry groupEntry = getGroupEntry(group_name);
		
		ServerEntry serverEntry = rc.dbOps().getServerByName(server_name);
		if (serverEntry == null) {
			throw new InventoryException(nls().getString(
					"ServerDoesNotExist", server_name));
		}
		groupEntry.addServer(user, serverEntry);
	}
	
	public void removeElementFromGroup(UserEntry user, String group_name, String server_name)
			throws GroupException, InventoryException {
		validateGroup(group_name);
		user.checkDbaOrAdmin();
		if (str().nullOrEmpty(server_name)) {
			InventoryException ie = new InventoryException(nls()
					.getString("ServerDoesNotExist",
							server_name));
			rc.log("Groups", ie);
			throw ie;
		}

		GroupNameEntry groupEntry = getGroupEntry(group_name);
		ServerEntry serverEntry = rc.dbOps().getServerByName(server_name);
		if (serverEntry == null) {
			throw new InventoryException(nls().getString(
					"ServerDoesNotExist", server_name));
		}
		// Zero deleted rows means the server exists but is not a member of this group, reported as
		// GroupException.
		int membersDeleted = rc.dbOps().deleteGroupMember(groupEntry, serverEntry);
		if (membersDeleted == 0) {
			GroupException ge = new GroupException(nls().getString(
					"GroupElementDoesNotExist",
					serverEntry.getServerName(), group_name));
			rc.log("Groups", ge);
			throw ge;
		}
	}
	
	public void blackout(String groupName, boolean state) {
		// Inherits listMembersForGroup's checks, so an empty name or hidden group throws before
		// any server's blackout changes.
		for (ServerEntry server: listMembersForGroup(groupName)) {
			server.updateBlackout(state);
		}
	}

	private void checkAcl() {
		if (!rc.getCurrentLicenseKey().isACL("replication")) {
			throw new PermissionDeniedException();
		}
	}

	/**
	 * Throws when any group, replication or not, already has this name.
	 */
	private void testGroupDNE(String groupName) {
		GroupNameEntry groupEntry = rc.dbOps().getGroup(groupName);
		if (groupEntry != null) {
			throw new GroupException(nls().getString("GroupExists", groupName));
		}
	}
	
	//package level methods for the test suite
	/* Package */ DbOperations getDbOps() { return rc.dbOps(); }

}
