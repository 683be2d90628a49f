/*
 * Persistent inventory object that holds a type, a name, child objects and a per-object set of
 * supported attributes. Writing an attribute checks the value type declared by the type, ensures a
 * SupportedAttribute exists (creating and saving one if missing), and then hands the value to
 * db.dc. Reading goes through the same SupportedAttribute but requires it to exist already;
 * counter attributes read one extra raw value and return the deltas between neighbouring values.
 * Access to supportedAttributes is synchronized on that set, and the transient db is pushed down
 * to the children through setPersistence and setChildObjects.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.AttributeListener;
import com.mysql.etools.scratch.pom.AttributeValue;
import com.mysql.etools.scratch.pom.DcSchedule;
import com.mysql.etools.scratch.pom.DoubleCounter;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.LongCounter;
import com.mysql.etools.scratch.pom.Type;
import com.mysql.merlin.util.common.CollectionUtils;
import com.mysql.util.Interval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class HibInventoryObject implements InventoryObject {

	HibInventoryObject() {
		//for hibernate
	}

	HibInventoryObject(HibType type, String name, HibPersistence db) {
		this.type = type;
		this.name = name;
		this.db = db;
	}

	void setPersistence(HibPersistence persistence) {
		this.db = persistence;
		// Recurses through the children so the whole tree receives the persistence object.
		for (HibInventoryObject object : childObjects) {
			object.setPersistence(db);
		}
	}

	public HibInventoryObject adopt(InventoryObject obj) {
		// Converts obj to its stored form through db before linking it, then saves this object so
		// the new child link persists.
		HibInventoryObject hib = this.db.getInstance(obj);
		this.childObjects.add(hib);
		this.saveOrUpdate(this);
		return hib;
	}

	public Collection<InventoryObject> getChildren() {
		return CollectionUtils.unmodifiableSuperCollection(InventoryObject.class, this.childObjects);
	}

	public Collection<InventoryObject> getChildren(Type wanted) {
		Collection<InventoryObject> res = new LinkedList<InventoryObject>();
		for (Iterator iterator = this.childObjects.iterator(); iterator.hasNext();) {
			// wanted.equals is called, so wanted must not be null.
			InventoryObject obj = (HibInventoryObject) iterator.next();
			if (wanted.equals(obj.getType())) {
				res.add(obj);
			}
		}
		return Collections.unmodifiableCollection(res);
	}

	public InventoryObject getChild(Type childType, String childName) {
		Collection<InventoryObject> kids = getChildren(childType);
		for (InventoryObject object : kids) {
			// Names match ignoring case, and the first match in set order wins; no match throws
			// rather than returning null.
			if (childName.equalsIgnoreCase(object.getName())) {
				return object;
			}
		}
		// TODO: make it more obvious...
		throw new RuntimeException("no such child with Type " + childType + " with name " + childName);
	}

	void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public HibType getType() {
		return type;
	}

	void setType(HibType type) {
		this.type = type;
	}

	public void saveAttribute(AttributeValue attributeValue) {
		String attrName = attributeValue.getAttribute().getName();
		// Both the value type and the storage type are accepted, so an attribute declared as
		// either one passes the check.
		Class<?> storageType = attributeValue.getStorageType();
		Class<?> valueType = attributeValue.getValueType();
		SupportedAttribute sa = getSupportedAttribute(attrName, valueType, storageType);
		this.db.dc.saveAttribute(sa, attributeValue);
	}
	
	/*
	 * TODO: StringCounter - what does it mean?
	 * 
	 * (non-Javadoc)
	 * @see com.mysql.etools.scratch.pom.InventoryObject#saveAttribute(java.lang.String, java.util.Date, java.lang.String)
	 */
	
	public void saveAttribute(String attribute, Date time, String value) {
		// Strings accept only a String value type and have no counter form.
		SupportedAttribute sa = getSupportedAttribute(attribute, String.class);
		AttributeValue av = new AttributeValue(sa.getAttribute(), time, value);
		this.db.dc.saveAttribute(sa, av);
	}

	public void saveAttribute(String attribute, Date time, long value) {
		// A long may go to a plain Long attribute or to a LongCounter. The raw value is stored,
		// and deltas appear only on read.
		SupportedAttribute sa = getSupportedAttribute(attribute, Long.class, LongCounter.class);
		AttributeValue av = new AttributeValue(sa.getAttribute(), time, value);
		this.db.dc.saveAttribute(sa, av);
	}

	public void saveAttribute(String attribute, Date time, double value) {
		SupportedAttribute sa = getSupportedAttribute(attribute, Double.class, DoubleCounter.class);
		AttributeValue av = new AttributeValue(sa.getAttribute(), time, value);
		this.db.dc.saveAttribute(sa, av);
	}
	
	private SupportedAttribute ensureSupported(HibAttribute attr) {
		// The check and the creation happen under one lock, so concurrent callers cannot create
		// two entries for the same attribute. The nested locks in findSupportedAttribute and
		// setSupported are on the same set and are reentrant.
		synchronized (supportedAttributes) {
			SupportedAttribute sa = findSupportedAttribute(attr);
			if (sa == null) {
				sa = setSupported(attr, true);
			}
			return sa;
		}
	}

	private SupportedAttribute getSupportedAttribute(String attribute, Class<?>... valueTypes) {
		HibAttribute attr = this.type.getAttribute(attribute);
		Collection<Class<?>> attrTypes = Arrays.asList(valueTypes);
		// For example, saving a long to an attribute declared Double fails here, because Double is
		// not in (Long, LongCounter).
		if (!attrTypes.contains(attr.getValueType())) {
			throw new RuntimeException("attribute type mismatch -- TODO: consolidate this logic in Attribute?");
		}
		return ensureSupported(attr);
	}

	/**
	 * Unlike ensureSupported, this never creates an entry, so reading an attribute that was never
	 * written or marked supported throws.
	 */
	private SupportedAttribute getSupportedAttribute(HibAttribute attr) {
		SupportedAttribute sa = findSupportedAttribute(attr);
		if (sa == null) {
			throw new RuntimeException("unsupported attribute " + attr + " on instance " + this);
		}
		return sa;
	}

	private void throwIfEmpty(String attr, List<?> list) {
		if (list.isEmpty()) {
			throw new RuntimeException("no attribute '" + attr + "' stored");
		}
	}

	public String getStringAttribute(String attribute) {
		// Asks for only the latest value; an empty result throws instead of returning a default.
		List<String> value = getStringAttributes(attribute, 1);
		throwIfEmpty(attribute, value);
		return value.get(0);
	}

	public long getLongAttribute(String attribute) {
		List<Long> values = getLongAttributes(attribute, 1);
		// For a counter this single value is the delta of the two latest stored values, so a
		// counter with only one stored value throws here.
		throwIfEmpty(attribute, values);
		return values.get(0);
	}


	public double getDoubleAttribute(String attribute) {
		List<Double> doubles = getDoubleAttributes(attribute, 1);
		throwIfEmpty(attribute, doubles);
		return doubles.get(0);
	}
	
	/* TODO: put longGetter and doubleGetter together in a single instance of a class
	 * implementing two interfaces (Map.Entry style)
	 * 
	 * */
	private final GetValuesHelper<Long> longGetter = new GetValuesHelper<Long>() {
		// getAttributes passes element i as x and element i+1 as y.
		public Long difference(Long x, Long y) {
			return x - y;
		}
		
		public List<Long> getValues(HibAttribute attr, int count) {
			// Throws if the attribute has no SupportedAttribute on this object.
			SupportedAttribute sa = getSupportedAttribute(attr);
			return db.dc.getLongAttributes(sa, count);
		}
	};

	private final GetValuesHelper<Double> doubleGetter = new GetValuesHelper<Double>() {
		public Double difference(Double x, Double y) {
			return x - y;
		}

		public List<Double> getValues(HibAttribute attr, int count) {
			SupportedAttribute sa = getSupportedAttribute(attr);
			return db.dc.getDoubleAttributes(sa, count);
		}
	};
	
	public String toString() {
		// Gives {namespace}.{type}.{name}, which the error messages in this class use to identify
		// the instance.
		return "{" + this.type.getNamespace() + "}" + ".{" + this.type.getName() + "}"  + ".{" + this.name +"}";
	}

	/* TODO: unify collecting values into common procedures
	 */
	public List<String> getStringAttributes(String attribute, int count) {
		HibAttribute attr = this.type.getAttribute(attribute, String.class);
		return getStringValue(attr, count);
	}

	public List<Long> getLongAttributes(String attribute, int count) {
		return getAttributes(attribute, count, longGetter, Long.class, LongCounter.class);
	}

	public List<Double> getDoubleAttributes(String attribute, int count) {
		return getAttributes(attribute, count, doubleGetter, Double.class, DoubleCounter.class);
	}
	
	private <T extends Number> List<T> getAttributes(String attribute, int count,
			GetValuesHelper<T> gvh,
			Class<?> clazz, Class<?> counterClass) {
		HibAttribute attr = this.type.getAttribute(attribute);
		// Compares Class objects by identity; a plain-typed attribute returns its raw values
		// unchanged.
		if (attr.getValueType() == clazz) {
			return gvh.getValues(attr, count);
		} else if (attr.getValueType() == counterClass) {
			// count+1 raw values give count deltas: for count 3 with stored values [10,7,5,2] this
			// returns [3,2,3].
			List<T> realValues = gvh.getValues(attr, count+1);
			// counters yield one delta per pair of stored values; none when nothing is stored
			int resultSize = Math.max(0, realValues.size() - 1);
			List<T> result = new ArrayList<T>(resultSize);
			for(int i=0 ; i < resultSize; i++) {
				T delta = gvh.difference(realValues.get(i), realValues.get(i+1));
				result.add(delta);
			}
			return result;
		} else {
			// Reached when the declared type is neither one, for example a String attribute read
			// as long.
			throw new RuntimeException(attribute + " is not a " + clazz.getName() + " or " + counterClass.getName() + " type");
		}
	}

	private List<String> getStringValue(HibAttribute attr, int count) {
		SupportedAttribute sa = getSupportedAttribute(attr);
		return this.db.dc.getStringAttributes(sa, count);
	}

	Set<HibInventoryObject> getChildObjects() {
		return childObjects;
	}

	void setChildObjects(Set<HibInventoryObject> childObjects) {
		// Children receive whatever db this object holds at this moment; a later setPersistence
		// call pushes it again.
		this.childObjects = childObjects;
		for (HibInventoryObject object : childObjects) {
			object.setPersistence(db);
		}
	}

	private Set<HibInventoryObject> childObjects = new HashSet<HibInventoryObject>();

	public boolean isSupported(String attributeName) {
		// An attribute unknown to the type gives false here, rather than the exception
		// setSupported can raise.
		HibAttribute attribute = this.type.findAttribute(attributeName);
		// TODO: check that the search is case insensitive
		if (attribute == null) return false;
		synchronized (supportedAttributes) {
			SupportedAttribute hsa = findSupportedAttribute(attribute);
			boolean supported = false;			
			if (hsa != null) {
				// An entry that exists may still carry a false flag.
				supported = hsa.isSupported();
			}
			return supported;
		}
	}

	public void setSupported(String attributeName) {
		HibAttribute attribute = this.type.getAttribute(attributeName);
		setSupported(attribute, true);
	}

	private SupportedAttribute setSupported(HibAttribute attr, boolean supported) {
		synchronized (supportedAttributes) {
			// An existing entry is reused as it is, so the supported argument only affects newly
			// created entries. The entry is saved on every call.
			SupportedAttribute hsa = findSupportedAttribute(attr);
			if (hsa == null) {
				hsa = new SupportedAttribute(attr, supported, this);
			}
			supportedAttributes.add(hsa);
			saveOrUpdate(hsa);
			return hsa;
		}
	}

	private SupportedAttribute findSupportedAttribute(HibAttribute attribute) {
		synchronized (supportedAttributes) {
			for (SupportedAttribute hsa : supportedAttributes) {
				// Matches by attribute id rather than object identity, so a freshly loaded
				// HibAttribute still finds its stored entry.
				if (attribute.getId() != hsa.getAttribute().getId()) continue;
				return hsa;
			}
			return null;
		}
	}


	Set<SupportedAttribute> getSupportedAttributes() {
		return supportedAttributes;
	}

	void setSupportedAttributes(Set<SupportedAttribute> supportedAttributes) {
		this.supportedAttributes = supportedAttributes;
	}

	private Set<SupportedAttribute> supportedAttributes = new HashSet<SupportedAttribute>();

	public DcSchedule createCollectionSchedule(String attr, Interval freq) {
		HibAttribute ha = this.type.getAttribute(attr);
		SupportedAttribute sa = getSupportedAttribute(ha);
		if (sa == null) {
			throw new RuntimeException("unsupported attribute " + attr + " on instance " + this);
		}
		//TODO: assert no schedule on attribute with given name
		HibDcSchedule dcs = sa.getSchedule();
		// Keeps at most one schedule per supported attribute; a second call returns the existing
		// schedule and ignores the new freq.
		if (dcs == null) {
			dcs = new HibDcSchedule(sa, freq);
			sa.setSchedule(dcs);
			saveOrUpdate(dcs);
		}
		return dcs;
	}

	/**
	 * 
	 * @return all DcSchedules for a given InventoryObject instance
	 */
	public Collection<DcSchedule> getCollections() {
		Collection<DcSchedule> res = new LinkedList<DcSchedule>();
		// Copies the schedules into a new list while holding the lock, so the caller can iterate
		// the result without it.
		synchronized (this.supportedAttributes) {
			for (SupportedAttribute sa : this.supportedAttributes) {
				HibDcSchedule schedule = sa.getSchedule();
				if (schedule == null) continue;
				res.add(schedule);
			}
		}
		return res;
	}

	private void saveOrUpdate(Object obj) {
		this.db.saveOrUpdate(obj);
	}

	public void addAttributeListener(Attribute attr, AttributeListener al) {
		// Ensures the attribute is supported, creating an entry if needed, before registering the
		// listener with db.dc.
		SupportedAttribute sa = getSupportedAttribute(attr.getName(), attr.getValueType());
		this.db.dc.addListener(sa, al);
	}

	private HibType type;
	private String name;
	private int id;

	/**
	 * Lets getAttributes share the counter-delta logic between Long and Double.
	 */
	private interface GetValuesHelper<T extends Number> {
		List<T> getValues(HibAttribute attr, int count);
		T difference(T x, T y);
	}

	/**
	 * Not kept with the stored object; it is set by the constructor, by setPersistence, or by a
	 * parent's setChildObjects.
	 */
	private transient HibPersistence db;
}
