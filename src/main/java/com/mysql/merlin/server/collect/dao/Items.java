/*
 * Wraps an Item array for agent payloads. fromXml makes an empty instance through the private
 * constructor and hands it, with the XML string, to SerializedXML.initXML.
 */
package com.mysql.merlin.server.collect.dao;

import com.mysql.merlin.server.agent.PayloadXMLWrapper;
import com.mysql.util.SerializedXML;

public class Items implements PayloadXMLWrapper {
	private static final long serialVersionUID = 1L;

	private Item[] itemList;

	private Items() {
	}

	public static Items fromXml(String xml) {
		Items items = new Items();
		SerializedXML.initXML(items, xml);
		return items;
	}

	public Items(Item[] itemList) {
		setItemList(itemList);
	}

	public Item[] getItemList() {
		return itemList;
	}

	/**
	 * Stores the caller's array without copying it.
	 */
	public void setItemList(Item[] itemList) {
		this.itemList = itemList;
	}

}
