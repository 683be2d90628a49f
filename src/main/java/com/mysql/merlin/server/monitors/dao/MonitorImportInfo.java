/*
 * Carries the details of a monitor import, namely version, subscription, readme text, a monitor
 * count and a graph count, all set through the constructor.
 */
package com.mysql.merlin.server.monitors.dao;

import java.io.Serializable;

/**
 * Container for monitor version info, counts and subscription details.
 */
public class MonitorImportInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private String version;
    private String subscription;
    private String readme;
    private int count;
    private int graphs;
    
    public MonitorImportInfo(String version, String subscription, String readme, int count, int graphs) {
        this.version = version;
        this.subscription = subscription;
        this.readme = readme;
        this.count = count;
        this.graphs = graphs;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the graphs value passed to the constructor.
     */
    public int getGraphCount() {
        return graphs;
    }

    public String getReadme(){
        return this.readme;
    }

    public String getVersion() {
        return this.version;
    }
    
    public String getSubscription() {
        return this.subscription;
    }
    
    /**
     * Subscription is the only field that can change after construction.
     */
    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }
}
