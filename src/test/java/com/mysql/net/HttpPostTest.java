/*
 * Runs HttpPost against a local HttpServer started in setUp and stopped in tearDown, so each test
 * has its own server. The handler echoes the Authorization header and the request body when the
 * header matches, and otherwise answers 401 with an HTML page. The tests check the form encoding
 * and Basic credentials HttpPost sends, and that an error page is still handed back.
 */
package com.mysql.net;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.mysql.merlin.server.db.TestContainer;
import com.mysql.util.ByteBuffer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import junit.framework.TestCase;

public class HttpPostTest extends TestCase {
    private HttpServer server;

    /**
     * Answers 200 with the request's Authorization header and body when the credentials are
     * "agent:secret", else 401 with a page, as the container does.
     */
    protected void setUp() throws Exception {
        // Port 0 lets the system pick a free port; post() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/heartbeat", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                ByteBuffer body = new ByteBuffer();
                body.append(ex.getRequestBody());
                // The whole header string is compared, so any other scheme or credentials get the
                // 401 page.
                boolean ok = "Basic YWdlbnQ6c2VjcmV0".equals(auth);
                // Header and body are joined with "|" so one reply shows both.
                byte[] reply = ok ? (auth + "|" + new String(body.getBytes())).getBytes()
                        : "<html>This request requires HTTP authentication</html>".getBytes();
                // The reply length is known in advance, so it is sent as a fixed content length.
                ex.sendResponseHeaders(ok ? 200 : 401, reply.length);
                OutputStream out = ex.getResponseBody();
                out.write(reply);
                // Closing the response body ends the exchange.
                out.close();
            }
        });
        server.start();
    }

    protected void tearDown() {
        // Stop with no delay, freeing the port for the next test.
        server.stop(0);
    }

    private HttpPost post() {
        HttpPost post = new HttpPost("http://127.0.0.1:" + server.getAddress().getPort()
                + "/heartbeat", "", new TestContainer());
        // A space and reserved characters are used so the form encoding shows in the echoed body.
        post.addParameter("uuid", "a b");
        post.addParameter("payload", "<x>&</x>");
        return post;
    }

    public void testPostsFormWithBasicAuth() throws Exception {
        // Form encoding turns the space into "+" and escapes <, >, & and /, with parameters kept
        // in the order added.
        assertEquals("Basic YWdlbnQ6c2VjcmV0|uuid=a+b&payload=%3Cx%3E%26%3C%2Fx%3E",
                new String(post().getContent("agent", "secret")));
    }

    public void testErrorPageIsReturned() throws Exception {
        // On a 401 getContent still returns the error page instead of throwing.
        String page = new String(post().getContent("agent", "wrong"));
        assertTrue(page, page.indexOf("This request requires HTTP authentication") != -1);
    }
}
