/*
 * Describes one collected value for a monitor: an Item plus a variable name and an instance name,
 * tagged with the monitor id. Equality and hashing use the item, the variable name and the
 * instance name but not monitorId. As a result, the same collected variable attached to two
 * monitors compares equal.
 */
package com.mysql.merlin.server.monitors.dao;

import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.util.Equals;

import java.io.Serializable;

public class Collect implements Serializable {

    private static final long serialVersionUID= 1L;
    private int monitorId;
    private Item item;
    private String variableName;
    private String instanceName;

    
    private Collect() {
    }
    public Collect(int monitorId,Item item, String variableName, String instanceName) {
    	this.monitorId = monitorId;
        this.item= item;
        this.variableName= variableName;
        this.instanceName= instanceName;
    }

    public String getInstance() {
        return instanceName;
    }

    public void setInstance(String instanceName) {
        this.instanceName= instanceName;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item= item;
    }
    public int getMonitorId() {
		return monitorId;
	}
	public void setMonitorId(int monitorId) {
		this.monitorId = monitorId;
	}
	public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName= variableName;
    }

    /**
     * eval casts the other object to Collect and compares the three fields with equals. A null
     * item, variable name or instance name on this side therefore throws NullPointerException,
     * although hashCode tolerates those nulls.
     */
    private final transient Equals equals= new Equals(this) {
        @Override
        protected boolean eval(Object other) {
            Collect collect= (Collect)other;
            return item.equals(collect.getItem()) && variableName.equals(collect.getVariableName()) && instanceName.equals(collect.getInstance());
        }
    };

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash over the same fields as equals, in the order instance,
        // item, variable, and a null adds 0. For example, with all three fields null: 1*31=31,
        // 31*31=961, 961*31=29791.
        final int PRIME= 31;
        int result= 1;
        result= PRIME * result + ((instanceName == null) ? 0 : instanceName.hashCode());
        result= PRIME * result + ((item == null) ? 0 : item.hashCode());
        result= PRIME * result + ((variableName == null) ? 0 : variableName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equals.eq(obj);
    }
    public String toString() {
    	StringBuilder sb= new StringBuilder();
    	sb.append(getClass().getSimpleName());
    	sb.append(" monitorId:").append(monitorId);
    	sb.append(" item:").append(item);
    	sb.append(" variableName:").append(variableName);
    	sb.append(" instanceName:").append(instanceName);
    	return sb.toString();
    }
}
