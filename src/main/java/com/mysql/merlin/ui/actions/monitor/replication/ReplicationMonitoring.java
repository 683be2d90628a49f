/*
 * Builds the replication view for each replication group. It climbs each server's master chain to
 * find the top of its tree, marking a chain that loops as a ring and a slave whose master lookup
 * returns null as an orphan. It then attaches each top node's slaves recursively into a tree of
 * ReplicationServerNode. The trees are sorted level by level, first by a secondary comparator and
 * then by a primary one, both chosen from filter settings. They are then flattened depth-first
 * into the ReplicationServer rows of a ReplicationGroup, and building each row also folds that
 * server's lag, thread states, error and state into its group's summary.
 */
package com.mysql.merlin.ui.actions.monitor.replication;

import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.topology.MasterStatus;
import com.mysql.merlin.server.topology.SlaveStatus;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.ui.helper.Comparators;
import com.mysql.util.Interval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ReplicationMonitoring extends BaseAction
{
    private static final long serialVersionUID = 1L;

    /**
     * Property names passed to getFilter to pick the column and direction of the primary and
     * secondary sort passes.
     */
    public static final String KEY_PRIMARY_SORT = "primarySort";
    public static final String KEY_PRIMARY_SORT_DESC = "primarySortDesc";
    public static final String KEY_SECONDARY_SORT = "secondarySort";
    public static final String KEY_SECONDARY_SORT_DESC = "secondarySortDesc";

    /**
     * Sort keys matched by getComparator, where any other key falls back to name order.
     */
    public static final String SORT_NAME = "name";
    public static final String SORT_SLAVE_IO = "slaveIO";
    public static final String SORT_SLAVE_SQL = "slaveSQL";
    public static final String SORT_SECONDS_BEHIND = "secondsBehind";
    public static final String SORT_BINLOG = "binlog";
    public static final String SORT_BINLOG_POS = "binlogPos";
    public static final String SORT_MASTER_BINLOG = "masterBinlog";
    public static final String SORT_MASTER_BINLOG_POS = "masterBinlobPos";
    public static final String SORT_LAST_ERROR = "lastError";

    /**
     * The direction defaults are strings because filter values are read as text and then given to
     * Boolean.parseBoolean; "true" keeps a comparator's own order.
     */
    public static final String DEFAULT_PRIMARY_SORT = SORT_NAME;
    public static final String DEFAULT_PRIMARY_SORT_DESC = "true";
    public static final String DEFAULT_SECONDARY_SORT_DESC = "true";

    /**
     * Lag limit in seconds. A slave more than this far behind is critical, so 1001 is critical and
     * 1000 is not.
     */
    public static final int SECONDS_BEHIND_THRESHOLD = 1000;

    /**
     * Filled by execute with one entry per replication group, in the order getSortedGroups returns
     * the groups; groups built before an exception stay here.
     */
    private final List<ReplicationGroup> groups = new LinkedList<ReplicationGroup>();
    /**
     * Server ids at which a master-chain walk found a repeated id. addChildNodes never attaches a
     * slave whose id is listed here. The list is filled across all groups of one execute call and
     * is not cleared here.
     */
    private final List<Integer> ringIds = new ArrayList<Integer>();

    public List<ReplicationGroup> getReplicationGroups()
    {
        return groups;
    }

    /**
     * The sort settings are read again for each replication group inside execute, so afterwards
     * they hold the values read last. With no replication group they stay null and false.
     */
    private String primarySort;
    private boolean primarySortDesc;
    private String secondarySort;
    private boolean secondarySortDesc;

    public String getPrimarySort()
    {
        return primarySort;
    }

    public boolean getPrimarySortDesc()
    {
        return primarySortDesc;
    }

    /**
     * Ranks a thread state for sorting, ignoring case: stopped is 0, running 1, unknown 2, and any
     * other text 3, so "Running" sorts after "STOPPED".
     */
    private static int getIoOrSqlValue(String value)
    {
        if (value.equalsIgnoreCase("stopped"))
            return 0;
        else if (value.equalsIgnoreCase("running"))
            return 1;
        else if (value.equalsIgnoreCase("unknown"))
            return 2;
        else
            // this covers an empty value too
            return 3;
    }

    /**
     * Orders nodes by server name, ignoring case; getComparator also uses this when the key is
     * unknown.
     */
    private static final Comparator<ReplicationServerNode> SERVER_NAME_COMPARATOR = new Comparator<ReplicationServerNode>()
    {
        public int compare(ReplicationServerNode a, ReplicationServerNode b)
        {
            return String.CASE_INSENSITIVE_ORDER.compare(a.server.getServerName(),b.server.getServerName());
        }
    };

    /**
     * A node without slave status comes before one that has it, and two such nodes are equal.
     * Every comparator below keeps this null rule, on master status for the two binlog ones, and
     * then compares the ranked IO thread state.
     */
    private static final Comparator<ReplicationServerNode> SLAVE_IO_COMPARATOR = new Comparator<ReplicationServerNode>()
    {
        public int compare(ReplicationServerNode a, ReplicationServerNode b)
        {
            if(a.server.getSlaveStatus() == null)
                return b.server.getSlaveStatus() == null ? 0 : -1;
            else if(b.server.getSlaveStatus() == null)
                return 1;

            int na = getIoOrSqlValue(a.server.getSlaveStatus().getSlaveIORunning());
            int nb = getIoOrSqlValue(b.server.getSlaveStatus().getSlaveIORunning());

            return Comparators.NUMERIC_COMPARATOR.compare(na,nb);
        }
    };

    private static final Comparator<ReplicationServerNode> SLAVE_SQL_COMPARATOR = new Comparator<ReplicationServerNode>()
    {
        public int compare(ReplicationServerNode a, ReplicationServerNode b)
        {
            if(a.server.getSlaveStatus() == null)
                return b.server.getSlaveStatus() == null ? 0 : -1;
            else if(b.server.getSlaveStatus() == null)
                return 1;

            int na = getIoOrSqlValue(a.server.getSlaveStatus().getSlaveSQLRunning());
            int nb = getIoOrSqlValue(b.server.getSlaveStatus().getSlaveSQLRunning());

            return Comparators.NUMERIC_COMPARATOR.compare(na,nb);
        }
    };

    /**
     * Compares the raw lag values in seconds.
     */
    private static final Comparator<ReplicationServerNode> SECONDS_BEHIND_COMPARATOR = new Comparator<ReplicationServerNode>()
    {
        public int compare(ReplicationServerNode a, ReplicationServerNode b)
        {
            if(a.server.getSlaveStatus() == null)
                return b.server.getSlaveStatus() == null ? 0 : -1;
            else if(b.server.getSlaveStatus() == null)
                return 1;

            Long na = a.server.getSlaveStatus().getSecondsBehindMaster();
            Long nb = b.server.getSlaveStatus().getSecondsBehindMaster();

            return Comparators.NUMERIC_COMPARATOR.compare(na,nb);
        }
    };

    /**
     * Nodes whose getMasterStatus is null sort first; otherwise the binlog file names are compared
     * ignoring case.
     */
    private static final Comparator<ReplicationServerNode> BINLOG_COMPARATOR = new Comparator<ReplicationServerNode>()
    {
        public int compare(ReplicationServerNode a, ReplicationServerNode b)
        {
            if(a.server.getMasterStatus() == null)
                return b.server.getMasterStatus() == null ? 0 : -1;
            else if(b.server.getMasterStatus() == null)
                return 1;

            String na = a.server.getMasterStatus().getFile();
            String nb = b.server.getMasterStatus().getFile();

            return Comparators.CASE_INSENSITIVE_COMPARATOR.compare(na,nb);
        }
    };

    /**
     * Compares the int values of the master status positions.
     */
    private static final Comparator<ReplicationServerNode> BINLOG_POS_COMPARATOR = new Comparator<ReplicationServerNode>()
    {
        public int compare(ReplicationServerNode a, ReplicationServerNode b)
        {
            if(a.server.getMasterStatus() == null)
                return b.server.getMasterStatus() == null ? 0 : -1;
            else if(b.server.getMasterStatus() == null)
                return 1;

            int na = a.server.getMasterStatus().getPosition().intValue();
            int nb = b.server.getMasterStatus().getPosition().intValue();

            return Comparators.NUMERIC_COMPARATOR.compare(na,nb);
        }
    };

    /**
     * Compares the master log file named in each slave status, ignoring case.
     */
    private static final Comparator<ReplicationServerNode> MASTER_BINLOG_COMPARATOR = new Comparator<ReplicationServerNode>()
    {
        public int compare(ReplicationServerNode a, ReplicationServerNode b)
        {
            if(a.server.getSlaveStatus() == null)
                return b.server.getSlaveStatus() == null ? 0 : -1;
            else if(b.server.getSlaveStatus() == null)
                return 1;

            String na = a.server.getSlaveStatus().getMasterLogFile();
            String nb = b.server.getSlaveStatus().getMasterLogFile();

            return Comparators.CASE_INSENSITIVE_COMPARATOR.compare(na,nb);
        }
    };

    /**
     * Compares the int values of the read master log positions from slave status.
     */
    private static final Comparator<ReplicationServerNode> MASTER_BINLOG_POS_COMPARATOR = new Comparator<ReplicationServerNode>()
    {
        public int compare(ReplicationServerNode a, ReplicationServerNode b)
        {
            if(a.server.getSlaveStatus() == null)
                return b.server.getSlaveStatus() == null ? 0 : -1;
            else if(b.server.getSlaveStatus() == null)
                return 1;

            int na = a.server.getSlaveStatus().getReadMasterLogPos().intValue();
            int nb = b.server.getSlaveStatus().getReadMasterLogPos().intValue();

            return Comparators.NUMERIC_COMPARATOR.compare(na,nb);
        }
    };

    /**
     * Makes two null checks, first on the slave status and then on its last error datum, and a
     * missing value sorts first at each. Error times are compared in milliseconds only when both
     * nodes have a datum, so older errors come first.
     */
    private static final Comparator<ReplicationServerNode> LAST_ERROR_COMPARATOR = new Comparator<ReplicationServerNode>()
    {
        public int compare(ReplicationServerNode a, ReplicationServerNode b)
        {
            if(a.server.getSlaveStatus() == null)
                return b.server.getSlaveStatus() == null ? 0 : -1;
            else if(b.server.getSlaveStatus() == null)
                return 1;
            else if(a.server.getSlaveStatus().getLastErrorTimeAndValue() == null)
                return b.server.getSlaveStatus().getLastErrorTimeAndValue() == null ? 0 : -1;
            else if(b.server.getSlaveStatus().getLastErrorTimeAndValue() == null)
                return 1;

            long na = a.server.getSlaveStatus().getLastErrorTimeAndValue().
                    getDate().getTime();
            long nb = b.server.getSlaveStatus().getLastErrorTimeAndValue().
                    getDate().getTime();

            return Comparators.NUMERIC_COMPARATOR.compare(na,nb);
        }
    };

    /**
     * Attaches a master's slaves as its children depth-first, recursing so each slave's own slaves
     * follow; a non-master gets no children. For a ring where A is master of B, B of C and C of A,
     * each walk in execute stops at its own starting server, so all three ids land in ringIds and
     * none is attached below another.
     */
    private void addChildNodes(ReplicationServerNode serverNode)
    {
        if(serverNode.server.isMaster())
        {
            List<ServerEntry> slaves = serverNode.server.getMySlaves();

            for(ServerEntry slave : slaves)
            {
                if(!ringIds.contains(slave.getServerId()))
                {
                    ReplicationServerNode slaveNode = new ReplicationServerNode(slave);

                    serverNode.nodes.add(slaveNode);

                    addChildNodes(slaveNode);
                }
            }
        }
    }

    /**
     * Sorts this level, then each child list with the same comparator, so siblings are ordered at
     * every depth while each parent stays above its own children.
     */
    private void recursiveSort(List<ReplicationServerNode> replicationServerNodes, final Comparator<ReplicationServerNode> comparator)
    {
        Collections.sort(replicationServerNodes, comparator);

        for(final ReplicationServerNode replicationServerNode : replicationServerNodes)
            recursiveSort(replicationServerNode.nodes, comparator);
    }

    /**
     * Maps a sort key to its comparator, keeping name order for an unknown key. When desc is false
     * the comparator is wrapped in Collections.reverseOrder, so each base comparator gives the
     * order used when desc is true.
     */
    private Comparator<ReplicationServerNode> getComparator(String key, boolean desc)
    {
        Comparator<ReplicationServerNode> comparator = SERVER_NAME_COMPARATOR;

        if(key.equals(SORT_NAME))
            comparator = SERVER_NAME_COMPARATOR;
        else if(key.equals(SORT_SLAVE_IO))
            comparator = SLAVE_IO_COMPARATOR;
        else if(key.equals(SORT_SLAVE_SQL))
            comparator = SLAVE_SQL_COMPARATOR;
        else if(key.equals(SORT_SECONDS_BEHIND))
            comparator = SECONDS_BEHIND_COMPARATOR;
        else if(key.equals(SORT_BINLOG))
            comparator = BINLOG_COMPARATOR;
        else if(key.equals(SORT_BINLOG_POS))
            comparator = BINLOG_POS_COMPARATOR;
        else if(key.equals(SORT_MASTER_BINLOG))
            comparator = MASTER_BINLOG_COMPARATOR;
        else if(key.equals(SORT_MASTER_BINLOG_POS))
            comparator = MASTER_BINLOG_POS_COMPARATOR;
        else if(key.equals(SORT_LAST_ERROR))
            comparator = LAST_ERROR_COMPARATOR;

        if(!desc)
            comparator = Collections.reverseOrder(comparator);

        return comparator;
    }

    /**
     * Starts flattening a top node at depth 0.
     */
    private void flattenNodes(ReplicationServerNode serverNode, ReplicationGroup replicationGroup)
    {
        flattenNodes(serverNode, replicationGroup, 0);
    }

    /**
     * Adds this node as a row, then its children in list order one level deeper. A top A with
     * child B, which has child C, gives rows A at 0, B at 1 and C at 2, so the row order follows
     * the sorted tree.
     */
    private void flattenNodes(ReplicationServerNode serverNode, ReplicationGroup replicationGroup, int depth)
    {
        ReplicationServer replicationServer = new ReplicationServer(serverNode.server, replicationGroup, depth);

        replicationGroup.nodes.add(replicationServer);

        for(ReplicationServerNode slaveNode : serverNode.nodes)
            flattenNodes(slaveNode, replicationGroup, depth+1);
    }

    /**
     * Reads a filter without a default, so a missing value comes back as null.
     */
    private String getFilter(String property)
    {
        return getFilter(property, null);
    }

    /**
     * Filters are scoped by this class's name, and a non-null value is turned into text with
     * toString.
     */
    private String getFilter(String property, String defaultValue)
    {
        Object filter = super.getFilter(getClass().getName(), property, defaultValue);

        if(filter == null)
            return null;

        return filter.toString();
    }

    /**
     * Returns "success" once all groups are built, or "error" after passing the exception to
     * setException.
     */
    public String execute()
    {
        try
        {
            GroupNameEntry[] groupEntries = getSortedGroups();

            for(GroupNameEntry groupNameEntry : groupEntries)
            {
                // Only groups flagged as replication are built; other groups are skipped.
                if(groupNameEntry.isReplication())
                {
                    List<ReplicationServerNode> replicationNodes = new LinkedList<ReplicationServerNode>();
                    ServerEntry servers[] = groupNameEntry.getServers();

                    // isRing and isTree belong to the whole group, not to one server, and they set
                    // its type below.
                    boolean isRing = false;
                    boolean isTree = false;

                    for(ServerEntry server : servers)
                    {
                        boolean isOrphan = false;

                        // A server that is not a master marks the group as having a tree.
                        if(!server.isMaster()) isTree = true;

                        // Ids seen on this walk, starting with the server itself, so meeting an id
                        // again means the chain has looped.
                        List<Integer>chainNodeIds = new ArrayList<Integer>();
                        chainNodeIds.add(server.getServerId());

                        // Climbs from slave to master. It stops at a server that is not a slave,
                        // at a slave whose getMyMaster is null (an orphan), or at an id already on
                        // this walk (a ring). server is left at the stopping point and becomes the
                        // top node.
                        while(server.isSlave())
                        {
                            ServerEntry parent = server.getMyMaster();
                            if(parent == null)
                            {
                                isOrphan = true;
                                break;
                            }
                            else
                            {
                                server = parent;

                                // The repeated id is the one stored in ringIds.
                                if(chainNodeIds.contains(server.getServerId()))
                                {
                                    isRing = true;
                                    ringIds.add(server.getServerId());
                                    break;
                                }

                                chainNodeIds.add(server.getServerId());
                            }
                        }

                        // isRing is not reset within a group, so once one walk finds a ring this
                        // line no longer marks later servers; only the non-master check above can
                        // still set isTree.
                        if(!isRing) isTree = true;

                        // Many servers can share one top. equals compares server ids, so contains
                        // keeps one node per top server.
                        ReplicationServerNode topNode = new ReplicationServerNode(server, isOrphan);

                        if(!replicationNodes.contains(topNode))
                            replicationNodes.add(topNode);
                    }

                    // Children are attached only after every walk of this group has finished, so
                    // ringIds already holds this group's ring ids before any expansion.
                    for(ReplicationServerNode serverNode : replicationNodes)
                        addChildNodes(serverNode);

                    primarySort = getFilter(KEY_PRIMARY_SORT, DEFAULT_PRIMARY_SORT);
                    primarySortDesc = Boolean.parseBoolean(getFilter(KEY_PRIMARY_SORT_DESC, DEFAULT_PRIMARY_SORT_DESC));

                    secondarySort = getFilter(KEY_SECONDARY_SORT);
                    secondarySortDesc = Boolean.parseBoolean(
                            getFilter(KEY_SECONDARY_SORT_DESC, DEFAULT_SECONDARY_SORT_DESC));

                    // The secondary pass runs first and the primary pass second. Collections.sort
                    // is stable, so nodes tied on the primary key keep their secondary order. The
                    // secondary pass is skipped when no secondary key is set.
                    if(secondarySort != null)
                    {
                        final Comparator<ReplicationServerNode> secondaryComparator = getComparator(secondarySort, secondarySortDesc);

                        recursiveSort(replicationNodes,secondaryComparator);
                    }

                    Comparator<ReplicationServerNode> primaryComparator = getComparator(primarySort, primarySortDesc);

                    // Sort the replication nodes
                    recursiveSort(replicationNodes,primaryComparator);

                    // A group with both a ring and tree evidence is MIXED and one with only a ring
                    // is RING; otherwise it keeps the TREE default.
                    ReplicationGroup replicationGroup = new ReplicationGroup(groupNameEntry);
                    if(isRing && isTree)
                        replicationGroup.type = "MIXED";
                    else if(isRing)
                        replicationGroup.type = "RING";

                    // The group is added before its rows exist, and each ReplicationServer
                    // constructor then updates this same object.
                    groups.add(replicationGroup);

                    for(ReplicationServerNode serverNode : replicationNodes)
                        flattenNodes(serverNode, replicationGroup);
                }
            }
            return "success";
        }
        catch(Exception e)
        {
            setException(e);

            return "error";
        }
    }

    /**
     * Summary of one group, beside its flattened rows. Its status fields start empty and are
     * filled as each ReplicationServer is constructed; stateKnown starts true and is only ever
     * cleared.
     */
    public static class ReplicationGroup
    {
        public final List<ReplicationServer> nodes = new LinkedList<ReplicationServer>();
        public final GroupNameEntry groupObject;
        public String type = "TREE";

        public String ioStatus;
        public String sqlStatus;
        public Long secondsBehind;
        public Interval secondsBehindInterval;
        public boolean secondsBehindCritical;
        public String lastError;
        public Date lastErrorDate;
        public boolean stateKnown = true;

        ReplicationGroup(GroupNameEntry group)
        {
            groupObject = group;
        }
    }

    /**
     * One row of the flattened tree, holding its depth and the values read from its master or
     * slave status. Constructing it also updates its group's summary.
     */
    public static class ReplicationServer
    {
        public final ReplicationGroup replicationGroup;
        public final ServerEntry server;
        public String type;

        public String ioStatus;
        public String sqlStatus;
        public Long secondsBehind;
        public Interval secondsBehindInterval;
        public boolean secondsBehindCritical;

        public String binlog;
        public Long binlogPosition;

        public String masterBinlog;
        public Long masterBinlogPosition;

        public String lastError;
        public Date lastErrorDate;

        public int depth = 0;

        ReplicationServer(ServerEntry server, ReplicationGroup replicationGroup, int depth)
        {
            this.server = server;
            this.depth = depth;
            this.replicationGroup = replicationGroup;

            // type stays null for a server that is neither master nor slave.
            if(server.isMaster() && server.isSlave())
                type = "master/slave";
            else if(server.isMaster())
                type = "master";
            else if(server.isSlave())
                type = "slave";

            // Masters get the binlog fields from master status and slaves get theirs from slave
            // status; a server that is both gets both sets.
            if(server.isMaster())
            {
                MasterStatus masterStatus = server.getMasterStatus();

                binlog = masterStatus.getFile();
                binlogPosition = masterStatus.getPosition();
            }

            if(server.isSlave())
            {
                SlaveStatus slaveStatus = server.getSlaveStatus();

                ioStatus = slaveStatus.getSlaveIORunning();
                sqlStatus = slaveStatus.getSlaveSQLRunning();

                secondsBehind = slaveStatus.getSecondsBehindMaster();
                // Interval is given milliseconds, so a lag of 90 seconds becomes 90000.
                if(secondsBehind != null)
                    secondsBehindInterval = new Interval(1000l * secondsBehind);

                masterBinlog = slaveStatus.getRelayMasterLogFile();
                masterBinlogPosition = slaveStatus.getExecMasterLogPos();

                lastError = slaveStatus.getLastError();
                Datum lastErrorDatum = slaveStatus.getLastErrorTimeAndValue();
                if(lastErrorDatum != null)
                    lastErrorDate = lastErrorDatum.getDate();
            }

            // The group keeps the largest lag seen among its servers; a server without a lag
            // leaves it as it is.
            if(secondsBehind != null && (replicationGroup.secondsBehind == null ||
                    Comparators.NUMERIC_COMPARATOR.compare(secondsBehind, replicationGroup.secondsBehind) > 0))
            {
                replicationGroup.secondsBehind = secondsBehind;
                replicationGroup.secondsBehindInterval = secondsBehindInterval;
            }


            // The test is strictly greater than the threshold. The group flag is only ever set to
            // true, so one critical server marks the whole group.
            secondsBehindCritical = secondsBehind != null && secondsBehind > SECONDS_BEHIND_THRESHOLD;

            if(secondsBehindCritical)
                replicationGroup.secondsBehindCritical = true;

            // The first non-null state fills the group; after that only a state of "no" in any
            // case replaces it, so Yes, No, Yes leaves "No". SQL state follows the same rule.
            if(ioStatus != null && (ioStatus.equalsIgnoreCase("no") ||
                    replicationGroup.ioStatus == null))
                replicationGroup.ioStatus = ioStatus;

            if(sqlStatus != null && (sqlStatus.equalsIgnoreCase("no") ||
                    replicationGroup.sqlStatus == null))
                replicationGroup.sqlStatus = sqlStatus;

            // The group keeps the newest error, its text and date together; a server without an
            // error date leaves the group unchanged.
            if(lastErrorDate != null && (replicationGroup.lastErrorDate == null ||
                    replicationGroup.lastErrorDate.getTime() < lastErrorDate.getTime()))
            {
                replicationGroup.lastError = lastError;
                replicationGroup.lastErrorDate = lastErrorDate;
            }

            // Any server whose primary state is not the empty string marks the group's state as
            // not known.
            if(!server.getServerStatus().getPrimaryState().equals(""))
                replicationGroup.stateKnown = false;
        }
    }

    /**
     * Tree node used only while execute builds and sorts a group. nodes holds the slaves attached
     * by addChildNodes, and isOrphan records that the walk ended at a slave whose master was null.
     */
    private static class ReplicationServerNode
    {
        public final List<ReplicationServerNode> nodes = new LinkedList<ReplicationServerNode>();
        public final ServerEntry server;
        public final boolean isOrphan;

        protected ReplicationServerNode(ServerEntry server, boolean isOrphan)
        {
            this.server = server;
            this.isOrphan = isOrphan;
        }

        protected ReplicationServerNode(ServerEntry server)
        {
            this(server, false);
        }

        /**
         * Equality is by server id alone, which lets contains collapse top nodes for the same
         * server; hashCode returns that same id to match.
         */
        @Override
        public boolean equals(Object node)
        {
            ReplicationServerNode nodeObj = (ReplicationServerNode)node;

            if(nodeObj.server.getServerId() == server.getServerId())
                return true;

            return false;
        }

        @Override
        public int hashCode()
        {
            return server.getServerId();
        }
    }
}
