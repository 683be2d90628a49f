/*
 * Keeps the latest replication-master status values of one server as string properties. The
 * constructor reads each attribute's last known local value, then registers this object for every
 * attribute so that processCollect keeps the map current. Two instances are equal when they
 * describe the same server and hold the same property values.
 */
package com.mysql.merlin.server.topology;

import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.util.Equals;

import java.util.Enumeration;
import java.util.Properties;

public class MasterStatus implements DataCollectionListener {

	public static String File = "File";
	public static String Position = "Position";
	public static String Binlog_Do_DB = "Binlog_Do_DB";
	public static String Binlog_Ignore_DB = "Binlog_Ignore_DB";
	
	/**
	 * Drives seeding, scheduling and print in one order, so adding a name here brings it into all
	 * three.
	 */
	public static final String[] attribs = new String[] {
		File,
		Position,
		Binlog_Do_DB,
		Binlog_Ignore_DB
	};
	
	/**
	 * Holds only attributes with a known value; a key is absent rather than null when none is
	 * known.
	 */
	private Properties props;
	ServerEntry server;
	
	public MasterStatus(ServerEntry server) {
		this.server = server;
		// Must exist before init runs, since init writes into it.
		props = new Properties();
		init();
	}
	
	public void processCollect(DCScheduleEntry schedule, Datum datum) {
		Item item = schedule.getItem();
		String value = datum.getStringValue();
		// A null value removes the entry, so the getters fall back to their defaults.
		if (value != null) {
			props.setProperty(item.getAttribName(), value);
		} else {
			props.remove(item.getAttribName());
		}
	}
	
	private void checkSchedule(){
		for(int i=0; i < MasterStatus.attribs.length; i++){
			server.schedule(server.getItem("mysql","server", MasterStatus.attribs[i]), Merlin.REPLICATION,"local",this);
		}
	}

    public void print() {
        for(int i=0; i < MasterStatus.attribs.length; i++){
            System.out.println(MasterStatus.attribs[i] +
                    " = " + props.getProperty(MasterStatus.attribs[i],""));
        }
    }

	private void init(){
		for(int i=0; i < MasterStatus.attribs.length; i++){
			Item item = server.getItem("mysql","server", MasterStatus.attribs[i]);
			Datum data = server.getLastKnownCollectedValue(item,"local");
			if(data != null && data.getValue() != null)
				props.setProperty(MasterStatus.attribs[i], data.getValue().toString());
		}
		
		checkSchedule();
	}

    public String getFile() {
        return props.getProperty(MasterStatus.File, "");
    }

    public Long getPosition() {
        // A missing position reads as 0; a stored value that is not a decimal long makes
        // Long.parseLong throw NumberFormatException.
        return Long.parseLong( props.getProperty(MasterStatus.Position, "0"));
    }

    public String getBinlogDoDB() {
       // Unlike getFile, returns null when nothing is known.
       return props.getProperty(MasterStatus.Binlog_Do_DB);
    }

    public String getBinlogIgnoreDB() {
        return props.getProperty(MasterStatus.Binlog_Ignore_DB);
    }

	ServerEntry getServer(){
		return server;
	}
    public int hashCode(){
    	// Uses the server alone, which agrees with equals because equal objects always share the
    	// server.
    	return server.hashCode();
    }
	public boolean equals(Object obj){
		return (new Equals(this){
			protected boolean eval(Object o)
			{
				MasterStatus that = (MasterStatus)o;
				if(!MasterStatus.this.getServer().equals(that.getServer()))
					return false;
				// Equal sizes plus a matching value for each of our keys means both maps hold the
				// same entries.
				if(MasterStatus.this.props.size() != that.props.size())
					return false;
				for(Enumeration<?> propNames = MasterStatus.this.props.propertyNames();propNames.hasMoreElements();)
				{
					Object propName = propNames.nextElement();
					Object ours = MasterStatus.this.props.get(propName);
					Object theirs = that.props.get(propName);
					if(!nullSafeEquals(ours, theirs))
						return false;
				}
				return true;
			}
		
		}).eq(obj);
	}
    public String toString(){
    	StringBuilder sb = new StringBuilder();
    	sb.append(this.getClass().getSimpleName());
    	sb.append(" Properties: ").append(props);
    	sb.append(" ServerEntry: ").append(server);
    	return sb.toString();
    }
}
//end MasterStatus
