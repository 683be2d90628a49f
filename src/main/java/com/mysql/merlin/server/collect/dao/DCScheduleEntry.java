/*
 * Serializable record of one collection schedule: the item to collect, the server and instance,
 * how often, and the collect and task ids it belongs to. The interval is stored as its string form
 * and parsed into a new Interval on every getInterval call. The full constructor rejects a null
 * interval, while the no-arg constructor leaves every field at its default.
 */
package com.mysql.merlin.server.collect.dao;

import com.mysql.merlin.exception.MerlinIntervalException;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.util.Interval;

import java.io.Serializable;

public class DCScheduleEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private int collectId;
	private Item item;
	private String interval;
	private String instance;
	private ServerEntry server;
	private int taskId;

	public DCScheduleEntry() {
	}
	
	public DCScheduleEntry(int collectId, Item item, String interval,
			String instance, ServerEntry server, int taskId) {
		this.collectId = collectId;
		this.item = item;
		// A null interval fails here with MerlinIntervalException, so getInterval never parses
		// null from an instance built this way.
		if (interval == null)
			throw new MerlinIntervalException(null);
		this.interval = interval;
		this.instance = instance;
		this.server = server;
		this.taskId = taskId;
	}

	public int getCollectId() {
		return collectId;
	}

	public Item getItem() {
		return item;
	}

	public Interval getInterval() {
		return new Interval(interval);
	}

	public String getInstance() {
		return instance;
	}

	public ServerEntry getServer() {
		return server;
	}

	public int getTaskId() {
		return taskId;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName());
		sb.append(" collectId: ").append(collectId);
		sb.append(" taskId: ").append(taskId);
		sb.append(" item: ").append(item);
		sb.append(" interval: ").append(interval);
		sb.append(" instance: ").append(instance);
		sb.append(" server: ").append(server);
		return sb.toString();
	}

}
