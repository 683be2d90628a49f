/*
 * Unchecked exception that carries only a message string.
 */
package com.mysql.merlin.server.agent;

public class AgentMonitoringException extends RuntimeException {
    
    private static final long serialVersionUID = 1L;
    
    public AgentMonitoringException(String msg) {
        super(msg);
    }

}
