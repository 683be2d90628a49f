/*
 * Stand-in for the vendor's remote subscription service, which MySQLNetworkRemoteAPIs calls and
 * which cannot be had. It refuses every request: whatever is posted to it, it answers the account
 * XML with an error element, so no subscription, credentials or advisor bundle are ever granted.
 * Start: java stubs/com/mysql/merlin/server/network/SubscriptionServiceStandIn.java [port]
 * (default port 8090, path /network, the default URL of MySQLNetworkRemoteAPIs).
 */
package com.mysql.merlin.server.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class SubscriptionServiceStandIn implements HttpHandler {

	static final String REFUSAL = "<?xml version=\"1.0\"?><ACCOUNTS><error>"
		+ "Request refused: no subscription service is available.</error></ACCOUNTS>";

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new SubscriptionServiceStandIn());
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		while (in.read() != -1) {
			// the request is read and ignored
		}
		byte[] body = REFUSAL.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		start(port);
		System.out.println("Subscription service stand-in refusing all requests on http://127.0.0.1:"
			+ port + "/network");
	}
}
