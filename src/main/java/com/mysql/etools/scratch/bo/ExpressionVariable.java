package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.pom.Attribute;

/**
 * An instance-qualified name of an attribute
 */
public interface ExpressionVariable {

    /**
     * @return this variables original name
     */
    public String getName();

    /**
     * @return the name of the instance to be watched,
     *      this may be the name of an agent, server, or any other inventory instance
     */
    public String getInstanceName();

    /**
     * The attribute named by this variable, qualified by the instance from getInstanceName().
     */
    public Attribute getAttribute();

}
