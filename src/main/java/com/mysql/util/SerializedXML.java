package com.mysql.util;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@SuppressWarnings("unchecked")
public class SerializedXML {
	private static final Object[] EMPTY_ARRAY = new Object[] {};
	/** Copies parsed strings so they don't share the buffer of a big parent string. Set by tests. */
	static boolean COPY_STRINGS = false;
	/** Interns parsed strings. Set by tests. */
	static boolean INTERN_STRINGS = false;

	/**
	 * Only the children of the root element are read, so the root's name does not matter. A null
	 * string leaves obj unchanged. Any parse or reflection failure is rethrown as RuntimeException
	 * carrying the class and the whole input.
	 */
	public static void initXML(final Serializable obj, final String xml) {
		if (xml == null)
			return;
		StringReader strReader = null;
		try {
			strReader = new StringReader(xml);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no DOCTYPE, so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			Document doc = documentBuilder.parse(new InputSource(strReader));
			Node rootnode = doc.getDocumentElement();
			initXML(obj, rootnode);
		} catch ( Exception e ) {
			throw new RuntimeException("Could Not Parse: "+obj.getClass()+" "+xml, e);
		} finally {
			if ( strReader != null ) strReader.close();
		}
	}

	/**
	 * Generates an XML document holding the serialized objects passed in,
	 * one after another inside a <doc> element.
	 * 
	 * @param str - passed on to toXML
	 * @param list of Objects that implement Serializable
	 * @return and XML String
	 */
	public static String toXMLWithHeader(final Str str, final Serializable[] list) {
		return toXMLWithHeader(str, Arrays.asList(list));
	}

	public static String toXMLWithHeader(final Str str, final Serializable object) {
		return toXMLWithHeader(str, Collections.singletonList(object));
	}
	
	/**
	 * Each object adds only its field elements, with no enclosing element of its own, so the
	 * fields of consecutive objects follow one another inside <doc>.
	 */
	public static String toXMLWithHeader(final Str str, final List<Serializable> list) {
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>");
		sb.append("<doc>");
		for ( int i = 0; i < list.size(); i++) {
			Serializable ser = list.get(i);
			sb.append(toXML(str, ser)); // TODO: The nodeName should probably reflect the className.. 
		}
		sb.append("</doc>");
		return sb.toString();
	}

	/**
	 * Implements an XML serialization based on reflection.
	 * All fields except static, transient or final are serialized.
	 * Strings and characters are wrapped in CDATA sections.
	 * 
     * The recursively inspected fields can be arrays or other serializable beans.
	 * 
	 * @param str - passed on to XML.addCDATATag
	 * @param obj - is recursively inspected
	 * @return an String output
	 */
	public static String toXML(final Str str, final Serializable obj) {
		// Null yields "null", and a String or enum yields its text unwrapped. Anything else is
		// expanded field by field.
		if ( obj == null ||
			 obj instanceof String ||
			 obj instanceof Enum) {
			return String.valueOf(obj);
		}
		
		
		StringBuffer sb = new StringBuffer();
		// Only fields declared in the object's own class are written, not inherited ones. Output
		// order follows getDeclaredFields, whose order the reflection API does not promise; the
		// tests expect declaration order.
		Field[] fields = obj.getClass().getDeclaredFields();
		for ( int i = 0; i < fields.length; i ++) {
			Field field = fields[i];
			
			// skip any fields marked as static, final or transient
			if ( isStaticOrFinalOrTransient(field) ) 
				continue;
				
			Object memberObj;
			try {
				// Needed to read private fields.
				field.setAccessible(true);	
				memberObj = field.get(obj);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			
			String value = "";
			// A null member writes no element, so on reading it keeps whatever the no-argument
			// constructor set.
			if ( memberObj != null ) {
				String fieldName = field.getName(); 
				if ( memberObj.getClass().isArray() ) {
					// Each element becomes its own element named after the field. For example,
					// strings {"a","b"} gives two <strings> elements, and an empty array writes
					// nothing. A primitive array fails this cast.
					Object[] array = (Object[]) memberObj;
					for ( int j = 0; j < array.length; j++ ) {
						Object object = array[j];
						if (array instanceof String[]) {
							sb.append(XML.addCDATATag(str, fieldName, (String)object));
						} else {
							// A null element also fails this test and throws.
							if ( object instanceof Serializable == false ) {
								throw new RuntimeException(memberObj.getClass().getName()+" not Serializable.");
							}
							value = toXML(str,(Serializable)object);
							sb.append(XML.addTag(fieldName, value));
						}
					}
				} else if ( wrapInCData(memberObj) ) {
					sb.append(XML.addCDATATag(str,fieldName,memberObj.toString()));
				} else if (primative(memberObj)) {
					sb.append(XML.addTag(fieldName, memberObj.toString()));
				} else {
					if ( memberObj instanceof Serializable == false ) {
						throw new RuntimeException(memberObj.getClass().getName()+" not Serializable.");
					}
					value = toXML(str,(Serializable)memberObj);
					sb.append(XML.addTag(fieldName, value));
				}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Add any other cdata wrappers here as necessary.
	 */
	private static boolean wrapInCData(final Object obj) {
		return (obj instanceof String) || (obj instanceof Character);
	}
	
	/**
	 * Add any primitive values as necessary.
	 */
	private static boolean primative(final Object obj) {
		return (obj instanceof Number) ||
			   (obj instanceof Boolean);
	}

	/**
	 *  Returns true if field is has any of the following modifiers: TRANSIENT, STATIC, FINAL
	 *  
	 * @param field - is used for interrogation
	 * @return - true if one of the listed modifiers are contained
	 */
	private static boolean isStaticOrFinalOrTransient(final Field field) {
		int modifiers = field.getModifiers();
		return (Modifier.isTransient(modifiers) || 
		    	Modifier.isStatic(modifiers) ||
		    	Modifier.isFinal(modifiers));
	}
		
	/**
	 * Sets the field named by the node from the node's content.
	 * 
	 * @param target - is the "object" hierarchy to initialize
	 * @param node - is the XML element representing a field value
	 * @throws NoSuchFieldException
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	private static void setField(final Serializable target, final Node node) throws NoSuchFieldException, ClassNotFoundException, InstantiationException, IllegalArgumentException, InvocationTargetException, IllegalAccessException {
		// Whitespace between elements arrives here as a #text node and is skipped.
		if (isDataNode(node)) return;
		Class<? extends Serializable> targetClass = target.getClass();		
		Field field;
		try {
			field = targetClass.getDeclaredField(node.getNodeName());
		} catch (NoSuchFieldException e ) {
			throw new RuntimeException(targetClass.getName()+": "+e, e);
		}
		field.setAccessible(true);
		// Text and CDATA children are joined and trimmed, so "\n   <![CDATA[abc]]>\n" gives "abc".
		// Leading and trailing spaces inside a string value are lost too.
		String value = getNodeTextContent(node);
		Class<?> fieldType = field.getType();
		if (fieldType.equals(String.class) ) {
			value = getStringValue(value);
			field.set(target, value);
		} else if (fieldType.equals(int.class) || fieldType.equals(Integer.class)) {
			// A value that isn't a valid integer throws NumberFormatException.
			field.set(target, new Integer(value));
		} else if (fieldType.equals(long.class) || fieldType.equals(Long.class)) {
			field.set(target, new Long(value));
		} else if (fieldType.equals(float.class) || fieldType.equals(Float.class)) {
			field.set(target, new Float(value));
		} else if (fieldType.equals(double.class) || fieldType.equals(Double.class)) {
			field.set(target, new Double(value));
		} else if (fieldType.equals(short.class) || fieldType.equals(Short.class)) {
			field.set(target, new Short(value));
		} else if (fieldType.equals(byte.class) || fieldType.equals(Byte.class)) {
			field.set(target, new Byte(value));
		} else if (fieldType.equals(char.class) || fieldType.equals(Character.class)) {
			field.set(target, new Character(value.charAt(0)));
		} else if (fieldType.equals(boolean.class)) {
			// Only "true", in any case, gives true; "1" gives false.
			field.set(target, Boolean.valueOf(value));
		} else if ( fieldType.equals(String[].class) ) { // special-case
			// Each repeated element grows the array by one, copying what is already there. For
			// example, ["a"] plus <strings>b</strings> gives ["a","b"]. Values already set by the
			// constructor are kept in front.
			Object array = field.get(target);
			int count;
			Object value_array;
			if ( array == null ) {
				value_array = new String[1];
				count = 0;
			} else {
				int len = Array.getLength(array);
				value_array = new String[len+1]; // realloc
				System.arraycopy(array, 0, value_array, 0, len);
				count = len;
			}
			value = getStringValue(value);
			Array.set(value_array, count, value);
			field.set(target, value_array);
		} else if ( fieldType.isArray() ) {
			Class<?> componentType = fieldType.getComponentType();
			// The element is created empty, or looked up by name for an enum, and then filled from
			// the node's children.
			Object obj = newObject(componentType, value);
			initXML((Serializable)obj, node);
			Object array = field.get(target);
			if ( array == null ) {
				array =  Array.newInstance(componentType, 1);
				Array.set(array, 0, obj);
				field.set(target, array);
			} else {
				int len = Array.getLength(array);
				Object newArray = Array.newInstance(componentType, len+1);
				System.arraycopy(array, 0, newArray, 0, len);
				Array.set(newArray, len, obj); // realloc
				field.set(target, newArray);
			}
		} else {
			// For an enum type the trimmed text must be a constant name.
			Object obj = newObject(fieldType,value);
			initXML((Serializable)obj, node);
			field.set(target, obj);
		}
	}

	private static String getStringValue(String value) {
		if (COPY_STRINGS) {
			value = new String(value.toCharArray()); 
		}
		if (INTERN_STRINGS) {
			value = value.intern();
		}
		return value;
	}

	private static boolean isDataNode(Node node) {
		// DOM gives non-element nodes names such as "#text" and "#cdata-section", and element
		// names cannot start with '#'.
		return node.getNodeName().startsWith("#");
	}

	private static String getNodeTextContent(final Node node) {
		NodeList children = node.getChildNodes();
		StringBuffer textContent = new StringBuffer();
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			if ( isDataNode(childNode))
				textContent.append(childNode.getNodeValue());
		}
		return textContent.toString().trim();
	}
	
	/**
	 * Creates an instance of a Class: the named constant for enums,
	 * otherwise via the no-argument constructor.
	 * 
	 * @param cls -  is the type of the return object
	 * @param value - is the enum constant name
	 * @return an new instance of the provided class
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private static Object newObject(final Class<?> cls, String value) throws InstantiationException, IllegalAccessException, InvocationTargetException {
		// The value is used only here; for other classes the fields are filled afterwards from
		// child nodes.
		if ( cls.isEnum() ) {
			return Enum.valueOf((Class<? extends Enum>)cls, value);
		}
		
		Constructor<?>[] constructors = cls.getDeclaredConstructors();
		Constructor<?> construct = null;
		// The first no-argument constructor found is used. A non-static inner class has none,
		// since its constructors take the outer instance.
		for ( int i = 0; construct==null && i < constructors.length; i++) {
			Constructor<?> con = constructors[i];
			if ( con.getParameterTypes().length == 0) 
				construct = con;
		}
		
		if (construct == null) throw new RuntimeException(cls+" constructor not found.");
		
		// Lets private constructors be used, as TestXml's is.
		construct.setAccessible(true);
		return construct.newInstance(EMPTY_ARRAY);
	}
	
	/**
	 * Initializes a Serializable object from a native XML DOM.
	 * Makes a pass over the provided XML document and initializes all fields from 
	 * relevant nodes. The body content must represent the value 
	 * of a Serializable bean. A bean in the eyes of this api
	 * is a Serializable object that requires no arguments in 
	 * its default constructor. 
	 * 
	 * In the following example bar must be of type Serializable.
	 * 
	 * <foo>
	 *     <foo2>2</foo2>
	 *     <bar>
	 *         <![CDATA[Green]]>
	 *     </bar>
	 * </foo>
	 * 
	 * @param obj - is the object bean to be initialized
	 * @param node - is the native XML DOM
	 * @throws IllegalArgumentException
	 * @throws InstantiationException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 * @throws ClassNotFoundException
	 */
	private static void initXML(final Serializable obj, final Node node) throws NoSuchFieldException, ClassNotFoundException, InstantiationException, IllegalArgumentException, InvocationTargetException, IllegalAccessException {
		if (obj == null) throw new IllegalArgumentException("Serializable is null");
		NodeList nodes = node.getChildNodes();
		// Every child node is passed on; setField ignores the non-element ones.
		for ( int i = 0; i < nodes.getLength(); i++) {
			Node childNode = nodes.item(i);
			setField(obj, childNode);
		}
	}
	

}
