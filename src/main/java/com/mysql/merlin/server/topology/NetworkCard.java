/*
 * Tracks the IP and hardware address of one named network interface on an agent's server.
 * Construction only stores the agent and interface name. init then seeds both addresses from their
 * last known values and registers this object for both items. processCollect keeps them current
 * and tells the server when a usable IP arrives. Identity rests on agent and interface name only,
 * so a card stays equal across address changes.
 */
package com.mysql.merlin.server.topology;

import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.util.Equals;
import com.mysql.util.HashCode;

public class NetworkCard implements DataCollectionListener {
	public static String NAME = "name";
	public static String IPADDR = "address";
	public static String HWADDR = "hwaddr";
	private String instance;
	private String mac;
	private String ip;
	private final AgentEntry agent;
	/**
	 * instance is the interface name, used as the collection instance for both items; null is
	 * rejected.
	 */
	public NetworkCard(AgentEntry agent, String instance){
		this.agent = agent;
		this.instance = instance;
		if(instance == null)
			throw new IllegalArgumentException(instance);
	}
        public void init(ServerEntry server){
            if(server == null)
                return;
            Datum data = server.getLastKnownCollectedValue(server.getItem("os","net",IPADDR), instance);
            if(data != null)
            	ip = (String) data.getValue();
            data = server.getLastKnownCollectedValue(server.getItem("os","net",HWADDR), instance);
            if(data != null)
            	mac = (String) data.getValue();
            checkSchedule();
	}
	private void checkSchedule()
	{
		// Schedules on the agent's server, not on the one passed to init.
		ServerEntry server = agent.getServer();
		server.schedule(server.getItem("os","net",HWADDR), Merlin.REPLICATION, instance, this);
		server.schedule(server.getItem("os","net",IPADDR), Merlin.REPLICATION, instance, this);
	}

	public void processCollect(DCScheduleEntry schedule, Datum datum) {
		Item item = schedule.getItem();
		// Names match without regard to case; items other than these two are ignored.
		if(item.getAttribName().equalsIgnoreCase(HWADDR)) {
			mac = (String)datum.getValue();						
		} else if(item.getAttribName().equalsIgnoreCase(IPADDR)) {
			String newIp = (String)datum.getValue();
			ip = newIp;
			if (newIp != null && !newIp.equals("0.0.0.0")){
				agent.getServer().ipAddressUpdated();
			}
		}
	}

	public String getIpAddress() {
		return ip;
	}
	public String getMac() {
		return mac;
	}
	
	public String getName(){
		return instance;
	}
	
	public int hashCode() {
		return new HashCode(agent,getName()).hashCode();
	}
	public boolean equals(Object obj){
		return (new Equals(this){
			protected boolean eval(Object o)
			{
				NetworkCard that = (NetworkCard)o;
				return NetworkCard.this.agent.equals(that.agent) && NetworkCard.this.getName().equals(that.getName());
			}
		}).eq(obj);
	}	
    public String toString(){
    	StringBuilder sb = new StringBuilder();
    	sb.append(this.getClass().getSimpleName());
    	sb.append(" instance: ").append(instance);
		sb.append(" mac: ").append(mac);
		sb.append(" ip: ").append(ip);
		sb.append(" agent: ").append(agent);
    	return sb.toString();
    }
}
