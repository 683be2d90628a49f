/*
 * Background thread that asks AgentService once a minute to release sessions of agents that missed
 * their heartbeats, until stopMonitoring is called.
 */
package com.mysql.merlin.server.agent;

import com.mysql.util.jdbctemplate.SQLRuntimeException;

public class AgentMonitoringThread extends Thread {
    
    private static final int SLEEP_INTERVAL = 1000 * 60;
    
    private volatile boolean stopped = false;
    
    private AgentService agentService;
    
    public AgentMonitoringThread(AgentService agentService) {
        super("Agent Monitoring Thread");
        this.agentService = agentService;
    }
    
    @Override
    public void run() {
        while (!this.stopped) {
            try {
                this.agentService.processForMissedHeartbeats();
            } catch (SQLRuntimeException sqle) {
                this.agentService.rc.log("AgentTasks", sqle);
            }
            
            // sleep for a minute
            try {
                Thread.sleep(SLEEP_INTERVAL);
            } catch (InterruptedException ie) {
                // An interrupt from stopMonitoring is expected and not logged; the loop then sees
                // stopped and exits.
                if (!this.stopped) this.agentService.rc.log("AgentTasks", ie);
            }
        }
    }
    
    public void stopMonitoring() {
        // The flag is set before interrupting so the woken thread neither logs the interrupt nor
        // sleeps again.
        this.stopped = true;
        this.interrupt();
    }
    

}
