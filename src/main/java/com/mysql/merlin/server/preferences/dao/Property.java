package com.mysql.merlin.server.preferences.dao;

import java.io.Serializable;

/**
 * A mutable name/value pair in which a null value means unset. PreferencesService replaces the
 * value in place with decrypted text.
 */
public class Property implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new Property object.
     * 
     * @param propName
     *            the name of the property
     * @param propValue
     *            the value of the property
     */
    public Property(String propName, String propValue) {
        this.name = propName;
        this.value = propValue;
    }

    private String name;
    private String value;

    /**
     * @return the name
     */
    public String getPropName() {
        return name;
    }

    /**
     * @param propName
     *            the name to set
     */
    public void setPropName(String propName) {
        this.name = propName;
    }

    /**
     * @return the value
     */
    public String getPropValue() {
        return value;
    }

    /**
     * @param propValue
     *            the value to set
     */
    public void setPropValue(String propValue) {
        this.value = propValue;
    }

}
