/*
 * Tests InventoryObject through the Persistence that persistence() returns: attributes are
 * registered on a Type, instances are fetched by name, and timestamped values are saved and read
 * back. Most tests fetch the object again from its Type after writing, so the checks run against a
 * fresh instance rather than the one written to. Plain attributes read back as the newest sample.
 * Counter attributes read back as the difference between the two newest samples. Other tests cover
 * per-object attribute support, listing every instance of a type, parent and child links made by
 * adopt, and listeners on single attributes.
 */
package com.mysql.etools.scratch.pom;

import com.mysql.util.DateUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Tests for {@link InventoryObject}.
 */
public abstract class InventoryObjectTest extends PersistenceTestCase {

	/**
	 * Passes when some element of objs has the same name ignoring case, an equal type by
	 * TypeTest.equals, and the same id. The loop does not stop at the first match. An empty
	 * collection leaves found false and fails the assertion.
	 */
	private void assertContains(final InventoryObject inv1, final
															Collection<InventoryObject> objs) {
		boolean found = false;
		for (InventoryObject inv2 : objs) {
			if (inv1.getName().equalsIgnoreCase(inv2.getName()) &&
				TypeTest.equals(inv1.getType(), inv2.getType()) &&
				inv1.getId() == inv2.getId())
				found = true;
		}
		assertTrue(found);
	}

	public void testGetInstance() {
		final String namespace = "scratch";
		final String typeName = "example";
		final String stringAttr = "string";
		final String longAttr = "long";
		final String doubleAttr = "double";
		final String doubleCounterAttr = "doubleCounter";
		final String longCounterAttr = "longCounter";
		InventoryObject obj;
		Date timestamp;
		// Creates an object with the same name under another namespace and type first. The rest of
		// the test works only with the scratch/example instance of that name.
		persistence().getType("ns2", "type2").getInstance("some.bogus.object");
		Type type = persistence().getType(namespace, typeName);
		type.ensureAttribute(stringAttr, String.class);
		type.ensureAttribute(longAttr, Long.class);
		type.ensureAttribute(doubleAttr, Double.class);
		type.ensureAttribute(doubleCounterAttr, DoubleCounter.class);
		type.ensureAttribute(longCounterAttr, LongCounter.class);
		obj = type.getInstance("some.bogus.object");
		// put on a basic set of measurements
		timestamp = DateUtil.toDateNotNull("2007-12-30T23:01:01.000Z");
		obj.saveAttribute(stringAttr, timestamp, "1st dc");
		obj.saveAttribute(longAttr, timestamp, 0L);
		obj.saveAttribute(doubleAttr, timestamp, 0.0);
		obj.saveAttribute(longCounterAttr, timestamp, 0L);
		obj.saveAttribute(doubleCounterAttr, timestamp, 0.0);
		// test it again, by pulling it from Persistence afresh.
		obj = type.getInstance("some.bogus.object");
		assertEquals("1st dc", obj.getStringAttribute(stringAttr));
		assertEquals(0L, obj.getLongAttribute(longAttr));
		assertEquals(0.0, obj.getDoubleAttribute(doubleAttr));
		// With a single sample there is no earlier value to subtract, so reading the counter must
		// throw a RuntimeException. Reaching fail means no exception was thrown.
		try {
			obj.getLongAttribute(longCounterAttr);
			fail("not enough info to get a delta");
		} catch (RuntimeException e) {
		}
		try {
			obj.getDoubleAttribute(doubleCounterAttr);
			fail("not enough info to get a delta");
		} catch (RuntimeException e) {
		}
		timestamp = DateUtil.toDateNotNull("2007-12-30T23:01:02.000Z");
		obj.saveAttribute(stringAttr, timestamp, "2nd dc");
		obj.saveAttribute(longAttr, timestamp, 1L);
		obj.saveAttribute(doubleAttr, timestamp, 1.0);
		obj.saveAttribute(longCounterAttr, timestamp, 1L);
		obj.saveAttribute(doubleCounterAttr, timestamp, 1.0);
		obj = type.getInstance("some.bogus.object");
		assertEquals("2nd dc", obj.getStringAttribute(stringAttr));
		assertEquals(1L, obj.getLongAttribute(longAttr));
		assertEquals(1.0, obj.getDoubleAttribute(doubleAttr));
		// The counters now hold samples 0 and 1, so each reads 1 - 0 = 1.
		assertEquals(1L, obj.getLongAttribute(longCounterAttr));
		assertEquals(1.0, obj.getDoubleAttribute(doubleCounterAttr));
		timestamp = DateUtil.toDateNotNull("2007-12-30T23:01:03.000Z");
		obj.saveAttribute(stringAttr, timestamp, "3rd dc");
		obj.saveAttribute(longAttr, timestamp, 2L);
		obj.saveAttribute(doubleAttr, timestamp, 2.0);
		obj.saveAttribute(longCounterAttr, timestamp, 3L);
		obj.saveAttribute(doubleCounterAttr, timestamp, 3.0);
		obj = type.getInstance("some.bogus.object");
		assertEquals("3rd dc", obj.getStringAttribute(stringAttr));
		assertEquals(2L, obj.getLongAttribute(longAttr));
		assertEquals(2.0, obj.getDoubleAttribute(doubleAttr));
		// The counter samples are 0, 1 and 3, so the reads give 3 - 1 = 2, not the stored 3. Plain
		// attributes give their newest value, 2.
		assertEquals(2L, obj.getLongAttribute(longCounterAttr));
		assertEquals(2.0, obj.getDoubleAttribute(doubleCounterAttr));
		// history, newest first
		List<String> strings = obj.getStringAttributes(stringAttr, 3);
		// Three saves were made at three distinct timestamps, so asking for three values returns
		// all of them, with index 0 the newest.
		assertEquals(3, strings.size());
		assertEquals("1st dc", strings.get(2));
		assertEquals("2nd dc", strings.get(1));
		assertEquals("3rd dc", strings.get(0));
		List<Long> longs = obj.getLongAttributes(longAttr, 3);
		assertEquals(3, longs.size());
		assertEquals(0L, longs.get(2).longValue());
		assertEquals(1L, longs.get(1).longValue());
		assertEquals(2L, longs.get(0).longValue());
		List<Double> doubles = obj.getDoubleAttributes(doubleAttr, 3);
		assertEquals(3, doubles.size());
		assertEquals(0.0, doubles.get(2));
		assertEquals(1.0, doubles.get(1));
		assertEquals(2.0, doubles.get(0));
		// counters yield one value fewer, since each delta needs a predecessor
		List<Long> longCounter = obj.getLongAttributes(longCounterAttr, 3);
		// Samples 0, 1 and 3 give two deltas: index 0 is 3 - 1 = 2 and index 1 is 1 - 0 = 1.
		assertEquals(2, longCounter.size());
		assertEquals(1L, longCounter.get(1).longValue());
		assertEquals(2L, longCounter.get(0).longValue());
		List<Double> doubleCounter = obj.getDoubleAttributes(doubleCounterAttr,
			3);
		assertEquals(2, doubleCounter.size());
		assertEquals(1.0, doubleCounter.get(1));
		assertEquals(2.0, doubleCounter.get(0));
	}

	/**
	 * Writes the same five kinds of value as testGetInstance, but through AttributeValue objects
	 * built from type.getAttribute. It asserts nothing, so it passes as long as no save throws.
	 */
	public void testSaveAttribute() {
		final String namespace = "scratch";
		final String typeName = "example";
		final String stringAttr = "string";
		final String longAttr = "long";
		final String doubleAttr = "double";
		final String doubleCounterAttr = "doubleCounter";
		final String longCounterAttr = "longCounter";
		InventoryObject obj;
		Date timestamp;
		persistence().getType("ns2", "type2").getInstance("some.bogus.object");
		Type type = persistence().getType(namespace, typeName);
		type.ensureAttribute(stringAttr, String.class);
		type.ensureAttribute(longAttr, Long.class);
		type.ensureAttribute(doubleAttr, Double.class);
		type.ensureAttribute(doubleCounterAttr, DoubleCounter.class);
		type.ensureAttribute(longCounterAttr, LongCounter.class);
		obj = type.getInstance("some.bogus.object");
		timestamp = DateUtil.toDateNotNull("2007-12-30T23:01:01.000Z");
		obj.saveAttribute(new AttributeValue(type.getAttribute(stringAttr),
			timestamp, "1st dc"));
		obj.saveAttribute(new AttributeValue(type.getAttribute(longAttr),
			timestamp, 0L));
		obj.saveAttribute(new AttributeValue(type.getAttribute(doubleAttr),
			timestamp, 0.0));
		obj.saveAttribute(new AttributeValue(type.getAttribute
			(longCounterAttr), timestamp, 0L));
		obj.saveAttribute(new AttributeValue(type.getAttribute
			(doubleCounterAttr), timestamp, 0.0));
	}

	public void testSupportedAttributes() {
		final String namespace = "scratch";
		final String typeName = "example";
		final String stringAttr = "string";
		final String longAttr = "long";
		final String doubleAttr = "double";
		final String name1 = "object 1";
		final String name2 = "object 2";
		final Type type = persistence().getType(namespace, typeName);
		InventoryObject obj1, obj2;
		type.ensureAttribute(stringAttr, String.class);
		type.ensureAttribute(longAttr, Long.class);
		// doubleAttr is registered here as a DoubleCounter. It is never marked supported directly;
		// the test only uses it at the end, to show that a save turns support on.
		type.ensureAttribute(doubleAttr, DoubleCounter.class);
		obj1 = type.getInstance(name1);
		obj2 = type.getInstance(name2);
		// nothing is supported yet
		assertFalse(obj1.isSupported(stringAttr));
		assertFalse(obj1.isSupported(longAttr));
		assertFalse(obj2.isSupported(stringAttr));
		assertFalse(obj2.isSupported(longAttr));
		try {
			obj1.setSupported("no such attr");
			fail("should not support an unknown attr");
		} catch (RuntimeException e) {
			// this one is ok
		}
		// The NullPointerException catch has to come before the RuntimeException catch.
		// NullPointerException is a subclass, so the reverse order would not compile. An NPE fails
		// the test, and any other RuntimeException passes.
		try {
			obj1.getStringAttribute(stringAttr);
			fail("should not be able to get an unsupported attribute");
		} catch (NullPointerException npe) {
			fail("should not NPE");
		} catch (RuntimeException e) {
			// this one is ok
		}
		// set up intentionally different sets
		obj1.setSupported(stringAttr);
		obj2.setSupported(longAttr);
		// Fetching both objects again checks that each support flag was kept for its own object
		// and did not leak to the other instance of the same type.
		obj1 = type.getInstance(name1);
		obj2 = type.getInstance(name2);
		assertTrue(obj1.isSupported(stringAttr));
		assertFalse(obj1.isSupported(longAttr));
		assertFalse(obj2.isSupported(stringAttr));
		assertTrue(obj2.isSupported(longAttr));
		// swap it
		obj1.setSupported(longAttr);
		obj2.setSupported(stringAttr);
		obj1 = type.getInstance(name1);
		obj2 = type.getInstance(name2);
		// test the swap
		assertTrue(obj1.isSupported(stringAttr));
		// setSupported only adds to the set: the flags set earlier stay on, so after the second
		// round each object supports both attributes.
		assertTrue(obj1.isSupported(longAttr));
		assertTrue(obj2.isSupported(stringAttr));
		assertTrue(obj2.isSupported(longAttr));
		// lookup ignores case
		assertTrue(obj1.isSupported(stringAttr.toLowerCase()));
		assertTrue(obj1.isSupported(stringAttr.toUpperCase()));
		// fail a lookup
		assertFalse(obj1.isSupported(doubleAttr));
		// saving a value implies support
		obj1.saveAttribute(doubleAttr, new Date(), 0.0);
		// doubleAttr was unsupported just above; the single save is what makes isSupported return
		// true.
		assertTrue(obj1.isSupported(doubleAttr));
	}

	public void testGetInstances() {
		final String attr = "foo";
		// Every instance made here has the name agent0 to agent9 under mysql/agent, with one value
		// saved at the same timestamp.
		Type type = persistence().getType("mysql", "agent");
		type.ensureAttribute(attr, Long.class);
		final Date timestamp =
			DateUtil.toDateNotNull("2007-12-30T23:01:01.000Z");
		final int instanceCount = 10;
		// set up instances and one attribute for each
		for (int i = 0; i < instanceCount; i++) {
			final InventoryObject obj = type.getInstance("agent" + i);
			obj.saveAttribute(attr, timestamp, i);
		}
		// Fetching the type again before getInstances means the count comes from a fresh Type
		// object rather than the one used to create the instances.
		type = persistence().getType("mysql", "agent");
		Collection<InventoryObject> instances = type.getInstances();
		// Exactly ten instances are expected, so any other agent-type object left from other tests
		// would fail this check.
		assertEquals(instanceCount, instances.size());
		for (int i = 0; i < instanceCount; i++)
			assertContains(type.getInstance("agent" + i), instances);
		// Each listed instance must be able to read its long attribute without throwing, which
		// shows the saved value is reachable through getInstances as well as getInstance.
		for (InventoryObject instance : instances) {
			instance.getLongAttribute(attr);
		}
	}

	/**
	 * The second call fetches the same names, which now exist, and adopts them again. The exact
	 * child counts of 2 below would fail if adopting again added duplicate children.
	 */
	public void testChildObjects() {
		doTestChildObject();
		// a second run must find the existing hierarchy intact
		doTestChildObject();
	}

	/**
	 * Child names are the parent's name plus a dot and a suffix, for example localhost.mysql and
	 * then localhost.mysql.users. The fetches after adopt depend on building the same strings.
	 */
	private void doTestChildObject() {
		final Type serverType = persistence().getType("mysql", "server");
		serverType.ensureAttribute("version", String.class);
		serverType.ensureAttribute("displayName", String.class);
		final Type dbType = persistence().getType("mysql", "database");
		dbType.ensureAttribute("name", String.class);
		final Type tableType = persistence().getType("mysql", "table");
		tableType.ensureAttribute("name", String.class);
		tableType.ensureAttribute("rows", Long.class);
		InventoryObject server = serverType.getInstance("localhost");
		InventoryObject mysqlDb = dbType.getInstance(server.getName() + ".mysql");
		InventoryObject testDb = dbType.getInstance(server.getName() + ".test");
		InventoryObject usersTable = tableType.getInstance(mysqlDb.getName() + ".users");
		InventoryObject isTable = tableType.getInstance(mysqlDb.getName() + ".information_schema");
		InventoryObject t1Table = tableType.getInstance(testDb.getName() + ".t1Table");
		InventoryObject t2Table = tableType.getInstance(testDb.getName() + ".t2Table");
		// adopt returns an InventoryObject, and the test keeps using that returned object as the
		// parent for the next level.
		mysqlDb = server.adopt(mysqlDb);
		testDb = server.adopt(testDb);
		usersTable = mysqlDb.adopt(usersTable);
		isTable = mysqlDb.adopt(isTable);
		t1Table = testDb.adopt(t1Table);
		t2Table = testDb.adopt(t2Table);
		// fetch everything afresh before checking the hierarchy
		server = serverType.getInstance("localhost");
		mysqlDb = dbType.getInstance(server.getName() + ".mysql");
		testDb = dbType.getInstance(server.getName() + ".test");
		usersTable = tableType.getInstance(mysqlDb.getName() + ".users");
		isTable = tableType.getInstance(mysqlDb.getName() + ".information_schema");
		t1Table = tableType.getInstance(testDb.getName() + ".t1Table");
		t2Table = tableType.getInstance(testDb.getName() + ".t2Table");
		Collection<InventoryObject> dbs =
			server.getChildren();
		assertEquals(2, dbs.size());
		assertContains(mysqlDb, dbs);
		assertContains(testDb, dbs);
		// Each database must be one of the two expected names, compared with case-sensitive
		// equals; each must have exactly its own two tables.
		for (InventoryObject db : dbs) {
			Collection<InventoryObject> tables = db.getChildren();
			if (db.getName().equals(mysqlDb.getName())) {
				assertEquals(2, tables.size());
				assertContains(usersTable, tables);
				assertContains(isTable, tables);
			} else if (db.getName().equals(testDb.getName())) {
				assertEquals(2, tables.size());
				assertContains(t1Table, tables);
				assertContains(t2Table, tables);
			} else {
				fail("unexpected db?");
			}
		}
		// children filtered by type
		Collection<InventoryObject> kids =
			server.getChildren(tableType);
		assertTrue(kids.isEmpty());
		kids = server.getChildren(dbType);
		assertEquals(2, kids.size());
		assertContains(mysqlDb, kids);
		assertContains(testDb, kids);
	}

	public void testAttributeListener() {
		final String namespace = "scratch";
		final String typeName = "example";
		final String stringAttr = "string";
		final String longAttr = "long";
		final String doubleAttr = "double";
		final String doubleCounterAttr = "doubleCounter";
		final String longCounterAttr = "longCounter";
		Type type = persistence().getType(namespace, typeName);
		type.ensureAttribute(stringAttr, String.class);
		type.ensureAttribute(longAttr, Long.class);
		type.ensureAttribute(doubleAttr, Double.class);
		type.ensureAttribute(doubleCounterAttr, DoubleCounter.class);
		type.ensureAttribute(longCounterAttr, LongCounter.class);
		InventoryObject obj = type.getInstance("some.bogus.object");
		Date timestamp = DateUtil.toDateNotNull("2007-12-30T23:01:01.000Z");
		// tl1 listens to the long and double attributes, and tl2 to the string and long
		// attributes, so the long attribute has two listeners.
		TestListener tl1 = new TestListener(obj);
		obj.addAttributeListener(type.getAttribute(longAttr), tl1);
		obj.addAttributeListener(type.getAttribute(doubleAttr), tl1);
		TestListener tl2 = new TestListener(obj);
		obj.addAttributeListener(type.getAttribute(stringAttr), tl2);
		obj.addAttributeListener(type.getAttribute(longAttr), tl2);
		// listeners must still fire on a freshly fetched object
		obj = type.getInstance("some.bogus.object");
		obj.saveAttribute(stringAttr, timestamp, "1st dc");
		obj.saveAttribute(longAttr, timestamp, 0L);
		obj.saveAttribute(doubleAttr, timestamp, 0.0);
		obj.saveAttribute(longCounterAttr, timestamp, 0L);
		obj.saveAttribute(doubleCounterAttr, timestamp, 0.0);
		// The expected counts match the registrations: tl1 sees one long and one double, and tl2
		// one string and one long. The two counter saves add nothing to either listener's lists.
		assertEquals(0, tl1.strings.size());
		assertEquals(1, tl1.longs.size());
		assertEquals(1, tl1.doubles.size());
		assertEquals(1, tl2.strings.size());
		assertEquals(1, tl2.longs.size());
		assertEquals(0, tl2.doubles.size());
	}
}
