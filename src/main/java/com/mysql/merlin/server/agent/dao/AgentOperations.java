/*
 * Keeps an in-memory cache of agent rows from the inv_agents table and writes changes through to
 * the database. The constructor fills the cache by running the select statement, and each agent is
 * held under both its UUID and its Integer id. createAgent, updateAgent and deleteAgent change the
 * database and the cache together, while the getAgent overloads read only the cache.
 * getAgentIdByName and the network card methods go to the database on each call. Every method that
 * touches the map is synchronized on this instance, apart from getAgent(ServerEntry), which
 * delegates to a synchronized overload.
 */
package com.mysql.merlin.server.agent.dao;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.agent.AgentMonitoringException;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.topology.NetworkCard;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowToObjectMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AgentOperations extends GeneralOperations
{
    public static final String TABLE_NAME = "inv_agents";

    /**
     * These initializers run after super(rc) returns and before the constructor body, so
     * SELECT_SQL is already set when loadCache runs.
     */
    private final String        SELECT_SQL = getSql("select");
    private final String  SELECT_BY_HOSTNAME = getSql("select_by_hostname");
    private final String        DELETE_SQL = getSql("delete");
    private final String        CREATE_SQL = getSql("create");
    private final String        UPDATE_SQL = getSql("update");

    private final String    SQL_NIC_CREATE = getSql("nic_create");
    private final String SQL_NIC_READ_BY_AGENT_ID   = getSql("nic_read");

    /**
     * Each agent appears twice, once under its UUID and once under an Integer of its id, so the
     * map size is twice the agent count; the two key types never compare equal, so the keys cannot
     * collide.
     */
    private Map<Object,AgentEntry> agentCache = new HashMap<Object, AgentEntry>();

    /** Create an instance */
    public AgentOperations(ResourceContainer rc)
    {
        super(rc);
        // The cache is filled once here, so the getAgent lookups work right after construction
        // without a database query.
        loadCache();
    }

    /** Creates the association of an agent and a network interface. */
    public void createNetworkCard(final AgentEntry agent, final NetworkCard nic) {
        execute(new VoidDatabaseAction() {
            public void exec(JDBCTemplate jdbc) {
                // The nic name is bound twice, filling the second and third placeholders of the
                // nic_create statement after the agent id.
                Object[] params =  { agent.getAgentId(),nic.getName(),nic.getName() };
                jdbc.executeUpdate(SQL_NIC_CREATE, params);
                // This runs in the same database action with the same template, right after the
                // association row is inserted.
                agent.addNIC(jdbc,nic);
            }});
    }

    /** Returns the set of network interfaces of a given agent. */
    public List<NetworkCard> getNetworkCardList(int agent_id)
    {
        try {
            final int a_id = agent_id;
            
            // Map SQL result to network card objects.
            RowToObjectMapper<NetworkCard> nicMapper = new RowToObjectMapper<NetworkCard>()
            {
                public NetworkCard rowToObject(ResultSet rs) throws SQLException
                {
                    String instance = rs.getString("name");
                    // The agent comes from the cache, so an id that is not cached gives cards
                    // whose agent is null.
                    return new NetworkCard(getAgent(a_id), instance);
                }
            };

            DatabaseAction<List<NetworkCard>> action = new DatabaseAction<List<NetworkCard>>() {
                public List<NetworkCard> execute(JDBCTemplate jdbc) {
                    Object[] params = {a_id };
                    return jdbc.executeQuery(SQL_NIC_READ_BY_AGENT_ID, params, nicMapper);
                }};

            return execute(action);
            
        } catch (Throwable t) {
            // Any failure, checked or not, is rethrown as it is.
            throw rethrow(t);
        }
    }


    //////////////////////////////////////////////////////////////////
    //                     cache operations
    //////////////////////////////////////////////////////////////////

    void loadCache()
    {
        execute(new VoidDatabaseAction()
        {
            public void exec(JDBCTemplate jdbc)
            {
                loadInner(jdbc);
            }
        });
    }

    /**
     * Synchronized so the bulk put cannot interleave with other cache methods; the map is not
     * cleared first, so rows overwrite entries under the same keys and entries whose rows are gone
     * stay.
     */
    private synchronized void loadInner(JDBCTemplate jdbc)
    {
        try {
            // Map SQL result to agent objects.
            RowToObjectMapper<AgentEntry> agentMapper = new RowToObjectMapper<AgentEntry>()
            {
                public AgentEntry rowToObject(ResultSet rs)
                throws SQLException
                {
                    int agentId = rs.getInt("agent_id");
                    String hostname = rs.getString("host");
                    // A uuid column that does not parse makes UUID.fromString throw, which ends
                    // the load through rethrow.
                    UUID uuid = UUID.fromString(rs.getString("uuid"));
                    String version = rs.getString("version");

                    AgentEntry agentEntry = new AgentEntry(rc, agentId, hostname, uuid, version);
                    // Both keys are stored, as in createAgent, so lookups by UUID and by id find
                    // the same object.
                    agentCache.put(uuid, agentEntry);
                    agentCache.put(new Integer(agentId), agentEntry);
                    return agentEntry;
                }
            };

            // Single connection for this reads that updates the cache.
            jdbc.executeQuery(SELECT_SQL, agentMapper);
            
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    //////////////////////////////////////////////////////////////////
    //                       create/save
    //////////////////////////////////////////////////////////////////

    public synchronized AgentEntry createAgent(String hostname, UUID uuid, String version)
    {
        // Validation and the insert come first, so if either throws, the cache is left unchanged.
        int agentId = createAgentId(hostname, uuid, version);

        AgentEntry agent = new AgentEntry(rc, agentId, hostname, uuid, version);
        agentCache.put(uuid, agent);
        agentCache.put(new Integer(agentId), agent);
        return agent;
    }

    private void validateParamsNotNull(String hostname, UUID uuid, String version)
    {
        throwIfNull("hostname", hostname);
        // A null UUID is turned into a null string so that one string check covers all three
        // parameters.
        throwIfNull("uuid",  uuid == null ? null : uuid.toString());
        throwIfNull("version", version);
    }

    private void throwIfNull(String name, String value)
    {
        if (str().nullOrEmpty(value)) {
            throw new AgentMonitoringException(nls().getString("NullParameter", name));
        }
    }

    private int createAgentId(String hostname, UUID uuid, String version)
    {
        validateParamsNotNull(hostname, uuid, version);
        
        Object[] params =  { hostname, uuid.toString(), version };
        // The returned value becomes the new agent's id.
        return executeUpdateAutoIncrement(CREATE_SQL, params);
    }

    public synchronized AgentEntry updateAgent(String hostname, UUID uuid, String version)
    {
        // The UUID is bound last because it selects the row, while hostname and version are the
        // new values.
        Object[] params =  { hostname, version, uuid.toString() };
        // The UUID must already be cached; otherwise agent is null and setHostname throws before
        // any database write.
        AgentEntry agent = agentCache.get(uuid);
        agent.setHostname(hostname);
        agent.setVersion(version);
        executeUpdate(UPDATE_SQL, params);
        return agent;
    }


    //////////////////////////////////////////////////////////////////
    //                       read
    //////////////////////////////////////////////////////////////////

    public synchronized AgentEntry  getAgent(UUID uuid)
    {
        return agentCache.get(uuid);
    }

    public AgentEntry getAgent(ServerEntry server)
    {
        // The lookup goes through the Integer-keyed entries by the server's agent id.
        return getAgent(server.getAgentId());
    }

    public synchronized AgentEntry getAgent(int id)
    {
        // A boxed Integer equals the stored key by value, so a new instance still finds the entry.
        return agentCache.get(new Integer(id));
    }


    //////////////////////////////////////////////////////////////////
    //                       delete
    //////////////////////////////////////////////////////////////////

    public synchronized void deleteAgent(final UUID uuid)
    {
        // Get the agent based on the uuid so we can remove it from the cache.
        final AgentEntry found = getAgent(uuid);
        // An unknown UUID causes no database call.
        if (found == null) {
            // If it's not here we don't need to delete.
            return;
        }

        // Delete the agent from the database.
        execute(new VoidDatabaseAction()
        {
            public void exec(JDBCTemplate jdbc)
            {
                Object[] params =  { uuid.toString() };
                jdbc.executeUpdate(DELETE_SQL, params);
            }
        });

        // Remove agent from the cache here.
        agentCache.remove(uuid);
        // The id key comes from the found entry, because the caller passed only the UUID.
        agentCache.remove(new Integer(found.getAgentId()));
    }


    //////////////////////////////////////////////////////////////////
    //                 get agent id by host name
    //////////////////////////////////////////////////////////////////

    public int getAgentIdByName(final String hostname)
    {
        // The Integer result is unboxed, so a host with no match gives -1.
        return execute(new DatabaseAction<Integer>()
        {
            public Integer execute(JDBCTemplate jdbc)
            {
                return getAgentIdByName(jdbc, hostname);
            }
        }).intValue();
    }


    //////////////////////////////////////////////////////////////////
    //                       utility methods
    //////////////////////////////////////////////////////////////////

    private Integer getAgentIdByName(JDBCTemplate jdbc, String hostname)
    {
        try {
            Object[] params = {hostname};
            RowToObjectMapper<Integer> mapper = new RowToObjectMapper<Integer>()
            {
                public Integer rowToObject(ResultSet rs) throws SQLException
                {
                    return new Integer(rs.getInt("agent_id"));
                }
            };

            List<Integer> agentIds = jdbc.executeQuery(SELECT_BY_HOSTNAME, params, mapper);
            // No match gives -1; if several rows match, only the first id is returned.
            if (agentIds.size() == 0) {
                return new Integer(-1);
            }
            else {
                return agentIds.get(0);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /** Rethrows the given throwable unchanged, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast is unchecked and erased at runtime, so the throwable escapes unchanged; the
        // RuntimeException return type lets callers write "throw rethrow(t)" so the compiler sees
        // the branch end.
        throw (T) thrown;
    }


    //////////////////////////////////////////////////////////////////
    //                           methods for other tests
    //////////////////////////////////////////////////////////////////

    public synchronized int agentEntryCount()
    {
        // Halved because each agent is stored under two keys.
        return agentCache.size()/2;
    }

}
