/*
 * Pairs a collect id with a task id and exposes the underscore-named fields through camel-case
 * getters.
 */
package com.mysql.merlin.server.collect.dao;

public class DCTaskEntry {
    int collect_id;
    int task_id;

    public DCTaskEntry(int collect_id, int task_id) {
        super();
        this.collect_id = collect_id;
        this.task_id = task_id;
    }

    public int getCollectId() {
        return collect_id;
    }

    public int getTaskId() {
        return task_id;
    }

}
