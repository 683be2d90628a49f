/*
 * Carries an agent id, a notification id and a missed-heartbeat threshold, and toString turns them
 * into a readable alert message. Only the two ids have getters.
 */
package com.mysql.merlin.server.agent;

public class MissedHeartbeats {
    private int agentID;
    private int notificationID;
    private int threshold;

    public MissedHeartbeats(int agentID, int notificationID, int threshold) {
        this.agentID = agentID;
        this.notificationID = notificationID;
        this.threshold = threshold;
    }

    public int getAgentId() {
        return agentID;
    }

    public int getNotificationId() {
        return notificationID;
    }

    public String toString() {
        return "Agent with ID " + agentID + " missed " + threshold + " heartbeats. Please check it.";
    }
}
