/*
 * Tracks a server's host id as collected data. The constructor seeds it from the last value
 * already known for the local instance. It then schedules the same item with this object as
 * listener, so later collections overwrite the seed.
 */
package com.mysql.merlin.server.topology;

import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.inventory.dao.ServerEntry;

public class License implements DataCollectionListener {
    public static String Host_Id = "host_id";
    /**
     * Stays null until a value is found at construction or delivered by a collection.
     */
    String hostId;
    private ServerEntry server;

    public License(ServerEntry server) {
	this.server = server;
	init();
    }

    public void processCollect(DCScheduleEntry schedule, Datum datum) {
	// Each collected value replaces the current one unconditionally.
	hostId = datum.getStringValue();
    }

    private void checkSchedule() {
	server.schedule(server.getItem("os", "host", Host_Id), Merlin.REPLICATION, "local", this);
    }

    private void init() {
	Item item = server.getItem("os", "host", Host_Id);
	Datum data = server.getLastKnownCollectedValue(item, "local");
	if (data != null && data.getValue() != null) {
	    hostId = data.getValue().toString();
	}

	checkSchedule();
    }

    public ServerEntry getServer() {
	return server;
    }

    public String getHostId() {
	return hostId;
    }

    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append(this.getClass().getSimpleName());
	sb.append(" HostId: ").append(hostId);
	sb.append(" ServerEntry: ").append(server);
	return sb.toString();
    }
}
//end License
