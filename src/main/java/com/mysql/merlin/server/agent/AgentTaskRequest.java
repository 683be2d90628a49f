/*
 * Holds one agent task as a serializable bean. It carries a task block of ID, command and
 * timestamp, plus optional payloads: collected items, data-collection results, server and
 * operating-system inventory, instances and a heartbeat interval. Unset payloads stay null. The
 * task block starts at ID -1, an empty command and the time the object was built.
 */
package com.mysql.merlin.server.agent;

import com.mysql.merlin.server.collect.DCAgentDataXMLWrapper;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.collect.dao.Items;
import com.mysql.merlin.server.inventory.OperatingSystemXMLWrapper;
import com.mysql.merlin.server.inventory.ServerInventoryXMLWrapper;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

public class AgentTaskRequest implements Serializable {
	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;
	private int taskId = -1;
	private String command = "";
	private Date utc = new Date();
	private Items items = null;
	private DCAgentDataXMLWrapper data = null;
	private ServerInventoryXMLWrapper server = null;
	private OperatingSystemXMLWrapper operatingSystem = null;
	private int heartbeatInterval = -1;
	private ExceptionsWrapper exceptions = null;
	/**
	 * Filled by setInventory(Inventory) and read back by getInstances, not by getInventory, which
	 * returns the server wrapper instead.
	 */
	private Inventory types;
	
	public int getTaskId() {
		return taskId;
	}
	
	public String getCommand() {
		return command;
	}
	
	public Date getUtc() {
		return utc;
	}
	
	public void setTaskBlock(int taskId, String command, Date utc) {
		this.taskId = taskId;
		this.command = command;
		this.utc = utc;
	}
	
	public Items getItems() {
		return items;
	}

	public void setItems(Item[] items) {
		this.items = new Items(items);
	}
	
	/**
	 * Copies the collection into an array of matching size and delegates to the array overload, so
	 * both paths wrap the items in a new Items; a null collection throws NullPointerException at
	 * items.size().
	 */
	public void setItems(Collection<Item> items) {
		Item[] itemArray = items.toArray(new Item[items.size()]);
		setItems(itemArray);
	}

	public DCAgentDataXMLWrapper getDataCollection() {
		return data;
	}
	
	public void setDataCollection(DCAgentDataXMLWrapper data) {
		this.data = data;
	}

	public ServerInventoryXMLWrapper getInventory() {
		return server;
	}
	
	public void setInventory(ServerInventoryXMLWrapper data) {
		server = data;
	}
	
	public OperatingSystemXMLWrapper getOperatingSystem() {
		return this.operatingSystem;
	}
	
	public void setOperatingSystem(OperatingSystemXMLWrapper data) {
		this.operatingSystem = data;
	}
	
	public int getHeartbeatInterval() {
		return heartbeatInterval;
	}
	
	public void setHeartbeatInterval(int heartbeatInterval) {
		this.heartbeatInterval = heartbeatInterval;
	}
	
	public ExceptionsWrapper getExceptions() {
		return exceptions;
	}

	public void setUtc(Date utc) {
		this.utc = utc;
	}

	public void setCommand(String command) {
		this.command = command;
	}
	
	public void setTaskId(int taskId) {
		this.taskId = taskId;		
	}
	
	/**
	 * The overload is chosen by argument type: unlike setInventory(ServerInventoryXMLWrapper),
	 * this one stores into the instances field.
	 */
	public void setInventory(Inventory inventory) {
		this.types = inventory;
	}

	public Inventory getInstances() {
		return types;
	}
}
