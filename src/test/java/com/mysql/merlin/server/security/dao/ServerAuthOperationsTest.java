/*
 * Exercises ServerAuthOperations against a test database through the inherited dbOps, creating a
 * user, an agent and a server as each case needs them. The fields record what was created so
 * tearDown can remove grants, servers and agents even after a failed assertion. Several cases call
 * the operations before the server exists, relying on server still being null to cover the
 * null-server branch.
 */
package com.mysql.merlin.server.security.dao;

import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.AgentOperationsTest;
import com.mysql.merlin.server.db.OperationsTestCase;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntryOperationsTest;
import com.mysql.util.jdbctemplate.SQLRuntimeException;

public class ServerAuthOperationsTest extends OperationsTestCase
{

	private AgentEntry				agent;
	private ServerEntry			server;
	private UserEntry				user;
	private AgentEntry				extraAgent;

	protected void setUp()
	{
		super.setUp();
		// Cleared for each test so tearDown only removes grants for a user created in the current
		// case.
		user = null;
	}

	protected void tearDown()
	{
		try
		{
			if (user != null)
			{
				// Grants are removed first, because the insert tests show server_auth rows are
				// tied by foreign key to users and servers.
				dbOps.deleteUserAuthorization(user.getUserId());
				user = null;
			}

			// servers are deleted first, then only unreferenced agents
			delete(server, agent);
			delete(null, extraAgent);
		}
		finally
		{
			// Runs in finally so the base class is torn down even if one of the deletes throws.
			super.tearDown();
		}
	}

	private void createServerAndAgent()
	{
		agent = AgentOperationsTest.createTestAgent(dbOps, 0);
		server = ServerEntryOperationsTest.createTestServer(dbOps, 0, agent);
	}

	/**
	 * If the server or agent is real, then delete the given server, or agent.
	 * 
	 * @param serverEntry
	 * @param agentEntry
	 */
	private void delete(ServerEntry serverEntry, AgentEntry agentEntry)
	{
		if (serverEntry != null)
		{
			dbOps.deleteServer(serverEntry.getServerId());
		}

		if (agentEntry != null)
		{
			dbOps.deleteAgent(agentEntry.getUUID());
		}
	}

	private void expectSqlRuntimeException(final int userId, final int serverId)
	{
		SQLRuntimeException se = null;

		try
		{
			dbOps.authServerForUser(userId, serverId);
			// These dumps run only when the insert unexpectedly succeeds. They print the tables to
			// standard error before assertNotNull fails.
			dumpTable(ServerAuthOperations.TABLE_NAME, System.err);
			dumpTable("inv_servers", System.err);
			dumpTable("users", System.err);
		}
		catch (SQLRuntimeException e)
		{
			se = e;
		}

		assertNotNull(se);
	}

	public void testAuthServerForUser()
	{
		// FK errors - bad user and server
		expectSqlRuntimeException(-1, -1);

		user = UserEntryOperationsTest.createUserForTest(rc.dbOps());

		// FK err - bad server, legit user
		expectSqlRuntimeException(user.getUserId(), -1);

		// server is still null here, so this takes the null-server path and returns false.
		assertEquals(dbOps.isUserAuthorized(user, server), false);

		// now create it
		createServerAndAgent();

		// good auth
		dbOps.authServerForUser(user.getUserId(), server.getServerId());

		assertEquals(dbOps.isUserAuthorized(user, server), true);

		// dup key
		expectSqlRuntimeException(user.getUserId(), server.getServerId());
	}

	public void testRevokeServerFromUser()
	{
		// no error with bad user and server
		dbOps.revokeServerFromUser(-1, -1);

		user = UserEntryOperationsTest.createUserForTest(rc.dbOps());

		// no error with bad server and good user
		dbOps.revokeServerFromUser(user.getUserId(), -1);

		createServerAndAgent();

		// fine with good user and good server
		assertEquals(dbOps.isUserAuthorized(user, server), false);
		dbOps.revokeServerFromUser(user.getUserId(), server.getServerId());
		assertEquals(dbOps.isUserAuthorized(user, server), false);
		dbOps.authServerForUser(user.getUserId(), server.getServerId());
		assertEquals(dbOps.isUserAuthorized(user, server), true);
		dbOps.revokeServerFromUser(user.getUserId(), server.getServerId());
		assertEquals(dbOps.isUserAuthorized(user, server), false);
	}

	public void testDeleteUser()
	{
		// this ok...
		dbOps.deleteUserAuthorization(-1);

		user = UserEntryOperationsTest.createUserForTest(rc.dbOps());
		createServerAndAgent();
		dbOps.authServerForUser(user.getUserId(), server.getServerId());
		assertEquals(dbOps.isUserAuthorized(user, server), true);
		dbOps.deleteUserAuthorization(user.getUserId());
		assertEquals(dbOps.isUserAuthorized(user, server), false);
	}

	public void testDeleteServer()
	{
		dbOps.deleteServerAutorization(-1);

		user = UserEntryOperationsTest.createUserForTest(rc.dbOps());
		createServerAndAgent();
		dbOps.authServerForUser(user.getUserId(), server.getServerId());
		assertEquals(dbOps.isUserAuthorized(user, server), true);
		dbOps.deleteServerAutorization(server.getServerId());
		assertEquals(dbOps.isUserAuthorized(user, server), false);
	}

	public void testIsUserAuthorized()
	{
		// isUserAuthorized does not require the user or server to exist
		final UserEntry noUser = new UserEntry(-1, "", "", "");
		// Id -1 matches no row, so the membership check fails even though the user query runs
		// normally.
		final ServerEntry noServer = new ServerEntry(null, -1, null, "", "", "", -1, false, null);
		assertEquals(dbOps.isUserAuthorized(noUser, noServer), false);

		user = UserEntryOperationsTest.createUserForTest(rc.dbOps());

		assertEquals(dbOps.isUserAuthorized(user, noServer), false);

		createServerAndAgent();
		assertEquals(dbOps.isUserAuthorized(user, server), false);

		dbOps.authServerForUser(user.getUserId(), server.getServerId());
		assertEquals(dbOps.isUserAuthorized(user, server), true);
	}

	public void testCheckUserAuthorized()
	{
		final UserEntry noUser = new UserEntry(-1, "", "", "");
		AgentEntry ae1 = AgentOperationsTest.createTestAgent(dbOps, 1);
		// Stored in extraAgent so tearDown deletes it. It is created with argument 1, while
		// createServerAndAgent uses 0.
		extraAgent = ae1;
		final ServerEntry noServer = new ServerEntry(null, -1, ae1, "", "", "", -1, false, null);

		// throws an excpetion for unauthorized
		checkUserAuthExpectUserException(noUser, noServer);

		user = UserEntryOperationsTest.createUserForTest(rc.dbOps());

		checkUserAuthExpectUserException(user, noServer);
		// server is still null, so this call fails in the null-server branch, not for a missing
		// grant.
		checkUserAuthExpectUserException(user, server);

		createServerAndAgent();
		dbOps.authServerForUser(user.getUserId(), server.getServerId());

		// does not throw an exception if correct
		dbOps.checkUserAuthorized(user, server);
	}

	private void checkUserAuthExpectUserException(UserEntry userEntry, ServerEntry serverEntry)
	{
		// Any Exception counts, not only UserUnauthorizedException, so the helper passes on
		// whatever checkUserAuthorized throws.
		Exception ue = null;

		try
		{
			dbOps.checkUserAuthorized(userEntry, serverEntry);
		}
		catch (Exception e)
		{
			ue = e;
		}

		assertNotNull(ue);
	}

	public void testListServersForUser()
	{
		ServerEntry[] servers = dbOps.listServersForUser(-1);
		// An unknown user id gives an empty array rather than null.
		assertEquals(servers.length, 0);

		user = UserEntryOperationsTest.createUserForTest(rc.dbOps());

		servers = dbOps.listServersForUser(user.getUserId());
		assertEquals(servers.length, 0);

		createServerAndAgent();
		dbOps.authServerForUser(user.getUserId(), server.getServerId());
		servers = dbOps.listServersForUser(user.getUserId());
		assertEquals(servers.length, 1);
		// The listed entry comes from getServerById, so this checks that the lookup returns the
		// same data that was created.
		ServerEntryOperationsTest.compareServerEntry(servers[0], server);
	}
}
