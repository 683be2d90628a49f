/*
 * Exercises SerializedXML by writing TestXml and StringArrayWrapper beans with toXML, reading the
 * text back into fresh instances with initXML, and comparing the two. toXML emits a run of sibling
 * field elements, so each read wraps it in one root element whose children map to fields. The
 * memory test flips the static COPY_STRINGS and INTERN_STRINGS flags and measures heap use after
 * each big deserialization.
 */
package com.mysql.util;

import com.mysql.merlin.TestUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import junit.framework.TestCase;

public class SerializedXMLTest extends TestCase {
	/**
	 * Used both as a heap-difference threshold and as a minimum XML length in makeBigXML.
	 */
	private static long MEM_TOLERANCE = 500;
	private Str str = new Str();
	private MemoryUtil memoryUtil = new MemoryUtil();
	/**
	 * Seeded from the clock, so the large strings differ on every run.
	 */
	private final Random random = new Random(System.currentTimeMillis());
	
	public void testSimpleToXML() {
		// The empty stuff array and the null child emit no tags. Static, final and transient
		// fields are skipped, so only foo, bar, baz and wiz appear, in declaration order.
		TestXml testXMLSerail = new TestXml(3, "xyz", 3.4f, true, new TestXml[0], null);
		String expected = "" +
			"<foo>3</foo>" +
			"<bar><![CDATA[xyz]]></bar>" +
			"<baz>3.4</baz>" +
			"<wiz>true</wiz>";
		String result = SerializedXML.toXML(str, testXMLSerail);
		assertEquals(expected, result);
		assertEquals(1,1);
		// toXML only reads fields, so the transient field still holds its initializer value.
		assertEquals(2, testXMLSerail.dontRecordMeEither);
	}
	
	public void testNestedToXML() {
		TestXml nested = new TestXml(1, "abc", 1.2f, false, null, null);
		TestXml child = new TestXml(5, "def", 3.14f, false, null, null);
		// child is declared before stuff, so its tag comes first. Each array element becomes its
		// own stuff tag.
		TestXml testXMLSerail = new TestXml(3, "xyz", 3.4f, true, new TestXml[] {nested}, child);
		String expected = "" +
			"<foo>3</foo>" +
			"<bar><![CDATA[xyz]]></bar>" +
			"<baz>3.4</baz>" +
			"<wiz>true</wiz>" +
			"<child>" +
				"<foo>5</foo>" +
				"<bar><![CDATA[def]]></bar>" +
				"<baz>3.14</baz>" +
				"<wiz>false</wiz>" +
			"</child>" +
			"<stuff>" +
				"<foo>1</foo>" +
				"<bar><![CDATA[abc]]></bar>" +
				"<baz>1.2</baz>" +
				"<wiz>false</wiz>" +
			"</stuff>";
		String result = SerializedXML.toXML(str, testXMLSerail);
		assertEquals(expected, result);
	}
	
	public void testSimpleEquals() throws Exception {
		TestXml nested = new TestXml(1, "abc", 1.2f, false, null, null);
		TestXml left = new TestXml(3, "xyz", 3.4f, true, new TestXml[] {nested}, null);
		Object right = new TestXml(3, "xyz", 3.4f, true, new TestXml[] {nested}, null);
		assertEquals(left, right);
	}
	
	public void testSimpleDeserialize() throws Exception {
		TestXml orig = new TestXml(1, "abc", 1.2f, false, null, null);
		String xml = SerializedXML.toXML(str,orig);
		TestXml built = new TestXml();
		// Without the root element the parser would find several top-level elements instead of one
		// document element.
		SerializedXML.initXML(built, "<root>" + xml + "</root>");
		assertEquals(orig,built);
	}

	public void testDeserialize() throws Exception {
		TestXml orig = new TestXml(1, "abc", 1.2f, false, null, null);
		String xml = "<?xml version=\"1.0\"?>" +
				"<root>" + SerializedXML.toXML(str,orig) + "</root>";
		TestXml built = new TestXml();
		SerializedXML.initXML(built, xml);
		assertEquals(orig,built);
	}
		
	public void testDeserializeNestedToXML() {
		TestXml nested1 = new TestXml(1, "abc", 1.2f, false, null, null);
		TestXml nested2 = new TestXml(2, "lbj", 5.0f, false, null, null);
		TestXml child = new TestXml(5, "def", 3.14f, false, null, null);
		// setField grows stuff by one per stuff tag: null gives length 1, then 1 gives 2, keeping
		// document order.
		TestXml orig = new TestXml(3, "xyz", 3.4f, true, new TestXml[] {nested1, nested2}, child);
		String xml = "<root>" + SerializedXML.toXML(str, orig) + "</root>";
		TestXml built = new TestXml();
		SerializedXML.initXML(built, xml);
		assertEquals(orig, built);
	}

	public void testDeserializeDeepNestedToXML() {
		TestXml nested2_1_1 = new TestXml(6, "klm", 6.6f, false, null, null);
		TestXml nested2_1 = new TestXml(4, "hij", 3.1f, true, null, nested2_1_1);
		
		TestXml nested1 = new TestXml(1, "abc", 1.2f, false, null, null);
		TestXml nested2 = new TestXml(2, "lbj", 5.0f, false, null, nested2_1);
		TestXml child = new TestXml(5, "def", 3.14f, false, null, null);
		TestXml orig = new TestXml(3, "xyz", 3.4f, true, new TestXml[] {nested1, nested2}, child);
		String xml = "<root>" + SerializedXML.toXML(str, orig) + "</root>";
		TestXml built = new TestXml();
		SerializedXML.initXML(built, xml);
		assertEquals(orig, built);
	}
		
	/**
	 * Whitespace text nodes under root start with "#" and are skipped. Inside each field the text
	 * and CDATA nodes are joined and trimmed, so "\n  1\n" parses as 1.
	 */
	public void testDeserializedWithWhitespace() {
		TestXml orig = new TestXml(1, "abc", 1.2f, false, null, null);
		String des = "<foo>\n" +
					"  1\n" +
					"</foo>\n" +
					"<bar>\n" +
					"   <![CDATA[abc]]>\n" +
					"</bar>\n" +
					"<baz>\n" +
					"   1.2\n" +
					"</baz>\n" +
					"<wiz>\n" +
					"   false\n" +
					"</wiz>\n";
		String xml = "<?xml version=\"1.0\"?>\n" +
					"<root>\n" + des + "</root>\n\n";
		TestXml built = new TestXml();
		SerializedXML.initXML(built, xml);
		assertEquals(orig,built);
	}

	/**
	 * Boolean.valueOf("1") is false, which matches orig's false wiz. Only "true" in any case
	 * yields true.
	 */
	public void testDeserializedDifferentBoolean() {
		TestXml orig = new TestXml(1, "abc", 1.2f, false, null, null);

		String des = "<foo>\n" +
					"  1\n" +
					"</foo>\n" +
					"<bar>\n" +
					"   <![CDATA[abc]]>\n" +
					"</bar>\n" +
					"<baz>\n" +
					"   1.2\n" +
					"</baz>\n" +
					"<wiz>\n" +
					"   1\n" +
					"</wiz>\n";
		String xml = "<?xml version=\"1.0\"?>\n" +
					"<root>\n" + des + "</root>\n\n";
		TestXml built = new TestXml();
		SerializedXML.initXML(built, xml);
		assertEquals(orig,built);
	}
	
	/**
	 * Each string becomes its own CDATA strings tag. The String[] branch appends one per tag to
	 * the empty array set by the default constructor: length 0 to 1 to 2.
	 */
	public void testStringArrayWrapper() {
		String[] strings = new String[] { "foo", "bar" };
		StringArrayWrapper expected = new StringArrayWrapper(strings);
		String xml = "<root>" + SerializedXML.toXML(str,expected) + "</root>";
		StringArrayWrapper result = new StringArrayWrapper();
		SerializedXML.initXML(result, xml);
		assertEquals(expected, result);
	}
	
	/**
	 * The name does not start with "test", so the JUnit 3 runner does not pick it up.
	 */
	public void x_testDeserializationMemoryUsage() {
		memoryUtil.runGC(4);
		boolean copy = false;
		boolean intern = false;
		String little = null;
		long memCheckPoint0 = 0;
		long memCheckPoint1 = 0;
		long memCheckPoint2 = 0;
		long memCheckPoint3 = 0;
		long memCheckPoint4 = 0;
		long memCheckPoint5 = 0;
		memoryUtil.runGC(4);
		memCheckPoint0 = memoryUtil.used();
		copy = false; intern = false;
		// little is held while memory is measured, so each checkpoint includes whatever that one
		// string keeps reachable.
		little = deserializeAndGetLittleString(copy, intern);
		memoryUtil.runGC(4);memCheckPoint1 = memoryUtil.used();
		assertEquals("little", little);
		
		// true, false.
		copy = true; intern = false;
		little = deserializeAndGetLittleString(copy, intern);
		memoryUtil.runGC(4);memCheckPoint2 = memoryUtil.used();
		assertEquals("little", little);
		
		// false, true.
		copy = false; intern = true;
		little = deserializeAndGetLittleString(copy, intern);
		memoryUtil.runGC(4);memCheckPoint3 = memoryUtil.used();
		assertEquals("little", little);
		
		// true, true.
		copy = true; intern = true;
		little = deserializeAndGetLittleString(copy, intern);
		memoryUtil.runGC(4);memCheckPoint4 = memoryUtil.used();
		assertEquals("little", little);
		
		TestUtil.assertDifferenceLessThan(MEM_TOLERANCE, memCheckPoint1, memCheckPoint2);
		TestUtil.assertDifferenceLessThan(MEM_TOLERANCE, memCheckPoint1, memCheckPoint3);
		TestUtil.assertDifferenceLessThan(MEM_TOLERANCE, memCheckPoint1, memCheckPoint4);

		// Dropping the last reference lets the final measurement be compared with the starting
		// checkpoint.
		little = null;
		memoryUtil.runGC(4);
		memCheckPoint5 = memoryUtil.used();
		TestUtil.assertDifferenceLessThan(MEM_TOLERANCE, memCheckPoint0, memCheckPoint5);
	}

	/**
	 * @param copy
	 * @param intern
	 * @return first string of the deserialized array (called 'little')
	 */
	private String deserializeAndGetLittleString(boolean copy, boolean intern) {
		// These flags are static and are not reset here, so they stay in force for later
		// deserializations in the same JVM.
		SerializedXML.COPY_STRINGS = copy;
		SerializedXML.INTERN_STRINGS = intern;
		StringArrayWrapper result = new StringArrayWrapper();
		SerializedXML.initXML(result, makeBigXML());
		// makeBigXML puts "little" first, and deserialization appends in document order, so index
		// 0 is "little".
		return result.get(0);
	}
	
	private String makeBigXML() {
		memoryUtil.runGC(1);
		long memCheckPointBefore = memoryUtil.used();
		List<String> strs = new ArrayList<String>();
		strs.add("little"); //put small string first
		// many large strings, so the XML string is big
		for ( int i = 0; i < 100; i++ ) { 
			StringBuilder builder = new StringBuilder();
			for ( int j = 0; j < 1000; j++ ) {
				// j+10 keeps the nextInt bound positive, including when j is 0.
				builder.append("["+i+","+random.nextInt(j+10)+"]");
			}
			String hugeString = builder.toString();
			strs.add(hugeString);
		}
		String[] strArray = strs.toArray(new String[strs.size()]);
		StringArrayWrapper saw = new StringArrayWrapper(strArray);
		String xml = "<root>" + SerializedXML.toXML(str,saw) + "</root>";
		assertTrue(""+xml.length(), xml.length() > MEM_TOLERANCE); // at least >MEM_TOLERANCE bytes
		assertTrue(""+xml.length(), xml.length() > 500000); // at least 500k characters
		memoryUtil.runGC(1);
		long memCheckPointAfter = memoryUtil.used();
		TestUtil.assertDifferenceGreaterThan(MEM_TOLERANCE, memCheckPointAfter, memCheckPointBefore); //show theres a difference
		return xml;
	}

	public static class StringArrayWrapper implements Serializable {
		private static final long serialVersionUID = 1L;
		private String[] strings;
		
		/**
		 * A final transient field is skipped by toXML, so no tag is written for it and
		 * deserialization never looks it up.
		 */
		private final transient Equals equals = new Equals(this) {
			@Override
			protected boolean eval(Object obj) {
				StringArrayWrapper other = (StringArrayWrapper)obj;
				// other is typed StringArrayWrapper, so this calls the typed overload rather than
				// equals(Object), which would come back here.
				return StringArrayWrapper.this.equals(other);
			}
		};
		
		/**
		 * construct invoked by XML
		 */
		public StringArrayWrapper() {
			// Starts with an empty array, so getSize works before any element is read.
			// Deserialization appends to this array.
			this(new String[0]);
		}
		
		public int getSize() {
			return strings.length;
		}
		
		public String get(int i) {
			return strings[i];
		}
		
		public StringArrayWrapper(String[] strings) {
			this.strings = strings;
		}

		public boolean equals(StringArrayWrapper other) {
			return Equals.arraysEqual(strings, other.strings);
		}
		
		@Override
		public boolean equals(Object obj) {
			return equals.eq(obj);
		}
		
		@Override
		public int hashCode() {
			return strings.length;
		}
		
		@Override
		public String toString() {
			// Every non-transient field goes through toXML, so toString is the same XML that the
			// tests compare.
			return SerializedXML.toXML(new Str(),this);
		}
	}
		
	public static class TestXml implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Being final, this is left out of the XML. A tag named after it would never be produced.
		 */
		private final int dontRecordMe = 1;
		private transient int dontRecordMeEither = 2;
		
		private int foo;
		private String bar;
		private float baz;
		private boolean wiz;
		private TestXml child;
		private TestXml[] stuff;

		private final transient Equals equals = new Equals(this) {
			@Override
			protected boolean eval(Object obj) {
				TestXml other = (TestXml)obj;
				return TestXml.this.equals(other);
			}
		};
		
		
		/**
		 * construct invoked by XML
		 */
		private TestXml() {
			
		}
		
		public TestXml(int foo, String bar, float baz, boolean wiz, 
		   		TestXml[] stuff , TestXml child) {
			this.foo = foo;
			this.bar = bar;
			this.baz = baz;
			this.wiz = wiz;
			this.stuff = stuff;
			this.child = child;
		}
		public String getBar() {
			return bar;
		}
		public float getBaz() {
			return baz;
		}
		public int getFoo() {
			return foo;
		}
		
		/**
		 * Array covariance lets TestXml[] be returned as Serializable[]. Callers see the same
		 * array.
		 */
		public Serializable[] getStuff() {
			return stuff;
		}
		public boolean isWiz() {
			return wiz;
		}

		public Serializable getChild() {
			return child;
		}
		
		public boolean equals(TestXml other) {
			if ( other == null ) return false;
			if ( foo != other.getFoo() ) return false;
			if ( ! bar.equals( other.getBar()) ) return false;
			if ( baz != other.getBaz()) return false;
			if ( wiz != other.isWiz()) return false;
			// Both null passes. getChild returns Serializable, so child.equals resolves to
			// equals(Object).
			if ( (child == null && other.getChild()!=null) ||
					(child != null && ! child.equals(other.getChild())) ) {
				return false;
			}
			if ( stuff == null) {
				if ( other.getStuff() != null ) return false;
			} else {
				if ( other.getStuff() == null) return false;
				if ( stuff.length != other.getStuff().length) return false;
				for ( int i = 0; i < stuff.length; i++ ) {
					// The argument is typed Serializable, so this also resolves to equals(Object)
					// and not the TestXml overload.
					if ( ! stuff[i].equals(other.getStuff()[i])) return false;
				}
			}
			return true;
		}
		
		@Override
		public boolean equals(Object obj) {
			return equals.eq(obj);
		}
		
		@Override
		public int hashCode() {
			// Equal objects share foo, so the hash stays consistent with equals.
			return foo;
		}
		
		@Override
		public String toString() {
			return SerializedXML.toXML(new Str(), this);
		}
		
	}	
}
