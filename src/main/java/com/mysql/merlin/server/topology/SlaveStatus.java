/*
 * Mirrors one server's replication-replica status as string properties, one per name in attribs.
 * The constructor seeds the map from the last known local values and then registers this object
 * for every attribute. processCollect keeps the map current and tells the server whenever the
 * master's host, IP and port are all known. Getters turn the strings into typed values, with
 * defaults for missing entries. Equality depends on the server and the full property map.
 */
package com.mysql.merlin.server.topology;

import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.util.Equals;

import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Properties;

public class SlaveStatus implements DataCollectionListener {
	public static String Slave_IO_State = "Slave_IO_State";
	public static String Master_Host = "Master_Host";
	/**
	 * Keys are matched case-sensitively in props, so lookups must use this constant rather than a
	 * spelled-out name.
	 */
	public static String Master_IP = "Master_ip";
	public static String Master_User = "Master_User";
	public static String Master_Port = "Master_Port";
	public static String Connect_Retry = "Connect_Retry";
	public static String Master_Log_File = "Master_Log_File";
	public static String Read_Master_Log_Pos = "Read_Master_Log_Pos";
	public static String Relay_Log_File = "Relay_Log_File";
	public static String Relay_Log_Pos = "Relay_Log_Pos";
	public static String Relay_Master_Log_File = "Relay_Master_Log_File";
	public static String Slave_IO_Running = "Slave_IO_Running";
	public static String Slave_SQL_Running = "Slave_SQL_Running";
	public static String Replicate_Do_DB = "Replicate_Do_DB";
	public static String Replicate_Ignore_DB = "Replicate_Ignore_DB";
	public static String Replicate_Do_Table = "Replicate_Do_Table";
	public static String Replicate_Ignore_Table = "Replicate_Ignore_Table";
	public static String Replicate_Wild_Do_Table = "Replicate_Wild_Do_Table";
	public static String Replicate_Wild_Ignore_Table = "Replicate_Wild_Ignore_Table";
	public static String Last_Errno = "Last_Errno";
	public static String Last_Error = "Last_Error";
	public static String Skip_Counter = "Skip_Counter";
	public static String Exec_Master_Log_Pos = "Exec_Master_Log_Pos";
	public static String Relay_Log_Space = "Relay_Log_Space";
	public static String Until_Condition = "Until_Condition";
	public static String Until_Log_File = "Until_Log_File";
	public static String Until_Log_Pos = "Until_Log_Pos";
	public static String Master_SSL_Allowed = "Master_SSL_Allowed";
	public static String Master_SSL_CA_File = "Master_SSL_CA_File";
	public static String Master_SSL_CA_Path = "Master_SSL_CA_Path";
	public static String Master_SSL_Cert = "Master_SSL_Cert";
	public static String Master_SSL_Cipher = "Master_SSL_Cipher";
	public static String Master_SSL_Key = "Master_SSL_Key";
	public static String Seconds_Behind_Master = "Seconds_Behind_Master";
	
	/**
	 * Sets the order of seeding, scheduling and print; a name absent here is never collected or
	 * printed.
	 */
	public static final String[] attribs = new String[] {
		Slave_IO_State,
		Master_Host,
		Master_IP,
		Master_User,
		Master_Port,
		Connect_Retry,
		Master_Log_File,
		Read_Master_Log_Pos,
		Relay_Log_File,
		Relay_Log_Pos,
		Relay_Master_Log_File,
		Slave_IO_Running,
		Slave_SQL_Running,
		Replicate_Do_DB,
		Replicate_Ignore_DB,
		Replicate_Do_Table,
		Replicate_Ignore_Table,
		Replicate_Wild_Do_Table,
		Replicate_Wild_Ignore_Table,
		Last_Errno,
		Last_Error,
		Skip_Counter,
		Exec_Master_Log_Pos,
		Relay_Log_Space,
		Until_Condition,
		Until_Log_File,
		Until_Log_Pos,
		Master_SSL_Allowed,
		Master_SSL_CA_File,
		Master_SSL_CA_Path,
		Master_SSL_Cert,
		Master_SSL_Cipher,
		Master_SSL_Key,
		Seconds_Behind_Master
};
	
	/**
	 * Holds only attributes with a known value; absent keys make the getters use their defaults or
	 * return null.
	 */
	private Properties props;
	private ServerEntry server;
	
	/**
	 * props must be created before init, which fills it.
	 */
	public SlaveStatus(ServerEntry server) {
		this.server = server;
		props = new Properties();
		init();
	}
	
	/**
	 * Stores the value under the item's attribute name, so only items whose names match the
	 * constants reach the typed getters.
	 */
	public void processCollect(DCScheduleEntry schedule, Datum datum) {
		Item item = schedule.getItem();
		String value = datum.getStringValue();
		if (value != null) {
		    props.setProperty(item.getAttribName(), value);
		} else {
		    // Properties cannot hold null, so an unknown value is removed and the getters see it
		    // as missing.
		    props.remove(item.getAttribName());
		}
		// The check runs after every update. Once host, IP and port are all present, a collection
		// of any attribute triggers slaveStatusUpdated again, not only changes to those three.
		if (props.get (Master_Port) != null && props.get(Master_IP)!=null && props.get(Master_Host)!=null) {
			server.slaveStatusUpdated();
		}
	}
	
	private void checkSchedule(){
		for(int i=0; i < SlaveStatus.attribs.length; i++){
			server.schedule(server.getItem("mysql","server", SlaveStatus.attribs[i]), Merlin.REPLICATION,"local",this);
		}
	}

    public void print() {
		for(int i=0; i < SlaveStatus.attribs.length; i++){
			System.out.println(SlaveStatus.attribs[i] +
					" = " + props.getProperty(SlaveStatus.attribs[i],""));
		}
	}

	private void init(){
		// Attributes with no last known value, or a null one, are skipped, so they stay absent
		// rather than empty.
		for(int i=0; i < SlaveStatus.attribs.length; i++){
			Item item = server.getItem("mysql","server", SlaveStatus.attribs[i]);
			Datum data = server.getLastKnownCollectedValue(item,"local");
			if(data == null || data.getValue() == null)
				continue;
			props.setProperty(SlaveStatus.attribs[i], data.getValue().toString());
		}
		
		checkSchedule();
	}

	/**
	 * Returns null for a missing attribute so numeric getters can report unknown. Stored text that
	 * is not a decimal long, for example "abc", makes Long.valueOf throw NumberFormatException.
	 */
	private Long getLongProperty(String name) {
		String property = props.getProperty(name);
		if (property == null)
			return null;
		return Long.valueOf(property);
	}
    public Long getConnectRetry() {
        return getLongProperty(SlaveStatus.Connect_Retry);
    }

    public Long getExecMasterLogPos() {
        return getLongProperty(SlaveStatus.Exec_Master_Log_Pos);
    }

    public Long getLastErrno() {
        return getLongProperty(SlaveStatus.Last_Errno);
    }

    public String getLastError() {
        // Missing error text reads as an empty string, not null, unlike getMasterIP and
        // getMasterHost.
        return props.getProperty( SlaveStatus.Last_Error, "");
    }
    /**
     * Reads the server's collected history instead of props, so the caller gets a Datum rather
     * than just the error text.
     */
    public Datum getLastErrorTimeAndValue()  {
        return server.getLastKnownCollectedValueNotNull(server.getItem("mysql","server", SlaveStatus.Last_Error),"local");

    }

    public InetSocketAddress getMasterSocketAddress() {
        // With no IP known there is no address. A missing port alone does not block one: a known
        // IP with no port gives an address on port 0.
        if (getMasterIP() == null)
            return null;
        return new InetSocketAddress(getMasterIP(), getMasterPort());
    }
    public String getMasterIP() {
        // Returns null when unknown; getMasterSocketAddress relies on that to report no address.
        return props.getProperty(SlaveStatus.Master_IP);
    }

    public String getMasterHost() {
        return props.getProperty(SlaveStatus.Master_Host);
    }

    public String getMasterLogFile() {
        return props.getProperty(SlaveStatus.Master_Log_File, "");
    }

    public int getMasterPort() {
        // A missing port reads as 0; non-numeric text makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(props.getProperty(SlaveStatus.Master_Port, "0"));
    }

    public Boolean getMasterSSLAllowed() {
        // Accepts "Yes" or "true" in any case, and the default "No" or any other text gives false;
        // for example "YES" gives true and "No" gives false.
        String allowed = props.getProperty(SlaveStatus.Master_SSL_Allowed, "No");
        return "Yes".equalsIgnoreCase(allowed) || Boolean.parseBoolean(allowed);
    }

    public String getMasterSSLCAFile() {
        return props.getProperty(SlaveStatus.Master_SSL_CA_File, "");
    }

    public String getMasterSSLCAPath() {
        return props.getProperty(SlaveStatus.Master_SSL_CA_Path, "");
    }

    public String getMasterSSLCert() {
        return props.getProperty(SlaveStatus.Master_SSL_Cert, "");
    }

    public String getMasterSSLCipher() {
        return props.getProperty(SlaveStatus.Master_SSL_Cipher, "");
    }

    public String getMasterSSLKey() {
        return props.getProperty(SlaveStatus.Master_SSL_Key, "");
    }

    public String getMasterUser() {
        return props.getProperty(SlaveStatus.Master_User, "");
    }

    public Long getReadMasterLogPos() {
        return getLongProperty(SlaveStatus.Read_Master_Log_Pos);
    }

    public String getRelayLogFile() {
        return props.getProperty(SlaveStatus.Relay_Log_File, "");
    }

    public Long getRelayLogPos() {
        return getLongProperty(SlaveStatus.Relay_Log_Pos);
    }

    public Long getRelayLogSpace() {
        return getLongProperty(SlaveStatus.Relay_Log_Space);
    }

    public String getRelayMasterLogFile() {
        return props.getProperty(SlaveStatus.Relay_Master_Log_File,"");
    }

    public String getReplicateDoDB() {
        return props.getProperty(SlaveStatus.Replicate_Do_DB,"");
    }

    public String getReplicateDoTable() {
        return props.getProperty(SlaveStatus.Replicate_Do_Table,"");
    }

    public String getReplicateIgnoreDB() {
        return props.getProperty(SlaveStatus.Replicate_Ignore_DB,"");
    }

    public String getReplicateIgnoreTable() {
        return props.getProperty(SlaveStatus.Replicate_Ignore_Table,"");
    }

    public String getReplicateWildDoTable() {
        return props.getProperty(SlaveStatus.Replicate_Wild_Do_Table,"");
    }

    public String getReplicateWildIgnoreTable() {
        return props.getProperty(SlaveStatus.Replicate_Wild_Ignore_Table,"");
    }

    public Long getSecondsBehindMaster() {
        // Null when the value has not been collected, which callers must check before unboxing.
        return getLongProperty(SlaveStatus.Seconds_Behind_Master);
    }

    public Long getSkipCounter() {
        return getLongProperty(SlaveStatus.Skip_Counter);
    }


    public String getSlaveIORunning() {
        // Defaults to "Unknown" rather than "" so that a never-collected flag is not mistaken for
        // an empty one.
        return props.getProperty(SlaveStatus.Slave_IO_Running,"Unknown");
    }

    public String getSlaveIOState() {
        return props.getProperty(SlaveStatus.Slave_IO_State,"");
    }

    public String getSlaveSQLRunning() {
        // Uses the same "Unknown" default as the IO flag.
        return props.getProperty(SlaveStatus.Slave_SQL_Running,"Unknown");
    }

    public String getUntilCondition() {
        return props.getProperty(SlaveStatus.Until_Condition,"");
    }

    public String getUntilLogFile() {
        return props.getProperty(SlaveStatus.Until_Log_File,"");
    }

    public Long getUntilLogPos() {
        return getLongProperty(SlaveStatus.Until_Log_Pos);
    }

	ServerEntry getServer(){
		return server;
	}
    public int HashCode(){
    	return server.hashCode();
    }
    public int hashCode(){
    	// Hashes the server only, which agrees with equals because equal objects always share the
    	// server.
    	return server.hashCode();
    }
	public boolean equals(Object obj){
		return (new Equals(this){
			protected boolean eval(Object o)
			{
				SlaveStatus that = (SlaveStatus)o;
				if(!SlaveStatus.this.getServer().equals(that.getServer()))
					return false;
				// Equal sizes plus a matching value for each of our keys means both maps hold the
				// same entries, so key order does not matter.
				if(SlaveStatus.this.props.size() != that.props.size())
					return false;
				for(Enumeration<?> propNames = SlaveStatus.this.props.propertyNames();propNames.hasMoreElements();)
				{
					Object propName = propNames.nextElement();
					Object ours = SlaveStatus.this.props.get(propName);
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
//end SlaveStatus
