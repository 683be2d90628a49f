/*
 * Creates, renames, deletes and looks up groups in the group_names table. Two maps, one by exact
 * name and one by id, hold the same entry objects, so lookups by either key return identical
 * instances. The maps are loaded by one select when the name map is empty; the constructor does
 * this at once through listGroups. Each write updates the database first and then both maps, under
 * the instance lock.
 */
package com.mysql.merlin.server.group.dao;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowToObjectMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupNameOperations extends GeneralOperations {

	public static final String TABLE_NAME = "group_names";

	private final String CREATE_SQL;

	private final String SELECT_SQL;

	private final String UPDATE_SQL;

	private final String DELETE_SQL;

	/**
	 * LinkedHashMap keeps load order followed by creation order, which is the order listGroups
	 * returns.
	 */
	private final Map<String, GroupNameEntry> groupNameMap;

	private final Map<Integer, GroupNameEntry> groupIdMap;

	private RowToObjectMapper<GroupNameEntry> groupNameMapper;

	public GroupNameOperations(ResourceContainer rc) {

		super(rc);

		groupNameMap = new LinkedHashMap<String, GroupNameEntry>();

		groupIdMap = new LinkedHashMap<Integer, GroupNameEntry>();

		// Each row becomes an entry with column 1 as id and column 2 as name, tied to this
		// container.
		groupNameMapper = new RowToObjectMapper<GroupNameEntry>() {

			public GroupNameEntry rowToObject(ResultSet rs) throws SQLException {

				int group_id = rs.getInt(1);
				String groupName = rs.getString(2);

				return new GroupNameEntry(group_id, groupName, rc);
			}
		};

		CREATE_SQL = getSql("create");
		SELECT_SQL = getSql("select");
		UPDATE_SQL = getSql("update");
		DELETE_SQL = getSql("delete");

		// Loads the cache at construction; if the table is empty, later calls keep re-running the
		// select.
		listGroups();
	}

	public synchronized GroupNameEntry createReplicationGroup() {

		String name = null;

		// Picks the first unused number: with "Replication 1" and "Replication 2" present, it
		// creates "Replication 3". If the map is empty and the name exists only in storage,
		// createGroup's lookup returns that stored group instead of inserting.
		for (int i = 1; i < Integer.MAX_VALUE; i++) {

			name = GroupNameEntry.REPLICATION_GROUP_NAME_PREFIX + i;

			if (!groupNameMap.containsKey(name)) {

				break;
			}
		}

		return createGroup(name);
	}

	public synchronized GroupNameEntry createGroup(final String groupName) {

		// An existing name, matched with exact case, returns the stored entry, and nothing is
		// inserted.
		GroupNameEntry group = getGroup(groupName);

		if (group != null) {
			return group;
		}

		Object[] params = new Object[] { groupName, groupName };

		// The new id comes from the table's auto-increment value.
		int groupId = executeUpdateAutoIncrement(CREATE_SQL, params);

		group = new GroupNameEntry(groupId, groupName, rc);

		groupIdMap.put(groupId, group);
		groupNameMap.put(groupName, group);

		return group;
	}

	public synchronized void deleteGroup(final GroupNameEntry groupEntry) {

		Object[] params = new Object[] { new Integer(groupEntry.getGroupId()) };
		executeUpdate(DELETE_SQL, params);

		// Both maps are keyed from the entry's current id and name, so an entry renamed elsewhere
		// can leave a stale name key.
		groupIdMap.remove(groupEntry.getGroupId());
		groupNameMap.remove(groupEntry.getGroupName());
	}

	public synchronized GroupNameEntry getGroup(final String groupName) {

		loadCache();

		return groupNameMap.get(groupName);
	}

	public synchronized GroupNameEntry getGroup(final int groupId) {

		loadCache();

		return groupIdMap.get(groupId);
	}

	public synchronized void renameGroup(final GroupNameEntry gne,
			final String newName) {

		Object[] params = new Object[] { newName, new Integer(gne.getGroupId()) };
		executeUpdate(UPDATE_SQL, params);

		// The old key must go before setName changes the name, or the entry would stay under both
		// names.
		groupNameMap.remove(gne.getGroupName());

		gne.setName(newName);

		groupNameMap.put(newName, gne);

		groupIdMap.put(gne.getGroupId(), gne);
	}

	public synchronized GroupNameEntry getDefaultGroup() {

		// The default group's name comes from the "DefaultUserGroup" message key, not from a
		// literal.
		return getGroup(nls().getString("DefaultUserGroup"));
	}

	public synchronized GroupNameEntry[] listGroups() {

		loadCache();

		return groupNameMap.values().toArray(
				new GroupNameEntry[groupNameMap.size()]);
	}

	public synchronized Collection<GroupNameEntry> getGroupCollection() {

		loadCache();

		// A copy of the map values taken under the lock; later cache changes do not show through.
		return new ArrayList<GroupNameEntry>(groupNameMap.values());
	}

	private void loadCache() {

		if (groupNameMap.size() > 0) {

			return;
		}

		execute(new VoidDatabaseAction() {

			@Override
			public void exec(JDBCTemplate jdbc) {

				List<GroupNameEntry> list = jdbc
						.executeQuery(SELECT_SQL, groupNameMapper);

				for (int i = 0; i < list.size(); i++) {

					GroupNameEntry gne = list.get(i);
					groupNameMap.put(gne.getGroupName(), gne);
					groupIdMap.put(gne.getGroupId(), gne);
				}
			}
		});
	}

	/**
	 * Unsynchronized and does not load the cache, so it counts only what is already cached.
	 */
	public int groupNameCount() {

		return groupNameMap.size();
	}
}
