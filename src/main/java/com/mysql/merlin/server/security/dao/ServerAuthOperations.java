/*
 * Stores and reads the server_auth links between users and the servers they may see, using SQL
 * text looked up by key when the object is built. Writes go through the inherited executeUpdate
 * with positional parameters. Reads wrap a private JDBC-level method in a DatabaseAction that is
 * handed to the inherited execute. Listing resolves each granted server id through the supplied
 * ServerEntryOperations.
 */
package com.mysql.merlin.server.security.dao;

import com.mysql.etools.exception.UserUnauthorizedException;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntryOperations;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowToObjectMapper;

import lombok.SneakyThrows;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class ServerAuthOperations extends GeneralOperations
{

	public static final String		TABLE_NAME	= "server_auth";

	private final String					AUTH_SQL;
	private final String					REVOKE_SQL;
	private final String					DELETE_USER_SQL;
	private final String					DELETE_SERVER_SQL;
	private final String					CHECK_AUTH_SQL;
	private final String					LIST_SERVERS_SQL;

	private final ServerEntryOperations	serverOps;

	public ServerAuthOperations(ResourceContainer rc, ServerEntryOperations servOps)
	{
		super(rc);
		serverOps = servOps;
		AUTH_SQL = getSql("auth_sql");
		REVOKE_SQL = getSql("revoke_sql");
		DELETE_USER_SQL = getSql("delete_user_sql");
		DELETE_SERVER_SQL = getSql("delete_server_sql");
		CHECK_AUTH_SQL = getSql("check_auth_sql");
		LIST_SERVERS_SQL = getSql("list_servers_sql");
	}

	/**
	 * Parameters bind as user id, then server id. The tests show that a duplicate pair, or an id
	 * with no matching user or server, fails with SQLRuntimeException.
	 */
	public void authServerForUser(int user_id, int server_id)
	{
		executeUpdate(AUTH_SQL, new Object[] { new Integer(user_id), new Integer(server_id) });
	}

	/**
	 * Uses the same parameter order as authServerForUser. The tests show that revoking a pair that
	 * was never granted, or ids that do not exist, completes without error.
	 */
	public void revokeServerFromUser(int user_id, int server_id)
	{
		executeUpdate(REVOKE_SQL, new Object[] { new Integer(user_id), new Integer(server_id) });
	}

	public void deleteUserAuthorization(int user_id)
	{
		// Removes every grant the user holds; the tests pass -1 without error.
		executeUpdate(DELETE_USER_SQL, new Object[] { new Integer(user_id) });
	}

	public void deleteServerAutorization(int server_id)
	{
		executeUpdate(DELETE_SERVER_SQL, new Object[] { new Integer(server_id) });
	}

	// this version throws an exception
	public void checkUserAuthorized(final UserEntry user, final ServerEntry server)
	{
		// The check is left to isUserAuthorized, so a null server also ends in
		// UserUnauthorizedException, which is built from the user's role.
		if (!isUserAuthorized(user, server))
		{
			// user lacks privileges
			throw new UserUnauthorizedException(user.getUserRole());
		}
	}

	public boolean isUserAuthorized(final UserEntry user, final ServerEntry server)
	{
		DatabaseAction<Boolean> action = new DatabaseAction<Boolean>()
		{
			public Boolean execute(JDBCTemplate jdbc)
			{
				return new Boolean(isUserAuthorized(jdbc, user, server));
			}

		};

		return execute(action);
	}

	@SneakyThrows
	private boolean isUserAuthorized(JDBCTemplate jdbc, UserEntry user, ServerEntry server)
	{
		// Fetches every server id granted to the user, then tests membership in memory.
		Object[] params =
		{ new Integer(user.getUserId()) };
		RowToObjectMapper<Integer> mapper = new RowToObjectMapper<Integer>()
		{
			public Integer rowToObject(ResultSet rs) throws SQLException
			{
				return new Integer(rs.getInt("server_id"));
			}

		};
		List<Integer> serverIds = jdbc.executeQuery(CHECK_AUTH_SQL, params, mapper);
		// TODO: check status?
		if (server == null)
		{
			// A null server yields false, but only after the query has already run.
			return false;
		}
		return serverIds.contains(new Integer(server.getServerId()));
	}

	public ServerEntry[] listServersForUser(int user_id)
	{
		final int userId = user_id;

		DatabaseAction<ServerEntry[]> action = new DatabaseAction<ServerEntry[]>()
		{
			public ServerEntry[] execute(JDBCTemplate jdbc)
			{
				return listServersForUser(jdbc, userId);
			}
		};

		return execute(action);
	}

	@SneakyThrows
	private ServerEntry[] listServersForUser(JDBCTemplate jdbc, int user_id)
	{
		Object[] params =
		{ new Integer(user_id) };
		// Each row triggers its own getServerById lookup, so n grants cost n further lookups.
		RowToObjectMapper<ServerEntry> mapper = new RowToObjectMapper<ServerEntry>()
		{
			public ServerEntry rowToObject(ResultSet rs) throws SQLException
			{
				int server_id = rs.getInt("server_id");
				return serverOps.getServerById(server_id);
			}
		};

		List<ServerEntry> serverList = jdbc.executeQuery(LIST_SERVERS_SQL, params, mapper);
		ServerEntry[] servers = serverList.toArray(new ServerEntry[serverList.size()]);
		// Sorts by ServerEntry's natural ordering, so the result does not follow the query's row
		// order. An unknown user gives an empty array.
		Arrays.sort(servers);
		return servers;
	}

}
