/*
 * Handles the public API commands for PublicAPIServlet. "blackout" turns blackout on or off for a
 * named server, a named group, or both in one request; any other or missing command returns an XML
 * usage document.
 */
package com.mysql.merlin.server;

import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.util.XML;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Map;

public class PublicAPICommandProcessor extends CommandProcessor {

   private ServiceMgr serviceMgr;

   public PublicAPICommandProcessor(ServiceMgr serviceMgr) {
      super(serviceMgr.str());
      this.serviceMgr = serviceMgr;
   }

   @Override
   public Serializable processRequest(UserEntry user,
         Map<String, String> parameters) {
      String command = parameters.get("command");
      if (str.nullOrEmpty(command) || command.equals("usage")) {
         return usage();
      } else {
         if (command.equals("blackout")) {
            return blackout(user, parameters);
         } else {
            return usage();
         }
      }
   }

   /**
    * Requires a DBA or admin user. blackout_state goes through Boolean.parseBoolean, so only
    * "true" in any case turns blackout on, and a missing or other value turns it off. Returns
    * null, which the servlet writes as an empty body.
    */
   private String blackout(UserEntry user, Map<String, String> parameters) {
      user.checkDbaOrAdmin();
      String state = parameters.get("blackout_state");
      String serverName = parameters.get("server_name");
      if (serverName != null) {
         ServerEntry server = serviceMgr.getInventoryService().getServerByName(
               serverName);
         server.updateBlackout(Boolean.parseBoolean(state));
      }
      String groupName = parameters.get("group_name");
      if (groupName != null) {
         serviceMgr.getGroupService().blackout(groupName,
               Boolean.parseBoolean(state));
      }
      return null;
   }

   /**
    * The text begins with "<?xml", so MerlinServlet sends it as text/xml.
    */
   public String usage() {
      StringWriter buf = new StringWriter();
      PrintWriter out = new PrintWriter(buf);
      out.println("<?xml version=\"1.0\"?>");
      out.println(XML.startTag("usage"));
      out.println(XML.addTag("command", "blackout"));
      out.println(XML.stopTag("usage"));
      out.flush();
      out.close();
      return buf.toString();
   }
}
