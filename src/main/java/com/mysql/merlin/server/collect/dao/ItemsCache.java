/*
 * Looks up Items by numeric id and by a lower-cased namespace.class.attribute key. Each
 * package-level method is synchronized on the cache, so the two maps are updated together.
 */
package com.mysql.merlin.server.collect.dao;

import java.util.HashMap;
import java.util.Map;

final class ItemsCache {
	// Items indexed by id
	private final Map<Integer, Item> idMap = new HashMap<Integer, Item>();

	// Items by namespace, class, and attribute
	private final Map<String, Item> nsaMap = new HashMap<String, Item>();

	synchronized Item get(int id) {
		return idMap.get(new Integer(id));
	}

	synchronized Item get(String namespace, String source, String attrib) {
		return nsaMap.get(getKey(namespace, source, attrib));
	}

	synchronized void clear() {
		idMap.clear();
		nsaMap.clear();
	}

	synchronized boolean isEmtpy() {
		return idMap.isEmpty();
	}

	/**
	 * A later item with the same id or key replaces the earlier one; a null array throws
	 * NullPointerException.
	 */
	synchronized void put(Item[] items) {
		for (int i = 0; i < items.length; i++) {
			Item item = items[i];
			idMap.put(new Integer(item.getItemId()), item);
			String key = getKey(item.getNameSpace(), item.getClassName(), item
					.getAttribName());
			nsaMap.put(key, item);
		}
	}

	synchronized Item[] values() {
		return idMap.values().toArray(new Item[idMap.size()]);
	}

	private String getKey(String namespace, String source, String attrib) {
		// (MySQL, Class, Attr) and (mysql, class, attr) share the key mysql.class.attr; null parts
		// become "null".
		return (namespace + "." + source + "." + attrib).toLowerCase();
	}

}
