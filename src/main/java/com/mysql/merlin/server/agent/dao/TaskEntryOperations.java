/*
 * Stores and reads agent tasks in the agent_tasks table, turning each row into a TaskEntry through
 * one shared row mapper. Public methods wrap a private twin in execute(...) so each operation runs
 * against the JDBCTemplate supplied by the base class. Tasks move through TaskState codes:
 * createTask and updateAgentTask leave a task NEW, and terminateAgentTask marks it TERMINATE.
 * getAndClearTasksForAgent hands NEW and TERMINATE tasks out and moves them to SENT and
 * TERMINATED, so a second call returns nothing until a task is changed again or resync puts SENT
 * tasks back to NEW.
 */
package com.mysql.merlin.server.agent.dao;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.agent.AgentMonitoringException;
import com.mysql.merlin.server.collect.Target;
import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.util.Interval;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowToObjectMapper;
import com.mysql.util.jdbctemplate.SQLRuntimeException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TaskEntryOperations extends GeneralOperations {
    public static final String TABLE_NAME = "agent_tasks";
    
    /**
     * SQL text is looked up by key through getSql once, in the constructor, and reused by every
     * call; the placeholder order each method builds must match these statements.
     */
    private final String UPDATE_SQL;
    private final String INSERT_SQL;
    private final String SELECT_BY_ID;
    private final String SELECT_BY_AGENT;
    private final String SELECT_BY_AGENT_AND_COMMAND;
    private final String SELECT_BY_AGENT_AND_STATE;
    private final String UPDATE_STATE;
    private final String DELETE_SQL;
    private final String UPDATE_STATE_BY_TASK;
    private final String UPDATE_BY_COMMAND;

    public TaskEntryOperations(ResourceContainer rc) {
        super(rc);
        UPDATE_SQL = getSql("update");
        INSERT_SQL = getSql("create");
        SELECT_BY_ID = getSql("select_by_task");
        SELECT_BY_AGENT = getSql("select_by_agent");
        SELECT_BY_AGENT_AND_COMMAND = getSql("select_by_agent_and_command");
        SELECT_BY_AGENT_AND_STATE = getSql("select_by_agent_and_state");
        UPDATE_STATE = getSql("update_state");
        DELETE_SQL = getSql("delete");
        UPDATE_STATE_BY_TASK = getSql("update_state_by_task");
        UPDATE_BY_COMMAND = getSql("update_by_command");
    }

    /**
     * Builds a TaskEntry from one row; the Target stays null only when all five target columns are
     * null, so a row with any target column set gets a Target.
     */
    private RowToObjectMapper<TaskEntry> taskMapper = new RowToObjectMapper<TaskEntry>() {
        public TaskEntry rowToObject(ResultSet rs) throws SQLException {
            int task_id = rs.getInt("task_id");
            int agent_id = rs.getInt("agent_id");
            String command = rs.getString("command");
            String freqStr = rs.getString("frequency");
            // A null or empty frequency column maps to a null Interval rather than being parsed.
            Interval frequency = str().nullOrEmpty(freqStr) ? null : new Interval(freqStr);
            String namespace = rs.getString("target_namespace");
            String displayName = rs.getString("target_displayname");
            String source = rs.getString("target_source");
            String instance = rs.getString("target_instance");
            String attribute = rs.getString("target_attribute");
            Target target = null;
            if (namespace != null || displayName != null
                    || source != null || instance != null || attribute != null) {
                target = new Target(namespace, displayName, source, instance, attribute);
            }
            // Throws a RuntimeException if the stored state code is not 1–4.
            TaskState state = TaskState.valueOf(rs.getInt("state"));
            return new TaskEntry(task_id, agent_id, command, frequency, target, state);
        }
    };

    /**
     * Gets the NEW and TERMINATE tasks for the agent, then changes their
     * state: NEW tasks are marked as SENT, TERMINATE tasks are marked as
     * TERMINATED.
     * @param agent
     * @return list of tasks
     */
    public synchronized List<TaskEntry> getAndClearTasksForAgent(final AgentEntry agent) {
        // The query and both state changes share one JDBCTemplate inside a single execute call.
        return execute(new DatabaseAction<List<TaskEntry>>() {
            public List<TaskEntry> execute(JDBCTemplate jdbc) {
                return getAgentTasks(jdbc, agent);
            }
        });
    }
    
    public synchronized void terminateAgentTask(final Task task) {
        terminateAgentTask(task.getTaskId());
    }

    public synchronized void terminateAgentTask(final DCScheduleEntry schedEntry) {
        terminateAgentTask(schedEntry.getTaskId());
    }

    /**
     * A missing task is only logged, so terminating an unknown id is a no-op; updateAgentTask
     * throws instead.
     */
    private void terminateAgentTask(final int taskId) {
        TaskEntry taskEntry = this.getTask(taskId);

        // make sure task exists
        if (taskEntry == null) {
            String msg = "Task \"" + taskId + "\" does not exist.";
            log(new RuntimeException(msg));
            return;
        }

        // prepare the termination
        taskEntry.setCommand("terminate_task");
        // Writing TERMINATE makes the next getAndClearTasksForAgent return the task with command
        // terminate_task and then mark it TERMINATED.
        this.updateTask(taskEntry, TaskState.TERMINATE);
    }

    private synchronized List<TaskEntry> getAgentTasks(JDBCTemplate jdbc, AgentEntry agent) {
        Integer aid = new Integer(agent.getAgentId());
        // Parameters are the agent id followed by the two state codes to select, NEW (1) and
        // TERMINATE (3).
        Object[] params = { aid, new Integer(TaskState.NEW.ordinal()), new Integer(TaskState.TERMINATE.ordinal())
        };
        List<TaskEntry> taskList = jdbc.executeQuery(SELECT_BY_AGENT_AND_STATE, params, taskMapper);
        List<Integer> newTaskIds = new ArrayList<Integer>();
        List<Integer> terminateTaskIds = new ArrayList<Integer>();
        // Rows in any other state would be returned but left unchanged, since neither id list
        // receives them.
        for (TaskEntry task : taskList) {
            // divide the list into NEW and TERMINATE tasks
            if (task.getState() == TaskState.NEW) {
                newTaskIds.add(new Integer(task.getTaskId()));
            } else if (task.getState() == TaskState.TERMINATE) {
                terminateTaskIds.add(new Integer(task.getTaskId()));
            }
        }

        changeTaskState(jdbc, newTaskIds, TaskState.SENT);
        changeTaskState(jdbc, terminateTaskIds, TaskState.TERMINATED);
        return taskList;
    }

    /**
     * An empty list returns at once, so no statement with an empty IN () list is ever sent.
     */
    private void changeTaskState(JDBCTemplate jdbc, List<Integer> tasks, TaskState taskState) {
        if (tasks.isEmpty()) {
            return;
        }
        // The new state code goes first and the task ids follow. For example, ids 7 and 9 moving
        // to SENT give params [2, 7, 9] and an IN list with two placeholders.
        Object params[] = new Object[1 + tasks.size()];
        params[0] = new Integer(taskState.ordinal());
        for (int i = 1; i < params.length; ++i) {
            params[i] = tasks.get(i - 1);
        }
        String sql = UPDATE_STATE_BY_TASK + "IN (" + questionMarks(tasks.size()) + ")";
        jdbc.executeUpdate(sql, params);
    }

    public TaskEntry createTask(final AgentEntry agent, final String command,
            final Interval frequency, final Target target) {
        return execute(new DatabaseAction<TaskEntry>() {
            public TaskEntry execute(JDBCTemplate jdbc) {
                return createTask(jdbc, agent, command, frequency, target);
            }
        });
    }

    private TaskEntry createTask(JDBCTemplate jdbc, AgentEntry agent, String command,
            Interval frequency, Target target) {
        // Placeholder order is agent id, command, state NEW, frequency text, then namespace,
        // display name, class name, instance and attribute; a null frequency or target writes
        // nulls.
        Object[] params = { new Integer(agent.getAgentId()), command,
                new Integer(TaskState.NEW.ordinal()), (frequency == null) ? null : frequency.display(),
                target == null ? null : target.getNamespace(),
                target == null ? null : target.getDisplayname(),
                target == null ? null : target.getClassname(),
                target == null ? null : target.getInstance(),
                target == null ? null : target.getAttribute()
        };

        List<Object> keys = jdbc.executeUpdateReturningKeys(INSERT_SQL, params);
        // No generated key means the new row's id is unknown, so creation fails rather than
        // returning an entry without an id.
        if (keys.size() == 0) {
            throw new RuntimeException(this.nls().getString("IdentityFailure"));
        }
        int task_id = toIntKey(keys);
        // The entry is built from the arguments rather than re-read, so it carries the generated
        // id and state NEW.
        return new TaskEntry(task_id, agent.getAgentId(), command, frequency, target, TaskState.NEW);
    }

    public void updateTask(final TaskEntry taskEntry, final TaskState state) {
        execute(new VoidDatabaseAction() {
            public void exec(JDBCTemplate jdbc) {
                updateTask(jdbc, taskEntry, state);
            }
        });
    }

    public synchronized void updateAgentTask(ServerEntry server, Item item, Interval interval,
            String instance, int taskId) {

        // ignore invalid task ids
        if (taskId <= 0) {

            return;
        }

        Target target = new Target(server.getServerName(), item, instance);
        String command = "collect_data";
        TaskEntry taskEntry = this.getTask(taskId);
        if (taskEntry == null) {
            String msg = this.nls().getString("AgentTaskDoesNotExist", "" + taskId);
            throw new AgentMonitoringException(msg);
        }

        taskEntry.setCommand(command);
        taskEntry.setArgs(interval, target);

        // Resetting to NEW makes the changed command and arguments go out again on the agent's
        // next fetch.
        this.updateTask(taskEntry, TaskState.NEW);
    }

    private synchronized void updateTask(JDBCTemplate jdbc, TaskEntry taskEntry, TaskState state) {
        Target target = taskEntry.getTarget();
        // Placeholder order is command, frequency text, the five target fields, the state code,
        // and the task id last.
        Object[] params = { taskEntry.getCommand(),
                taskEntry.getFrequency() == null ? null : taskEntry.getFrequency().display(),
                target == null ? null : target.getNamespace(),
                target == null ? null : target.getDisplayname(),
                target == null ? null : target.getClassname(),
                target == null ? null : target.getInstance(),
                target == null ? null : target.getAttribute(), new Integer(state.ordinal()),
                new Integer(taskEntry.getTaskId())
        };

        jdbc.executeUpdate(UPDATE_SQL, params);
    }

    public void deleteTask(TaskEntry taskEntry) {
        executeUpdate(DELETE_SQL, new Object[] { new Integer(taskEntry.getTaskId())
        });
    }

    public TaskEntry getTask(final int task_id) {
        return execute(new DatabaseAction<TaskEntry>() {
            public TaskEntry execute(JDBCTemplate jdbc) {
                return getTask(jdbc, task_id);
            }
        });
    }

    private TaskEntry getTask(JDBCTemplate jdbc, int task_id) {
        Object[] params = { new Integer(task_id)
        };
        List<TaskEntry> tasks = jdbc.executeQuery(SELECT_BY_ID, params, taskMapper);
        int numTasks = tasks.size();
        // When several rows match, the last one returned is used; no rows gives null.
        return numTasks == 0 ? null : tasks.get(numTasks - 1);
    }

    public List<TaskEntry> listTasksForAgent(final AgentEntry agent) {
        return execute(new DatabaseAction<List<TaskEntry>>() {
            public List<TaskEntry> execute(JDBCTemplate jdbc) {
                return listTasksForAgent(jdbc, agent);
            }
        });
    }

    private List<TaskEntry> listTasksForAgent(JDBCTemplate jdbc, AgentEntry agent) {
        Object[] params = { agent.getAgentId()
        };
        return jdbc.executeQuery(SELECT_BY_AGENT, params, taskMapper);
    }

    public List<TaskEntry> findTasksForAgent(final AgentEntry agentEntry, final String command) {
        return execute(new DatabaseAction<List<TaskEntry>>() {
            public List<TaskEntry> execute(JDBCTemplate jdbc) {
                return findTasksForAgent(jdbc, agentEntry, command);
            }
        });
    }

    private List<TaskEntry> findTasksForAgent(JDBCTemplate jdbc, AgentEntry agentEntry, String command) {
        Integer agentId = Integer.valueOf(agentEntry.getAgentId());
        Object[] params = { agentId, command
        };
        return jdbc.executeQuery(SELECT_BY_AGENT_AND_COMMAND, params, taskMapper);
    }

    /**
     * Reset the state of the SENT tasks for the specified agent to NEW
     * 
     * @param agent
     */
    public void resync(AgentEntry agent) {
        try {
            // Parameters are the target state NEW, the agent id, then SENT as the state to match.
            Object[] params = { new Integer(TaskState.NEW.ordinal()),
                    new Integer(agent.getAgentId()), new Integer(TaskState.SENT.ordinal())
            };
            executeUpdate(UPDATE_STATE, params);
        } catch (SQLRuntimeException e) {
            // Database failures are logged and swallowed, so callers cannot tell whether the reset
            // happened.
            log(e);
        }
    }

    public void updateInventorySchedules(Interval interval) {
        // One array serves all three updates; only the command slot at index 2 is overwritten, so
        // interval text and state NEW stay the same for list_inventory, list_osinfo and
        // list_known_data_items.
        Object[] params = { interval.toString(), new Integer(TaskState.NEW.ordinal()), "list_inventory"
        };
        executeUpdate(UPDATE_BY_COMMAND, params);
        params[2] = "list_osinfo";
        executeUpdate(UPDATE_BY_COMMAND, params);
        params[2] = "list_known_data_items";
        executeUpdate(UPDATE_BY_COMMAND, params);
    }
}
