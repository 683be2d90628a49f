/*
 * Reports server status figures: the start time that ServiceMgr stores in a system property, the
 * local host name and address, agent, server and heartbeat counts and the version taken from the
 * ResourceContainer, and JVM memory figures from a MemoryUtil instance it owns. refresh runs
 * garbage collection a configured number of times, so memory figures read after it reflect the
 * collection.
 */
package com.mysql.merlin.server;

import com.mysql.util.MemoryUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

public class ServerInfo {
	private ResourceContainer manager;
	private MemoryUtil memoryUtil;

	public ServerInfo(ResourceContainer manager) {
		this.manager = manager;
		memoryUtil = new MemoryUtil();
	}
	public String getStatus() {
		return "running";
	}
	public Date getUpTime() {
		// The property holds the start time in epoch milliseconds, so the Date is the moment the
		// server started, not a duration; if it was never set, Long.parseLong(null) throws
		// NumberFormatException.
		long startTime = Long.parseLong(System.getProperty("merlin.uptime"));
		return new Date(startTime);
	}

	public String getHostName() {
		// Stays "unknown" when the local host cannot be resolved; the failure is logged to "Misc"
		// and not thrown.
		String hostName = "unknown";
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			manager.log("Misc", e);
		}
		return hostName;
	}
	public String getIP() {
		String ip = "unknown";
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			manager.log("Misc", e);
		}
		return ip;
	}
	public int getAgentCount() {
		return manager.getAgentCount();
	}
	public int getServerCount() {
		return manager.getServerCount();
	}
	public int heartBeatsWaitingToBeProcessed() {
		return manager.getHeartBeatsWaitingToBeProcessed();
	}
	public String getAppVersion() {
		return manager.getVersion().toString();
	}

	public long getJvmMax() {
		return memoryUtil.max();
	}

	public long getJvmTotal() {
		return memoryUtil.total();
	}

	public long getJvmFree() {
		return memoryUtil.free();
	}

	public long getJvmAvailable() {
		return memoryUtil.available();
	}

	public long getJvmUsed() {
		return memoryUtil.used();
	}

	public void refresh() {
		String key = "garbage_collection_cycles_on_global_settings_page_load";
		Integer cycles = manager.getServerPropertyAsInt(key);
		// An absent server property means one collection cycle.
		if (cycles == null) {
			cycles = 1;
		}
		memoryUtil.runGC(cycles);
	}
}
