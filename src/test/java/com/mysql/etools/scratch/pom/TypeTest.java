/*
 * Abstract checks on how a Persistence creates and updates a Type, run by subclasses that supply
 * the persistence. Types are fetched with getType by namespace and name, changed with
 * ensureAttribute, then fetched again to confirm what was stored. A static helper compares two
 * types by namespace and name, ignoring case, and by their attribute arrays.
 */
package com.mysql.etools.scratch.pom;

import com.mysql.util.Equals;

public abstract class TypeTest extends PersistenceTestCase {

    public static boolean equals(Type t1, Type t2) {
        return t1.getNamespace().equalsIgnoreCase(t2.getNamespace()) &&
            t1.getName().equalsIgnoreCase(t2.getName()) &&
            Equals.arraysEqual(t1.getAttributes(), t2.getAttributes());
    }

    /**
     * Overloads the inherited assertEquals for Type, so assertEquals(type, type2) checks
     * namespace, name and attributes instead of object identity.
     */
    private void assertEquals(Type t1, Type t2) {
        assertTrue(equals(t1, t2));
    }
    
    public void testGetType() {
        String namespace = "scratch";
        String typeName = "example";

        // save a new Type
        Type type = persistence().getType(namespace, typeName);
        // getType on an unknown namespace and name creates the type, and the new type starts with
        // no attributes.
        assertEquals(namespace, type.getNamespace());
        assertEquals(typeName, type.getName());
        assertEquals(0, type.getAttributes().length);

        Type type2 = persistence().getType(namespace, typeName);
        assertEquals(type, type2);

        // invalid type throws

        try {
            // Integer is not one of the five mappable value types, so ensureAttribute throws. The
            // log is cleared so the expected failure is not left behind.
            type.ensureAttribute("integer", Integer.class);
            fail("should not be able to map a random type");
        }
        catch (RuntimeException e) {
            // expected!
            rc().log().clear();
        }

        //
        // verify types are properly mapped
        //
        type.ensureAttribute("string",  String.class);
        type.ensureAttribute("long",    Long.class);
        type.ensureAttribute("double",  Double.class);
        // Fetching the type again before checking shows the attributes were stored, not just held
        // on the old instance.
        type = persistence().getType(namespace, typeName);
        Attribute[] attrs = type.getAttributes();
        assertEquals(3, attrs.length);
        assertContains("string", String.class, attrs);
        assertContains("long", Long.class, attrs);
        assertContains("double", Double.class, attrs);
        
        // now map some counters
        type = persistence().getType(namespace, typeName);
        type.ensureAttribute("doubleCounter", DoubleCounter.class);
        type.ensureAttribute("longCounter",   LongCounter.class);
        type = persistence().getType(namespace, typeName);
        attrs = type.getAttributes();
        assertEquals(5, attrs.length);
        assertContains("string",        String.class,  attrs);
        assertContains("long",          Long.class,    attrs);
        assertContains("double",        Double.class, attrs);
        assertContains("doubleCounter", DoubleCounter.class, attrs);
        assertContains("longCounter",   LongCounter.class, attrs);

        //
        // now re-map them to be the wrong type
        //
        // (this just confuses things!!)
        //
        type.ensureAttribute("string",         Long.class);
        type.ensureAttribute("long",           Double.class);
        type.ensureAttribute("double",         DoubleCounter.class);
        type.ensureAttribute("doubleCounter",  LongCounter.class);
        type.ensureAttribute("longCounter",    String.class);
        type = persistence().getType(namespace, typeName);
        attrs = type.getAttributes();
        // Calling ensureAttribute on an existing name replaces its value type instead of adding an
        // attribute, so the count stays at 5 while every type changes.
        assertEquals(5, attrs.length);
        assertContains("string",        Long.class,       attrs);
        assertContains("long",          Double.class,     attrs);
        assertContains("double",        DoubleCounter.class,  attrs);
        assertContains("doubleCounter", LongCounter.class,   attrs);
        assertContains("longCounter",   String.class, attrs);
        
        // map a valid attr w/ a bad type
        try {
            // An unsupported class is rejected for an existing attribute as well as for a new one.
            type.ensureAttribute("string", Integer.class);
            fail("updating an existing attribute should not be able to use an unknown type");
        }
        catch (RuntimeException e) {
            // expected!
            rc().log().clear();
        }
    }

    public void testImportTypes() {
        // Each call fetches the type afresh, yet both attributes end up on one stored type, giving
        // a count of 2.
        persistence().getType("mysql", "server").ensureAttribute("version", String.class);
        persistence().getType("mysql", "server").ensureAttribute("name", String.class);

        Type type = persistence().getType("mysql", "server");
        assertEquals(2, type.getAttributes().length);
    }
}
