/*
 * Reads each row's first two columns as a key and a value, returns them as an entry, and also
 * records them in the public insertion-ordered map that grows across rows.
 */
package com.mysql.util.jdbctemplate;

import com.mysql.util.MapEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps two columns to a Map
 * 
 */
public class MapMapper<K,V> implements RowToObjectMapper<MapEntry<K,V>> {
	public final Map<K,V> map = new LinkedHashMap<K,V>();
	
	public MapEntry<K,V> rowToObject(ResultSet rs) throws SQLException {
		MapEntry<K,V> mapEntry = 
			new MapEntry<K,V>((K)rs.getObject(1),(V)rs.getObject(2));
		// A repeated key replaces the earlier value but keeps its first position.
		map.put(mapEntry.getKey(), mapEntry.getValue());
		return mapEntry;
	}

}
