/*
 * Test listener that checks each saved value belongs to the expected instance (compared by id) and
 * has a timestamp, then appends it to the String, Long or Double list that matches its storage
 * type.
 */
package com.mysql.etools.scratch.pom;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

final class TestListener implements AttributeListener {
	List<String> strings = new ArrayList<String>();
	List<Long> longs = new ArrayList<Long>(); 
	List<Double> doubles = new ArrayList<Double>();
	final InventoryObject instance;
	
	TestListener(InventoryObject instance) {
		this.instance = instance;
	}
	
	private void assertSameInstance(InventoryObject i) {
		Assert.assertEquals(instance.getId(), i.getId());
	}
	
	public void saved(InventoryObject i, AttributeValue attributeValue) {
		assertSameInstance(i);
		Assert.assertNotNull(attributeValue.getTimeStamp());
		Object value = attributeValue.getValue();
		
		if (attributeValue.getStorageType() == String.class) {
			strings.add((String) value);
		} else if (attributeValue.getStorageType() == Long.class) {
			longs.add((Long) value);
		} else if (attributeValue.getStorageType() == Double.class) {
			doubles.add((Double) value);
		} else {
			// Any other storage type fails the test instead of being silently dropped.
			throw new RuntimeException(attributeValue.getStorageType() + "!?");
		}
	}
}
