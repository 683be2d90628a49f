/*
 * Stand-in for the old MySQL JDBC driver class com.mysql.jdbc.Driver, which the code names.
 * It hands the work on to MariaDB's driver (org.mariadb.jdbc, a runtime dependency found through
 * DriverManager): a jdbc:mysql: URL becomes a jdbc:mariadb: URL, and a plain prepareStatement(sql)
 * asks for generated keys, which the old driver gave without being asked.
 */
package com.mysql.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver {
    private static final String PREFIX = "jdbc:mysql:";

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        final Connection conn = DriverManager.getConnection("jdbc:mariadb:" + url.substring(PREFIX.length()), info);
        return (Connection) Proxy.newProxyInstance(Driver.class.getClassLoader(),
                new Class<?>[] { Connection.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        try {
                            if (m.getName().equals("prepareStatement") && args.length == 1) {
                                return conn.prepareStatement((String) args[0], Statement.RETURN_GENERATED_KEYS);
                            }
                            return m.invoke(conn, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 5;
    }

    public int getMinorVersion() {
        return 1;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
