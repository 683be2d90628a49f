/*
 * Holds one network interface of a host. It has an id fixed at construction, plus a host
 * reference, host name, IP address and DNS name that can each be changed through plain getters and
 * setters.
 */
package com.mysql.etools.scratch.bo.future;

import com.mysql.etools.scratch.bo.Host;

/**
 * Class representing a network interface
 */
public class NetworkInterface {
    /**
     * The id has a getter but no setter, so it keeps the value given to the constructor.
     */
    private Integer id;
    /**
     * The owning host is held only as a reference; setSystem just replaces it.
     */
    private Host system;
    private String hostName;
    private String ipAddress;
    private String dnsResolveableName;

    public NetworkInterface(Integer id, Host system, String hostName, String ipAddress, String dnsResolveableName) {
        this.id = id;
        this.system = system;
        this.hostName = hostName;
        this.ipAddress = ipAddress;
        this.dnsResolveableName = dnsResolveableName;
    }

    public Integer getId() {
        return id;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDnsResolveableName() {
        return dnsResolveableName;
    }

    public void setDnsResolveableName(String dnsResolveableName) {
        this.dnsResolveableName = dnsResolveableName;
    }

    public Host getSystem() {
        return system;
    }

    public void setSystem(Host system) {
        this.system = system;
    }
}
