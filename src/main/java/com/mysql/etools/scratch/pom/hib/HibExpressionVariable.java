/*
 * Names a variable used in expressions and links it to a HibAttribute and an instance name. It can
 * be built from either a Collect or a Variable. Both constructors take the item, variable name and
 * instance from their source and resolve the attribute through the persistence layer. The no-arg
 * constructor and the setters fill the fields directly.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.bo.ExpressionVariable;
import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.graph.Variable;
import com.mysql.merlin.server.monitors.dao.Collect;

/**
 * Interface to simple expression variables.
 * @see ExpressionVariable
 */
class HibExpressionVariable implements ExpressionVariable {
    
    private int id;
    /**
     * Typed as HibAttribute here, but getAttribute returns it as the Attribute interface.
     */
    private HibAttribute attribute;
    private String instanceName;
    private String name;
    
    HibExpressionVariable() { }//no-arg, for hibernate
    
    HibExpressionVariable(Collect collect, HibPersistence db) {
        this(collect.getItem(), collect.getVariableName(), collect.getInstance(), db);
    }//constructor
    
    HibExpressionVariable(Variable var, HibPersistence db) {
        this(var.getItem(), var.getName(), var.getInstance(), db);
    }//constructor
    
    private HibExpressionVariable(Item item, String name, String instance, HibPersistence db) {
        String ns = item.getNameSpace();
        String typeName = item.getClassName();
        // Finds the type by the item's namespace and class name, then the attribute by the item's
        // attribute name. The db handle is used only for this lookup and is not kept.
        HibType type = db.getType(ns, typeName);
        HibAttribute attr = type.getAttribute(item.getAttribName());
        this.attribute = attr;
        this.instanceName = instance;
        this.name = name;
    }//constructor
    
    int getId() { return id; }
    void setId(int id) { this.id = id; }
    
    void setAttribute(HibAttribute attribute) {
        this.attribute = attribute;
    }//setAttribute
    
    void setInstanceName(String instance) {
        this.instanceName = instance;
    }//setInstanceName
    
    void setName(String name) {
        this.name = name;
    }//setName
    
    public Attribute getAttribute() {
        return attribute;
    }//getAttribute
    
    public String getInstanceName() {
        return instanceName;
    }//getInstanceName
    
    public String getName() {
        return name;
    }//getName
    
}//HibExpressionVariable
