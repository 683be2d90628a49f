package com.mysql.merlin.server.agent.dao;

import com.mysql.merlin.server.collect.Target;
import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.db.OperationsTestCase;
import com.mysql.util.Interval;

import java.util.ArrayList;
import java.util.List;

public class TaskEntryOperationsTest extends OperationsTestCase {
    private List<TaskEntry> taskEntries = new ArrayList<TaskEntry>();
    private TaskEntry task;
    private AgentEntry agent;
    private Interval frequency = new Interval("00:05:00");
    private String target_namespace = "namespace";
    private String target_displayname = "localhost:3306";
    private String target_source = "classname";
    private String target_instance = "instance";
    private String target_attribute = "attrib";
    private String command = "some_command";

    /**
     * Creates the test agent before each test.
     */
    @Override
    protected void setUp() {
        super.setUp();
        // Each test starts with a fresh agent at index 0 that owns all tasks created here.
        agent = AgentOperationsTest.createTestAgent(dbOps, 0);
    }

    /**
     * Deletes the created tasks and the test agent after each test.
     */
    @Override
    protected void tearDown() {
        // Tasks are deleted before their agent. The finally block makes super.tearDown run even if
        // a delete throws.
        try {
            for (TaskEntry te : taskEntries) {
                dbOps.deleteTask(te);
            }
            if (agent != null) {
                dbOps.deleteAgent(agent.getUUID());
            }
        } finally {
            super.tearDown();
        }
    }

    private void createTaskEntry() {
        Target target = new Target(target_namespace, target_displayname, target_source,
                target_instance, target_attribute);
        task = dbOps.createTask(agent, command, frequency, target);
        taskEntries.add(task);
    }

    /**
     * Task state is not compared. State changes are checked by the fetch counts in other tests.
     */
    private void assertTaskEntryEquals(TaskEntry exp, TaskEntry recv) {
        assertEquals(exp.getAgentId(), recv.getAgentId());
        assertEquals(exp.getFrequency(), recv.getFrequency());
        assertEquals(exp.getTarget(), recv.getTarget());
        assertEquals(exp.getCommand(), recv.getCommand());
        assertEquals(exp.getTaskId(), recv.getTaskId());
    }

    /**
     * Uses the id of the last created task, so createTaskEntry or scheduleTaskEntry must run
     * first.
     */
    private TaskEntry createFauxTaskEntry() {
        Target target = new Target(target_namespace, target_displayname, target_source,
                target_instance, target_attribute);
        return new TaskEntry(task.getTaskId(), agent.getAgentId(), command, frequency, target, TaskState.NEW);
    }

    public void testCreateTask() {
        createTaskEntry();

        TaskEntry fauxTask = createFauxTaskEntry();

        // The real return value from the Task creation
        assertTaskEntryEquals(fauxTask, task);
    }

    public void testUpdateTask() {
        createTaskEntry();

        TaskEntry orig = task; // not a faux item, but the original

        Interval interval2 = new Interval("01:02:03");
        Target target2 = new Target("namespace2", "localhost:33062", "classname2", "instance2",
                "attrib2");
        orig.setArgs(interval2, target2);
        dbOps.updateTask(orig, TaskState.SENT);

        // The real return value from the inserted Task data
        TaskEntry taskEntry = dbOps.getTask(orig.getTaskId());

        assertTaskEntryEquals(taskEntry, orig);
    }

    public void testDeleteTask() {
        createTaskEntry();

        // The entry stays in taskEntries, so tearDown issues a second delete for an id that no
        // longer has a row.
        dbOps.deleteTask(task);

        // The real return value from the inserted Task data
        task = dbOps.getTask(task.getTaskId());

        assertNull(task);
    }

    public void testGetTask() {
        createTaskEntry();

        // The real return value from the inserted Task data
        TaskEntry taskEntry = dbOps.getTask(task.getTaskId());

        assertTaskEntryEquals(taskEntry, task);
    }

    public void testListTasksForAgent() {
        createTaskEntry();

        // The real return value from the inserted Task data
        List<TaskEntry> tasks = dbOps.listTasksForAgent(agent);

        assertEquals(1, tasks.size());
        assertTaskEntryEquals(tasks.get(0), task);
    }

    public void testGetAndClearTasksForAgent() {
        scheduleTaskEntry();

        // The real return value from the inserted Task data
        List<TaskEntry> tasks = dbOps.getAndClearTasksForAgent(agent);

        assertEquals(1, tasks.size());
        assertTaskEntryEquals(tasks.get(0), task);

        // The first call marked the task SENT, so nothing is left to fetch.
        tasks = dbOps.getAndClearTasksForAgent(agent);
        assertEquals(0, tasks.size());
    }

    public void testDeleteAgentTask() {
        scheduleTaskEntry();

        // Only the task id of this schedule entry is used by terminateAgentTask. The other values
        // are placeholders.
        DCScheduleEntry dcse = new DCScheduleEntry(-1, null, "00:01:00", null, null, task
                .getTaskId());
        // Moves the task to SENT first, so the next fetch can only return it because of the
        // termination.
        dbOps.getAndClearTasksForAgent(agent);
        dbOps.terminateAgentTask(dcse);
        List<TaskEntry> tasks = dbOps.getAndClearTasksForAgent(agent);
        // The local copy is brought in line with the command rewrite done by terminateAgentTask.
        task.setCommand("terminate_task");

        assertEquals(1, tasks.size());
        assertEquals(task, tasks.get(0));

        tasks = dbOps.getAndClearTasksForAgent(agent);
        assertEquals(0, tasks.size());
    }

    public void testScheduleAgentTask() {
        scheduleTaskEntry();

        TaskEntry fauxTask = createFauxTaskEntry();

        // The real return value from the inserted Task data
        assertTaskEntryEquals(task, fauxTask);
    }

    private void scheduleTaskEntry() {
        Target target = new Target(target_namespace, target_displayname, target_source,
                target_instance, target_attribute);
        task = dbOps.createTask(agent, command, frequency, target);
        taskEntries.add(task);
    }

    public void testUpdateAgentTask() {
        scheduleTaskEntry();

        TaskEntry orig = task; // not a faux item, but the original

        Interval interval2 = new Interval("01:02:03");
        Target target2 = new Target("namespace2", "localhost:33062", "classname2", "instance2",
                "attrib2");
        orig.setArgs(interval2, target2);
        dbOps.updateTask(orig, TaskState.SENT);

        // The real return value from the inserted Task data
        TaskEntry taskEntry = dbOps.getTask(orig.getTaskId());

        assertTaskEntryEquals(taskEntry, orig);
    }

    public void testResync() {
        int count = 3;
        for (int i = 0; i < count; i++) {
            scheduleTaskEntry();
        }

        // Make sure all the tasks were returned and their states are SENT
        List<TaskEntry> tasks = dbOps.getAndClearTasksForAgent(agent);
        assertEquals(count, tasks.size());

        // now, confirm they are all in SENT state
        tasks = dbOps.getAndClearTasksForAgent(agent);
        assertEquals(0, tasks.size());

        // do the re-synch -- make sure the data was returned
        dbOps.resync(agent);
        tasks = dbOps.getAndClearTasksForAgent(agent);

        assertEquals(tasks.toString(), count, tasks.size());
    }

    public void testUpdateInventorySchedules() {
        // create a list_inventory and a list_osinfo task
        task = dbOps.createTask(agent, "list_inventory", null, null);
        taskEntries.add(task);
        task = dbOps.createTask(agent, "list_osinfo", null, null);
        taskEntries.add(task);
        // check the new tasks to make sure they have null frequencies and target
        List<TaskEntry> tasks = dbOps.listTasksForAgent(agent);
        assertEquals(2, tasks.size());
        assertEquals(null, tasks.get(0).getFrequency());
        assertEquals(null, tasks.get(0).getTarget());
        assertEquals(null, tasks.get(1).getFrequency());
        assertEquals(null, tasks.get(1).getTarget());

        // Change the schedule, target should still be null
        String freq = "00:08:00";
        Interval interval = new Interval(freq);
        dbOps.updateInventorySchedules(interval);
        tasks = dbOps.listTasksForAgent(agent);
        assertEquals(2, tasks.size());
        // Both tasks are checked the same way, so the result order of listTasksForAgent does not
        // matter here.
        assertEquals(interval, tasks.get(0).getFrequency());
        assertEquals(null, tasks.get(0).getTarget());
        assertEquals(interval, tasks.get(1).getFrequency());
        assertEquals(null, tasks.get(1).getTarget());
        assertEquals(TaskState.NEW, tasks.get(0).getState());
        assertEquals(TaskState.NEW, tasks.get(1).getState());
    }
}
