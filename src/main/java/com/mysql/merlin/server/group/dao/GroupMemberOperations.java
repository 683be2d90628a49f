/*
 * Stores and reads which servers belong to which group, running SQL statements looked up by key
 * through getSql. Listings go through a cache of GroupEntry lists keyed by group id, filled by one
 * full select and cleared by every write, so the next listing reloads it. Server ids from the
 * cache are turned into ServerEntry objects through ServerEntryOperations and sorted. Every public
 * method is synchronized, so cache reads, reloads and writes share the instance lock. The
 * membership check bypasses the cache and asks the database directly, after confirming the group
 * still exists.
 */
package com.mysql.merlin.server.group.dao;

import com.mysql.etools.exception.GroupDoesNotExistException;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntryOperations;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowNotFoundException;
import com.mysql.util.jdbctemplate.RowToObjectMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberOperations extends GeneralOperations {

	public static final String TABLE_NAME = "group_members";

	private static final ServerEntry[] EMPTY_SERVER_ARRAY = new ServerEntry[0];

	private final String SQL_SELECT;

	private final String SQL_INSERT;

	public final String SQL_DELETE;

	private final String SQL_REMOVE_FROM_GROUP;

	private final String SQL_DELETE_SERVER;

	private final String SQL_FIND_SERVER;

	/**
	 * An empty map means "not loaded"; a group with no members has no key at all.
	 */
	private Map<Integer, List<GroupEntry>> groupMemberCache;

	private ServerEntryOperations serverOps;

	public GroupMemberOperations(ResourceContainer rc,
			ServerEntryOperations servOps) {

		super(rc);

		serverOps = servOps;

		groupMemberCache = new LinkedHashMap<Integer, List<GroupEntry>>();

		SQL_INSERT = getSql("create");
		SQL_SELECT = getSql("select");
		SQL_DELETE = getSql("delete");

		SQL_REMOVE_FROM_GROUP = getSql("remove");
		SQL_DELETE_SERVER = getSql("delete_server");
		SQL_FIND_SERVER = getSql("find_server");
	}

	public synchronized void createGroupMember(final GroupNameEntry group,
			final ServerEntry serverEntry) {

		// Cleared before the insert so that the next listing reloads from the database and sees
		// the new row.
		groupMemberCache.clear();

		executeUpdate(
				SQL_INSERT,
				new Object[] { new Integer(group.getGroupId()),
						new Integer(serverEntry.getServerId()),
						new Integer(serverEntry.getServerId()), });
	}

	public synchronized boolean isServerInGroup(final GroupNameEntry group,
			final ServerEntry server) {

		return execute(new DatabaseAction<Boolean>() {

			public Boolean execute(JDBCTemplate jdbc) {

				// Only a group that is no longer stored is reported as missing.
				if (rc.dbOps().getGroup(group.getGroupId()) == null) {

					throw new GroupDoesNotExistException(
							group.getGroupName());
				}

				// Only whether a row exists matters; the returned int is discarded. A missing row
				// raises RowNotFoundException, which is read as "not a member".
				try {

					jdbc
							.getIntWithQuery(
									SQL_FIND_SERVER,
									new Object[] { server.getServerId(), group.getGroupId() });

				} catch (RowNotFoundException e) {

					return false;
				}

				return true;
			}

		}).booleanValue();
	}

	public synchronized int deleteGroupMember(
			final GroupNameEntry group, final ServerEntry serverEntry) {

		// A null group returns -1 without clearing the cache or touching the database; otherwise
		// the result of executeUpdate is returned.
		if (group == null)
			return -1;

		groupMemberCache.clear();

		// Server id comes before group id, the same order the find_server query uses.
		Object[] params = { new Integer(serverEntry.getServerId()),
				new Integer(group.getGroupId()), };

		return executeUpdate(SQL_REMOVE_FROM_GROUP, params);

	}

	public synchronized void deleteGroupMembers(
			final ServerEntry serverEntry) {

		// Removes the server from every group, so the whole cache is dropped rather than edited.
		groupMemberCache.clear();

		Object[] params = { new Integer(serverEntry.getServerId()), };

		executeUpdate(SQL_DELETE_SERVER, params);
	}

	public synchronized void deleteAllGroupMembers(
			final GroupNameEntry groupEntry) {

		groupMemberCache.clear();

		Object[] params = { new Integer(groupEntry.getGroupId()), };

		executeUpdate(SQL_DELETE, params);
	}

	public synchronized ServerEntry[] listMembersForGroup(
			final GroupNameEntry groupEntry) {

		return execute(new DatabaseAction<ServerEntry[]>() {
			public ServerEntry[] execute(JDBCTemplate jdbc) {

				// The private overload does the work inside the JDBCTemplate that execute
				// supplies, so cache loading and server lookup share one database action.
				return listMembersForGroup(jdbc, groupEntry.getGroupId());
			}
		});
	}

	private synchronized ServerEntry[] listMembersForGroup(
			final JDBCTemplate jdbc, final int groupId) {

		loadCache(jdbc);

		// A group with no membership rows gets the shared empty array instead of a new one.
		if (!groupMemberCache.containsKey(groupId)) {

			return EMPTY_SERVER_ARRAY;
		}

		List<GroupEntry> groupEntries = groupMemberCache.get(groupId);

		List<ServerEntry> serverList = new ArrayList<ServerEntry>();
		for (GroupEntry entry : groupEntries) {

			ServerEntry serverEntry = serverOps.getServerById(entry
					.getServerId());
			// Ids whose server lookup gives null are skipped, so the result can be shorter than
			// the group's membership rows.
			if (serverEntry != null) {

				serverList.add(serverEntry);
			}
		}

		// Orders by ServerEntry's natural ordering, so callers get a stable order regardless of
		// row order.
		Collections.sort(serverList);

		return serverList.toArray(new ServerEntry[serverList.size()]);
	}

	private void loadCache(final JDBCTemplate jdbc) {
	  try {

		// When the table has no rows the cache stays empty, so every listing repeats the select.
		if (groupMemberCache.size() > 0) {

			return;
		}

		RowToObjectMapper<GroupEntry> mapper = new RowToObjectMapper<GroupEntry>() {

			public GroupEntry rowToObject(ResultSet rs) throws SQLException {
				// Column 1 is the group id and column 2 the server id, matching the GroupEntry
				// constructor's order.
				return new GroupEntry(rs.getInt(1), rs.getInt(2));
			}
		};

		List<GroupEntry> groupEntries = jdbc
				.executeQuery(SQL_SELECT, mapper);

		// Rows are grouped by group id in row order: rows (1,10), (2,10), (1,11) give {1: [10,
		// 11], 2: [10]}.
		for (GroupEntry entry : groupEntries) {

			int groupKey = entry.getGroupId();

			if (!groupMemberCache.containsKey(groupKey)) {

				groupMemberCache.put(groupKey, new ArrayList<GroupEntry>());
			}

			List<GroupEntry> perGroupList = groupMemberCache.get(groupKey);

			perGroupList.add(entry);
		}
	  } catch (Throwable e) {
            // rethrow never returns normally; the throw only lets this branch end visibly.
            throw rethrow(e);
          }
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}
}
