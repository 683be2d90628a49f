package com.mysql.merlin.server;

import java.io.Serializable;

/**
 * Container object that holds the mysql, tomcat, java and app versions.
 */
public class Version implements Serializable {
    /**
     * Instances are passed in remoting calls, so changing the fields affects serialized
     * compatibility. Every field may be null.
     */
    private static final long serialVersionUID = 1;
    /** e.g., 5.0.24 */
    private String tomcat;
    /** e.g., 5.0.24 */
    private String mysql;
    /** e.g., 1.5.0_07 */
    private String java;
    /** e.g., 1.0.0_rc3-SNAPSHOT */
    private String app;
    
    /**
     * Wrap all the version numbers so they can be passed in a 
     * single remoting operation.
     * 
     * @param tomcatVersion may be null
     * @param mysqlVersion may be null
     * @param javaVersion may be null
     * @param appVersion may be null
     */
    public Version(String tomcatVersion, String mysqlVersion, String javaVersion, String appVersion) {
        this.tomcat = tomcatVersion;
        this.mysql = mysqlVersion;
        this.java = javaVersion;
        this.app = appVersion;
    }
    
    public String getAppVersion() {
        return this.app;
    }
    
    public String getJavaVersion() {
        return this.java;
    }
    
    public String getMysqlVersion() {
        return this.mysql;
    }
    
    public String getTomcatVersion() {
        return this.tomcat;
    }

}
