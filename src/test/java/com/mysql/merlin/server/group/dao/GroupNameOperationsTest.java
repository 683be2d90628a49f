/*
 * Exercises group creation, listing, deletion and renaming through dbOps. Each check finds a group
 * by name and id in a listing and asserts that the name lookup returns the very same object, which
 * shows the listing and the lookups share cached instances.
 */
package com.mysql.merlin.server.group.dao;

import com.mysql.merlin.server.db.OperationsTestCase;

public class GroupNameOperationsTest extends OperationsTestCase {

	private void checkGroupAgainstGroupList(GroupNameEntry[] groups,
			String name, int id) {

		for (int i = 0; i < groups.length; i++) {

			if (groups[i].getGroupName().equalsIgnoreCase(name)
					&& groups[i].getGroupId() == id) {

				// assertSame, not assertEquals: the listing and the name lookup must return one
				// instance.
				assertSame(groups[i], dbOps.getGroup(name));
				return;
			}
		}

		fail("group name=" + name + " id=" + id + " not be found in results");
	}

	public void testCRUD() {

		GroupNameEntry[] groups = dbOps.listGroups();
		// A fresh database starts with no groups, so the cache is empty too.
		assertEquals(0, groups.length);

		GroupNameEntry fooGroup = dbOps.createGroup("foo");
		GroupNameEntry barGroup = dbOps.createGroup("bar");
		GroupNameEntry zowGroup = dbOps.createGroup("zow");

		groups = dbOps.listGroups();
		assertEquals(3, groups.length);

		checkGroupAgainstGroupList(groups, "foo", fooGroup.getGroupId());
		checkGroupAgainstGroupList(groups, "bar", barGroup.getGroupId());
		checkGroupAgainstGroupList(groups, "zow", zowGroup.getGroupId());

		dbOps.deleteGroup(dbOps.getGroup("foo"));

		groups = dbOps.listGroups();

		checkGroupAgainstGroupList(groups, "bar", barGroup.getGroupId());
		checkGroupAgainstGroupList(groups, "zow", zowGroup.getGroupId());

		// A rename keeps the id, so "alpha" is expected with zow's original id.
		dbOps.renameGroup(dbOps.getGroup("zow"), "alpha");

		groups = dbOps.listGroups();

		checkGroupAgainstGroupList(groups, "bar", barGroup.getGroupId());
		checkGroupAgainstGroupList(groups, "alpha", zowGroup.getGroupId());
	}
}
