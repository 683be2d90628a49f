/*
 * Runs the remote API client against a local HTTP service that refuses requests and against a port
 * with no service, and checks the numeric code on each MySQLNetworkException. The client is built
 * before any test sets the URL property, so it must read the endpoint when a call is made. Each
 * test sets that property before its calls, and tearDown clears it so no later test sees a stale
 * URL.
 */
package com.mysql.merlin.server.network;

import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.db.TestContainer;
import com.mysql.merlin.server.network.dao.MySQLNetworkException;
import com.sun.net.httpserver.HttpServer;

import junit.framework.TestCase;

/**
 * The client's answers to a service that refuses (E9000) and to one that cannot be reached (E1010).
 */
public class MySQLNetworkRemoteAPIsTest extends TestCase {

    private final MySQLNetworkRemoteAPIs apis =
        new MySQLNetworkRemoteAPIs(new TestContainer(), NLS.getInstance(), "1.2.0.0");

    @Override
    protected void tearDown() {
        System.clearProperty(MySQLNetworkRemoteAPIs.URL_PROPERTY);
    }

    public void testRefused() throws Exception {
        // The URL uses the port the started server actually bound, read back from its address.
        HttpServer service = SubscriptionServiceStandIn.start(0);
        System.setProperty(MySQLNetworkRemoteAPIs.URL_PROPERTY,
            "http://127.0.0.1:" + service.getAddress().getPort() + "/network");
        try {
            // Invalid credentials against the refusing service must throw rather than return, and
            // the code must be 9000.
            apis.validateMySQLNetworkCustomerCredentials("bogus", "md5");
            fail();
        } catch (MySQLNetworkException e) {
            assertEquals(Integer.valueOf(9000), e.getCode());
        }
        try {
            apis.getAdvisorBundle("bogus", "md5", "0.0", "", "US", "en");
            fail();
        } catch (MySQLNetworkException e) {
            assertEquals(Integer.valueOf(9000), e.getCode());
        } finally {
            // Stopping in the finally block frees the port even when the second call's assertion
            // fails.
            service.stop(0);
        }
    }

    public void testUnreachable() {
        // Nothing is expected to listen on loopback port 1, so the connection fails and the client
        // reports 1010 rather than the 9000 a refusing service gives.
        System.setProperty(MySQLNetworkRemoteAPIs.URL_PROPERTY, "http://127.0.0.1:1/network");
        try {
            apis.validateMySQLNetworkSubscription("bogus", "md5");
            fail();
        } catch (MySQLNetworkException e) {
            assertEquals(Integer.valueOf(1010), e.getCode());
        }
    }
}
