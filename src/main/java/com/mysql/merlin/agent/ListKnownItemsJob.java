package com.mysql.merlin.agent;

import com.mysql.merlin.server.agent.AgentTaskRequest;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.util.Interval;

import java.util.Vector;

/**
 * Advertises a fixed list of two collectable items: thread count as INTEGER and CPU percent as
 * FLOAT. Only the CPU percent item has matching collection code in DataCollectionJob. The list is
 * rebuilt and resent on every run.
 */
public class ListKnownItemsJob extends AgentJob
{
	public ListKnownItemsJob(AgentTaskListener listener, AgentTaskRequest request, Interval interval)
	{
		super(listener, request, interval);
	}

	public void run()
	{
		Vector<Item> itemList = new Vector<Item>();

		Item item = new Item(-1, "Application", "Threads", "Application", "Thread", "NumThreads", "INTEGER", false);
		itemList.addElement(item);

		item = new Item(-1, "Application", "Cpu", "Application", "Cpu", "CpuPercent", "FLOAT", false);
		itemList.addElement(item);

		getResponseTask().setItems(itemList);

		taskComplete();
	}
}
