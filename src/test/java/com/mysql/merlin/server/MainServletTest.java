/*
 * Builds a MainServlet on a mock context rooted at the test web app and drives its doGet with mock
 * GET requests, each carrying a command parameter and, when given, an Authorization header. setUp
 * prepares the test environment before the servlet is built and initialised, and tearDown undoes
 * it after each test. The tests check the challenge sent when no credentials come, the error
 * answered for a valid user, and a password holding a colon.
 */
package com.mysql.merlin.server;

import com.mysql.etools.ApplicationFactory;
import com.mysql.merlin.TestUtil;

import java.io.File;
import java.util.Base64;

import junit.framework.TestCase;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * What the servlet answers on a fresh install, which has no subscription.
 */
public class MainServletTest extends TestCase {

    private MainServlet servlet;

    @Override
    protected void setUp() throws Exception {
        TestUtil.setupForTesting(true);
        File webapp = TestUtil.merlinTestDir();
        servlet = new MainServlet();
        // The context base path is given as a file URL to the test directory, so the mock context
        // resolves web app resources from it.
        servlet.init(new MockServletConfig(new MockServletContext("file:" + webapp.getAbsolutePath())));
    }

    @Override
    protected void tearDown() {
        TestUtil.tearDownForTesting();
    }

    /**
     * A null authorization leaves the header off, which is how the unauthenticated case is
     * produced; doGet is called directly on the servlet.
     */
    private MockHttpServletResponse get(String command, String authorization) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/merlin/main");
        request.addParameter("command", command);
        if (authorization != null) request.addHeader("Authorization", authorization);
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.doGet(request, response);
        return response;
    }

    public void testAnswers() throws Exception {
        MockHttpServletResponse response = get("list_servlets", null);
        // Without credentials the servlet answers 401 with a Basic challenge rather than running
        // the command.
        assertEquals(401, response.getStatus());
        assertEquals("Basic", response.getHeader("WWW-Authenticate"));

        response = get("get_info", "Basic cm9vdDpteXNxbA==");
        assertEquals(200, response.getStatus());
        // The refusal comes at the application level: HTTP status is 200 and the error code sits
        // in the body's CDATA.
        TestUtil.assertContainsIgnoreCase(response.getContentAsString(), "<error><![CDATA[E1016:");
    }

    public void testPasswordWithColon() throws Exception {
        ApplicationFactory.getApplicationService().createUser("colon1", "pa:ss", "manager");
        // The servlet must split user and password at the first colon only: "colon1:pa:ss" gives
        // user "colon1" and password "pa:ss".
        String auth = "Basic " + Base64.getEncoder().encodeToString("colon1:pa:ss".getBytes("UTF-8"));
        TestUtil.assertContainsIgnoreCase(get("list_servlets", auth).getContentAsString(), "/merlin/rest");
    }
}
