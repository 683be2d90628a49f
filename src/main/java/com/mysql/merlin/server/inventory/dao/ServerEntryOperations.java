/*
 * Keeps an in-memory map of server entries, keyed by server id, in step with the inv_servers
 * table. The constructor looks up the SQL statements by key, then fills the map from one full
 * select, resolving each row's agent and replication group through the AgentOperations and
 * GroupNameOperations it was given. Create and delete write to the database first and then to the
 * map. The update methods run their statement inside a database action and then change the given
 * ServerEntry in place. Every lookup reads only the map, under the instance lock, so rows written
 * by other means appear only after loadCache runs.
 */
package com.mysql.merlin.server.inventory.dao;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.AgentOperations;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.group.dao.GroupNameOperations;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowToObjectMapper;
import lombok.SneakyThrows;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerEntryOperations extends GeneralOperations {
    public static final String TABLE_NAME = "inv_servers";

    /* SQL Statements */
    private final String SQL_SELECT_SERVENTRY;

    private final String CREATE_SQL;

    private final String DELETE_SQL;

    private final String UPDATE_SQL;

    private final String UPDATE_BLACKOUT_SQL;

    private final String UPDATE_SERVERNAME_SQL;

    private final String UPDATE_VERSION_SQL;

    private final String UPDATE_GROUP_SQL;

    /* End SQL Statements */

    /* Cache Resources */
    private Map<Integer, ServerEntry> svrTable;

    /* End Cache Resources */

    private AgentOperations agentOps;

    private final GroupNameOperations groupNameOps;

    public ServerEntryOperations(ResourceContainer rc, AgentOperations agentOps, GroupNameOperations groupNameOps) {
        super(rc);
        this.agentOps = agentOps;
        this.groupNameOps = groupNameOps;

        // Each statement is resolved once here by its key and kept in a final field, so every
        // later call reuses the same text.
        SQL_SELECT_SERVENTRY = getSql("select");
        DELETE_SQL = getSql("delete");
        CREATE_SQL = getSql("create");
        UPDATE_SQL = getSql("update");
        UPDATE_BLACKOUT_SQL = getSql("updateblackout");
        UPDATE_SERVERNAME_SQL = getSql("updateservername");
        UPDATE_VERSION_SQL = getSql("updateversion");
        UPDATE_GROUP_SQL = getSql("updategroup");

        // The map must exist before loadCache runs, because loadCache clears and fills it.
        // agentOps and groupNameOps are assigned above because the row mapper reads them during
        // that load.
        if (svrTable == null) {
            svrTable = new HashMap<Integer, ServerEntry>();
            loadCache();
        }
    }

    // Reloads the in-memory server table from the database
    void loadCache() {
        // Wraps the JDBC-level overload in a VoidDatabaseAction so callers need no template; the
        // test calls this directly to force a reload.
        execute(new VoidDatabaseAction() {

            public void exec(JDBCTemplate jdbc) {
                loadCache(jdbc);
            }
        });
    }

    @SneakyThrows
    private synchronized void loadCache(JDBCTemplate jdbc) {
        // Clearing first means rows gone from the table also drop out of the cache rather than
        // lingering.
        svrTable.clear();

        RowToObjectMapper<ServerEntry> serverMapper = new RowToObjectMapper<ServerEntry>() {

            public ServerEntry rowToObject(ResultSet rs) throws SQLException {
                int serverId = rs.getInt("server_id");
                int agentId = rs.getInt("agent_id");
                String name = rs.getString("server_name");
                String version = rs.getString("version");
                String hostname = rs.getString("host");
                int port = rs.getInt("port");
                boolean blackout = rs.getBoolean("blackout");
                // ResultSet.getInt yields 0 for SQL NULL; createServer writes -1 for "no group".
                // When getGroup returns null, the entry is built with no group.
                int replicationGroupId = rs.getInt("repl_id");
                AgentEntry agent = agentOps.getAgent(agentId);
                GroupNameEntry replicationGroup = groupNameOps.getGroup(replicationGroupId);
                // Any group referenced by a loaded server is flagged as a replication group.
                if (replicationGroup != null) {
                    replicationGroup.setReplication(true);
                }
                return new ServerEntry(rc, serverId, agent, name, version, hostname, port, blackout,
                        replicationGroup);
            }
        };
        List<ServerEntry> list = jdbc.executeQuery(SQL_SELECT_SERVENTRY, serverMapper);

        for (ServerEntry serverEntry : list) {
            svrTable.put(new Integer(serverEntry.getServerId()), serverEntry);
        }
    }

    public ServerEntry createServer(final AgentEntry agent, final String version, final String hostname, final int port) {
        return execute(new DatabaseAction<ServerEntry>() {

            public ServerEntry execute(JDBCTemplate jdbc) {
                return ServerEntryOperations.this.createServer(jdbc, agent, version, hostname, port);
            }
        });
    }

    /**
     * Synchronized so the insert and the map put appear together to lookups. The name is built
     * from host and port, so "localhost" and 3306 give "localhost:3306"; the generated key becomes
     * the server id.
     */
    public synchronized ServerEntry createServer(JDBCTemplate jdbc, AgentEntry agent, String version, String hostname,
            int port) {
        String name = generateServerName(hostname, port);
        // The order must match CREATE_SQL's placeholders. Blackout starts false and the group id
        // -1 means none, which matches the null group passed to the new entry below.
        Object[] params = { agent.getAgentId(), name, version, hostname, port, false, -1 };
        int serverId = toIntKey(jdbc.executeUpdateReturningKeys(CREATE_SQL, params));
        ServerEntry server = new ServerEntry(rc, serverId, agent, name, version, hostname, port, false, null);
        svrTable.put(new Integer(serverId), server);
        return server;
    }

    private String generateServerName(String hostname, int port) {
        return hostname + ":" + port;
    }

    /**
     * An id missing from the cache returns null without touching the database. The row is deleted
     * before the map entry, so if the statement throws, the cached entry stays.
     */
    public synchronized ServerEntry deleteServer(final int serverId) {
        ServerEntry entry = getServerById(serverId);
        if (entry == null) {
            return null;
        }
        executeUpdate(DELETE_SQL, new Object[] { new Integer(serverId) });
        svrTable.remove(new Integer(serverId));
        return entry;
    }

    public void updateReplicationGroup(final ServerEntry server, final GroupNameEntry replicationGroup) {
        execute(new VoidDatabaseAction() {
            public void exec(JDBCTemplate jdbc) {
                // -1 marks "no group", the same value createServer stores, so passing null clears
                // the group.
                int groupId = -1;
                if (replicationGroup != null) {
                    groupId = replicationGroup.getGroupId();
                }
                Object[] params = { groupId, server.getServerId() };
                jdbc.executeUpdate(UPDATE_GROUP_SQL, params);
                // The entry is changed only after the statement returns, so a failed update leaves
                // it as it was.
                server.setReplicationGroup(replicationGroup);
            }
        });
    }

    public void updateVersion(final ServerEntry server, final String version) {
        execute(new VoidDatabaseAction() {
            public void exec(JDBCTemplate jdbc) {
                Object[] params = { version, server.getServerId() };
                jdbc.executeUpdate(UPDATE_VERSION_SQL, params);
                server.setVersion(version);
            }
        });
    }

    public void updateServerName(final ServerEntry server, final String hostName, final int port) {
        execute(new VoidDatabaseAction() {
            public void exec(JDBCTemplate jdbc) {
                // The name is regenerated from the new host and port so getServerByName finds it;
                // host "h" with port 3307 gives "h:3307".
                String serverName = generateServerName(hostName, port);
                Object[] params = { serverName, hostName, port, server.getServerId() };
                jdbc.executeUpdate(UPDATE_SERVERNAME_SQL, params);
                server.setServerName(serverName);
                server.setHostName(hostName);
                server.setPort(port);
            }
        });
    }

    public void updateBlackout(final ServerEntry server, final boolean state) {
        // serverId is boxed once and used both as a statement parameter and as the map key below.
        final Integer serverId = new Integer(server.getServerId());
        final Object[] params = { state ? Boolean.TRUE : Boolean.FALSE, serverId };
        execute(new VoidDatabaseAction() {
            public void exec(JDBCTemplate jdbc) {
                jdbc.executeUpdate(UPDATE_BLACKOUT_SQL, params);
                server.setBlackout(state);
            }
        });
        // This stores the entry under its id after the update, only if its id is still in the map.
        synchronized (this) {
            // The put replaces the cached object with the one passed in, so a different object
            // carrying the same id becomes the cached entry; ids already deleted are not re-added.
            if (svrTable.containsKey(serverId)) {
                svrTable.put(serverId, server);
            }
        }
    }

    // Host names match case-insensitively; a port of 0 matches any port
    public synchronized ServerEntry findServer(String hostname, int port) {
        // Returns the first match in HashMap iteration order, which is unspecified. With port 0
        // and several ports on one host, any of those entries may come back.
        for (ServerEntry entry : svrTable.values()) {
            if (entry.getHostName().equalsIgnoreCase(hostname) && (port == 0 || entry.getPort() == port)) {
                return entry;
            }
        }
        return null;
    }

    public synchronized ServerEntry getServerByName(String serverName) {
        for (ServerEntry entry : svrTable.values()) {
            // Exact, case-sensitive comparison, unlike the host match in findServer.
            if (entry.getServerName().equals(serverName)) {
                return entry;
            }
        }
        return null;
    }

    public synchronized ServerEntry getServerById(int serverId) {
        return svrTable.get(new Integer(serverId));
    }

    public synchronized ServerEntry getServerByAgent(int agentId) {
        for (ServerEntry entry : svrTable.values()) {
            // If one agent has several servers, which one is returned depends on map iteration
            // order.
            if (entry.getAgentId() == agentId) {
                return entry;
            }
        }
        return null;
    }

    public synchronized int getAgentIdForServer(ServerEntry server) {
        // -1 stands for "no server", the same marker used for "no group".
        return server == null ? -1 : server.getAgentId();
    }

    public synchronized ServerEntry[] listAllServers() {
        // Copies the values into a new array before sorting by ServerEntry's natural order, so
        // callers never reorder or change the map itself.
        ServerEntry[] servers = svrTable.values().toArray(new ServerEntry[svrTable.size()]);
        Arrays.sort(servers);
        return servers;
    }

    public synchronized int getServerCount() {
        return svrTable.size();
    }
}
