/*
 * Servlet whose only addition to MerlinServlet is creating a MainCommandProcessor for the
 * ServiceMgr it is given.
 */
package com.mysql.merlin.server;

public class MainServlet extends MerlinServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected CommandProcessor newCommandProcessor(ServiceMgr svcMgr) {
		return new MainCommandProcessor( svcMgr);
	}
}
