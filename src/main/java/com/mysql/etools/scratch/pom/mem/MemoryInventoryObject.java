/*
 * Keeps one inventory object in memory: its id, type, name, child objects, the history of
 * collected values for each attribute, collection schedules and change listeners. saveAttribute
 * checks that the attribute belongs to the object's type and marks it supported. It then prepends
 * the value to the String, Long or Double store chosen by storage type, and notifies listeners.
 * Readers get values newest first; counter attributes yield differences between consecutive stored
 * values instead. Each map is guarded by synchronizing on itself, and the children set by the
 * object's own monitor.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.AttributeListener;
import com.mysql.etools.scratch.pom.AttributeValue;
import com.mysql.etools.scratch.pom.DcSchedule;
import com.mysql.etools.scratch.pom.DoubleCounter;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.LongCounter;
import com.mysql.etools.scratch.pom.Type;
import com.mysql.merlin.ui.helper.Comparators;
import com.mysql.util.Interval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class MemoryInventoryObject implements InventoryObject {
	private final int id;
	private final MemoryType type;
	private final String name;
	/**
	 * Guarded by this object's monitor; adopt and both getChildren methods are synchronized.
	 */
	private final Set<InventoryObject> children = new HashSet<InventoryObject>();

	/**
	 * At most one schedule per attribute, created on first request by createCollectionSchedule.
	 */
	private final Map<Attribute, DcSchedule> dcSchedules = new HashMap<Attribute, DcSchedule>();
	/**
	 * Each list holds one attribute's values newest first, because save inserts at index 0.
	 */
	private final Map<Attribute, List<AttributeValue>> dcString = new HashMap<Attribute, List<AttributeValue>>();
	private final Map<Attribute, List<AttributeValue>> dcLong = new HashMap<Attribute,

	List<AttributeValue>>();
	private final Map<Attribute, List<AttributeValue>> dcDouble = new HashMap<Attribute,

	List<AttributeValue>>();

	private final Map<Attribute, Set<AttributeListener>> listeners = new HashMap<Attribute,

	Set<AttributeListener>>();

	/**
	 * Names compare case-insensitively, so marking "Uptime" supported makes "uptime" supported
	 * too.
	 */
	private final Set<String> supportedAttributes = new TreeSet<String>(Comparators.CASE_INSENSITIVE_COMPARATOR);

	MemoryInventoryObject(int id, MemoryType type, String name) {
		this.id = id;
		this.type = type;
		this.name = name;
	}

	public Type getType() {
		return this.type;
	}

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public synchronized InventoryObject adopt(InventoryObject obj) {
		this.children.add(obj);
		return obj;
	}

	public void setSupported(String name) {
		this.type.getAttribute(name);
		synchronized (this.supportedAttributes) {
			this.supportedAttributes.add(name);
		}
	}

	public boolean isSupported(String attributeName) {
		synchronized (this.supportedAttributes) {
			return this.supportedAttributes.contains(attributeName);
		}
	}

	public void saveAttribute(AttributeValue attributeValue) {
		// Membership uses Attribute equality, which MemoryAttribute bases on name and type.
		if (!Arrays.asList(this.type.getAttributes()).contains( attributeValue.getAttribute())) {
			throw new RuntimeException(
					"attribute type mismatch -- TODO: consolidate this logic in Attribute?");
		}
		synchronized (this.supportedAttributes) {
			// Saving a value also marks its attribute supported, so createCollectionSchedule
			// accepts it afterwards.
			this.supportedAttributes.add(attributeValue.getAttribute().getName());
		}
		Map<Attribute, List<AttributeValue>> store = getMapForValue(attributeValue);
		save(attributeValue, store);
		// Listeners run after the value is stored, so a listener that reads the attribute back
		// sees the new value.
		notifyListeners(attributeValue);
	}

	private void notifyListeners(AttributeValue attributeValue) {
		Set<AttributeListener> lset;
		synchronized (this.listeners) {
			lset = this.listeners.get(attributeValue
					.getAttribute());
			if (lset != null) {
				// A copy is taken under the lock so the listeners run outside it, and a listener
				// may register further listeners while the loop runs.
				lset = new HashSet<AttributeListener>(lset);
			}
		}
		if (lset != null) {
			for (AttributeListener listener : lset) {
				try {
					listener.saved( this, attributeValue);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Map<Attribute, List<AttributeValue>> getMapForValue(
			AttributeValue attributeValue) {
		Map<Attribute, List<AttributeValue>> store;
		// Storage type is compared by class identity; any other storage type throws.
		if (attributeValue.getStorageType() == String.class) {
			store = this.dcString;
		} else if (attributeValue.getStorageType() == Long.class) {
			store = this.dcLong;
		} else if (attributeValue.getStorageType() == Double.class) {
			store = this.dcDouble;
		} else {
			throw new RuntimeException(attributeValue.getStorageType() + "!?");
		}
		return store;
	}

	@SuppressWarnings("unchecked")
	private <T> void save(AttributeValue attributeValue,
			Map<Attribute, List<AttributeValue>> store) {
		synchronized (store) {
			List<AttributeValue> values = store
			.get( attributeValue.getAttribute());
			if (values == null) {
				values = new LinkedList<AttributeValue>();
				store.put(attributeValue.getAttribute(), values);
			}
			// Inserting at the head keeps the newest value first, and a LinkedList makes head
			// insertion cheap.
			values.add(0, attributeValue);
		} // store
	}

	public void saveAttribute(String attribute, Date time, String value) {
		Attribute attr = this.type.getAttribute( attribute);
		saveAttribute(new AttributeValue(attr, time, value));
	}

	public void saveAttribute(String attribute, Date time, long value) {
		Attribute attr = this.type.getAttribute( attribute);
		saveAttribute(new AttributeValue(attr, time, value));
	}

	public void saveAttribute(String attribute, Date time, double value) {
		Attribute attr = this.type.getAttribute( attribute);
		saveAttribute(new AttributeValue(attr, time, value));
	}

	public String getStringAttribute(String attribute) {
		List<String> value = getStringAttributes(attribute, 1);
		// Also throws for a counter attribute that has only one stored value, because no
		// difference can be formed from it.
		throwIfEmpty(attribute, value);
		return value.get(0);
	}

	private void throwIfEmpty(String attr, List<?> list) {
		if (list.isEmpty()) {
			throw new RuntimeException("no attribute '" + attr + "' stored");
		}
	}

	public List<String> getStringAttributes(String attribute, int count) {
		Attribute attr = this.type.getAttribute(attribute, String.class);
		return getValues(attr, count, this.dcString);
	}

	public long getLongAttribute(String attribute) {
		List<Long> l = getLongAttributes(attribute, 1);
		throwIfEmpty(attribute, l);
		return l.get(0);
	}

	public List<Long> getLongAttributes(String attribute, int count) {
		return getAttributes(attribute, count, this.dcLong,
		this.longSubtractor, Long.class, LongCounter.class);
	}

	public double getDoubleAttribute(String attribute) {
		List<Double> doubles = getDoubleAttributes(attribute, 1);
		throwIfEmpty(attribute, doubles);
		return doubles.get(0);
	}

	public List<Double> getDoubleAttributes(String attribute, int count) {
		return getAttributes(attribute, count, this.dcDouble,
		this.doubleSubtractor, Double.class, DoubleCounter.class);
	}

	public synchronized Collection<InventoryObject> getChildren() {
		return Collections.unmodifiableCollection(new ArrayList<InventoryObject>(this.children));
	}

	public synchronized Collection<InventoryObject> getChildren(Type childType) {
		Collection<InventoryObject> res = new LinkedList<InventoryObject>();
		for (InventoryObject obj : this.children) {
			if (childType.equals(obj.getType())) {
				res.add(obj);
			}
		}
		return Collections.unmodifiableCollection(res);
	}

	public InventoryObject getChild(Type t, String n) {
		Collection<InventoryObject> kids = getChildren(t);
		for (InventoryObject object : kids) {
			// Names match case-insensitively; when nothing matches, this throws instead of
			// returning null.
			if (n.equalsIgnoreCase(object.getName())) {
				return object;
			}
		}
		throw new RuntimeException("no such child with Type " + t
				+ " with name " + n);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> getValues(Attribute attr, int count,
			Map<Attribute, List<AttributeValue>> map) {
		List list;
		synchronized (map) {
			List<AttributeValue> values = map.get(attr);
			// Thrown when no value has ever been saved for the attribute; a list, once created, is
			// never empty.
			if (values == null) {
				throw new RuntimeException("attribute " + attr.getName()
						+ "not present");
			}
			// With 5 stored values and count 3, the newest 3 are returned; with 2 stored and count
			// 3, both are returned.
			int end = Math.min(values.size(), count);
			List<AttributeValue> subList = values.subList(0, end);
			List<T> rval = new ArrayList<T>();
			for (AttributeValue dcval : subList) {
				rval.add((T) dcval.getValue());
			}
			list = Collections.unmodifiableList(rval);
		} // map
		return list;
	}

	/**
	 * Lets getAttributes compute counter differences for Long and Double with one generic loop.
	 */
	private interface Subtractor<T extends Number> {
		T difference(T x, T y);

	}

	private final Subtractor<Long> longSubtractor = new Subtractor<Long>() {
		public Long difference(Long x, Long y) {
			return x - y;
		}
	};

	private final Subtractor<Double> doubleSubtractor = new Subtractor<Double>() {
		public Double difference(Double x, Double y) {
			return x - y;
		}
	};

	@SuppressWarnings("unchecked")
	private <T extends Number> List<T> getAttributes(String attribute,
			int count, Map<Attribute, List<AttributeValue>> map,
			Subtractor<T> sub, Class<?> clazz, Class<?> counterClass) {
		Attribute attr = this.type.getAttribute(attribute);
		// The value type is compared by identity against the plain class first, then the counter
		// class.
		if (attr.getValueType() == clazz) {
			return getValues(attr, count, map);
		} else if (attr.getValueType() == counterClass) {
			// counters yield the differences between consecutive stored values
			List<T> realValues = getValues(attr, count + 1, map);
			int resultSize = realValues.size() - 1;
			List<T> result = new ArrayList<T>(resultSize);
			for (int i = 0; i < resultSize; i++) {
				T delta = sub.difference(realValues.get(i), realValues
						.get(i + 1));
				result.add(delta);
			}
			return result;
		} else {
			throw new RuntimeException(attribute + " is not a "
					+ clazz.getName() + " or " + counterClass.getName()
					+ " type");
		}

	}

	@Override
	public String toString() {
		// For example, namespace ns, type Host and name db1 give "{ns}.{Host}.{db1}".
		return "{" + this.type.getNamespace() + "}.{" + this.type.getName()
		+ "}.{" + this.name + "}";
	}



	public DcSchedule createCollectionSchedule(String attr, Interval freq) {
		// The attribute must first be marked through setSupported or a saved value.
		if (!this.isSupported(attr)) {
			throw new RuntimeException("unsupported attribute " + attr
					+ " on instance " + this);
		}
		Attribute attribute = this.type.getAttribute(attr);
		DcSchedule schedule;
		synchronized (this.dcSchedules) {
			DcSchedule dcs = this.dcSchedules.get(attribute);
			// An existing schedule is returned unchanged, so the frequency passed in a later call
			// is ignored.
			if (dcs == null) {
				dcs = new MemoryDcSchedule(attribute, this, freq);
				this.dcSchedules.put(attribute, dcs);
			}
			schedule = dcs;
		} // sched
		return schedule;
	}


	public Collection<DcSchedule> getCollections() {
		// Returns the map's live values view, so later schedules appear in it.
		return this.dcSchedules.values();
	}

	public void addAttributeListener(Attribute attr, AttributeListener al) {
		synchronized (this.listeners) {
			Set<AttributeListener> set = this.listeners.get(attr);
			if (set == null) {
				set = new HashSet<AttributeListener>();
				this.listeners.put(attr, set);
			}
			// Set semantics: registering the same listener twice keeps a single entry, so it is
			// notified once per save.
			set.add(al);
		}
	}

	void dumpListeners(Attribute attr) {
		// Prints the attribute's listeners to standard output; nothing is printed when none are
		// registered.
		Set<AttributeListener> set = this.listeners.get(attr);
		if (set != null) {
			System.out.println(attr.getName() + " LISTENERS: ");
			for (AttributeListener listener : set) {
				System.out.println("    " + listener);
			}
		}
	}


}// memoryinventoryobject
