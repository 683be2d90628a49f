/*
 * Serves the public API by supplying PublicAPICommandProcessor to MerlinServlet's request path.
 */
package com.mysql.merlin.server;

public class PublicAPIServlet extends MerlinServlet {
   private static final long serialVersionUID = 1L;

   protected CommandProcessor newCommandProcessor(ServiceMgr svcMgr) {
      return new PublicAPICommandProcessor(svcMgr);
   }
}
