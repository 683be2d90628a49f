/*
 * Holds a serializable snapshot of typed instances: an Inventory wraps an array of Type entries,
 * and each Type pairs a namespace and classname with an Instances holder of instance name strings.
 * The getters on Type and Instances return empty objects in place of null fields, so callers can
 * walk from type to instances to names without null checks. getTypes itself can still return null.
 */
package com.mysql.merlin.server.agent;

import java.io.Serializable;

public class Inventory implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private Type[] type;
    
    /**
     * Private no-argument constructor leaves the array null and can be reached only by reflection.
     */
    private Inventory() {}
    
    public Inventory(Type[] types) {
        this.type = types;
    }

    public Type[] getTypes() {
        return type;
    }

    public static class Type implements Serializable {

        private static final long serialVersionUID = 1L;
        
        private String namespace;
        private String classname;
        private Instances instances;

        private Type() {}

        public Type(String namespace, String classname, Instances instances) {
            this.namespace = namespace;
            this.classname = classname;
            this.instances = instances;
        }

        public String getClassname() {
            return classname;
        }

        public Instances getInstances() {
            // The empty fallback is built anew on each call and is not stored back into the field.
            return instances != null ? instances : new Instances();
        }

        public String getNamespace() {
            return namespace;
        }
    }

    public static class Instances implements Serializable {

        private static final long serialVersionUID = 1L;
        private String[] instance;

        private Instances() {}

        public Instances(String... instance) {
            this.instance = instance;
        }

        public String[] getInstances() {
            return instance != null ? instance : new String[0];
        }
    }

}
