/*
 * Holds the agent's settings, loaded once in the constructor into a Properties set. Under the GNU
 * libgcj VM the file is read from the file system; under any other VM it is loaded as a class
 * resource relative to Agent. Any load failure becomes a RuntimeException naming the file. The
 * getters read the properties on each call and apply their own defaults. The version and protocol
 * are fixed strings.
 */
package com.mysql.merlin.agent;

import com.mysql.util.Files;

import java.io.File;
import java.net.InetAddress;
import java.util.Properties;
import java.util.UUID;

public class AgentConfig
{
	public static String MYSQLD_USER = "mysqld.user";
	public static String MYSQLD_PASSWORD = "mysqld.password";
	public static String MYSQLD_HOSTNAME = "mysqld.hostname";
	public static String MYSQLD_PORT = "mysqld.port";
	public static String MERLIND_IP = "merlind.ip";
	public static String MERLIND_PORT = "merlind.port";
	public static String MERLIND_URL = "merlind.url";
	public static String MERLIND_USER = "merlind.user";
	public static String MERLIND_PASSWORD = "merlind.password";
	public static String AGENT_HEARTBEAT = "agent.heartbeat";
	public static String AGENT_SERVERNAME = "agent.server-name";
	public static String AGENT_ITEMFILE = "items-mysql-network.xml";
	public static String AGENT_UUID = "agent.uuid";
	public static String AGENT_LOGFILE = "agent.log-file";
	public static String AGENT_LOGLEVEL = "agent.log-level";

	public static String JAVA_VM_NAME = "java.vm.name";
	public static String JAVA_SUN = "Java HotSpot(TM) Client VM";
	public static String JAVA_GNU = "GNU libgcj";

	private Properties props = new Properties();

	public String getAgentVersion()
	{
		return "2.0.0.0000";
	}

	public String getAgentProtocol()
	{
		return "serializedxml";
	}

	public String getMerlinIp()
	{
		return props.getProperty(MERLIND_IP);
	}

	public String getMerlinPort()
	{
		return props.getProperty(MERLIND_PORT);
	}

	public String getMerlinURL()
	{
		return props.getProperty(MERLIND_URL);
	}

	public String getMerlinUser()
	{
		return props.getProperty(MERLIND_USER);
	}

	public String getMerlinPassword()
	{
		return props.getProperty(MERLIND_PASSWORD);
	}

	public int getHeartbeatInterval()
	{
		// For example, agent.heartbeat=5 gives 5 here and 5000 from getHeartbeatIntervalMsecs.
		// When the property is unset, these give 3 and 3000. A non-numeric value throws
		// NumberFormatException from both.
		return Integer.parseInt(props.getProperty(AGENT_HEARTBEAT, "3"));
	}

	public int getHeartbeatIntervalMsecs()
	{
		String s = props.getProperty(AGENT_HEARTBEAT);
		if(s != null)
		{
			return Integer.parseInt(s) * 1000;
		}

		return 3000;
	}

	/**
	 * The local host name is looked up on every call but is used only when agent.server-name is
	 * unset. If the lookup fails, the default becomes "".
	 */
	public String getAgentServerName()
	{
		String s = "";

		try
		{
			InetAddress inetaddress = InetAddress.getLocalHost();
			s = inetaddress.getHostName();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}

		return props.getProperty(AGENT_SERVERNAME, s);
	}

	public UUID getAgentUUID()
	{
		// agent.uuid must hold a valid UUID string, otherwise this throws. Agent calls it on every
		// heartbeat.
		return UUID.fromString(props.getProperty(AGENT_UUID));
	}

	public String getAgentLogFile()
	{
		return props.getProperty(AGENT_LOGFILE, "agent.log");
	}

	public String getAgentLogLevel()
	{
		return props.getProperty(AGENT_LOGLEVEL, "warning");
	}

	public boolean isAgentLogLevelDebug()
	{
		// The match is exact and case-sensitive, so "DEBUG" does not enable debug output.
		return getAgentLogLevel().equals("debug");
	}

	public AgentConfig(String fileName)
	{
		// A null file name falls back to "agent.props", the same name Agent.main passes.
		if(fileName == null) fileName = "agent.props";

		try
		{
			// Under GCJ the properties are read from the file system,
			// otherwise they are loaded as a class resource
			if(isGCJ())
			{
				Files.loadProperties(props, new File(fileName));
			}
			else
			{
				Files.loadPropertiesFromResource(props, Agent.class, fileName);
			}
		}
		catch(Exception exception)
		{
			throw new RuntimeException("Unable to load agent properties: " + fileName, exception);
		}
	}

	public static boolean isGCJ()
	{
		// Compares the java.vm.name system property exactly with "GNU libgcj".
		return System.getProperty(JAVA_VM_NAME).equals(JAVA_GNU);
	}

	public String getMySQLdUser()
	{
		return props.getProperty(MYSQLD_USER);
	}

	public String getMySQLdPassword()
	{
		return props.getProperty(MYSQLD_PASSWORD);
	}

	public String getMySQLdHost()
	{
		return props.getProperty(MYSQLD_HOSTNAME);
	}

	public String getMySQLdPort()
	{
		return props.getProperty(MYSQLD_PORT);
	}
}
