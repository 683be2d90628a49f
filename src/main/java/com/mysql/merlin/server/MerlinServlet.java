/*
 * Serves GET and POST requests through doCommon. Request parameters are flattened to a string map,
 * an expired trial license blocks most commands, and Basic credentials are checked against stored
 * users. A CommandProcessor supplied by a subclass then produces the reply. Replies go out as raw
 * bytes, XML or HTML; failures become an XML error document, and critical ones are also escalated.
 * The ServiceMgr fetched in init is shared by all requests and stopped in destroy.
 */
package com.mysql.merlin.server;

import com.mysql.etools.ApplicationFactory;
import com.mysql.etools.exception.IncorrectPasswordException;
import com.mysql.etools.exception.NoAuthMechanismException;
import com.mysql.etools.exception.UnsupportedAuthMechanismException;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.network.dao.MySQLNetworkException;
import com.mysql.merlin.server.notification.NotificationService;
import com.mysql.merlin.server.security.dao.MySQLNetworkAccountStatus;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.merlin.util.cipher.MD5;
import com.mysql.util.ListToString;
import com.mysql.util.TraceFileWriter;
import com.mysql.util.jdbctemplate.SQLRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Merlin web service processes incoming HTTP requests.
 */
public class MerlinServlet extends HttpServlet {
   private static final long serialVersionUID = 1L;
   /**
    * Key for request.getRemoteUser() in the parameter map; built from the class name, it reads
    * "javax.servlet.http.HttpServlet.getRemoteUser".
    */
   public static final String REMOTE_USER_MAP_KEY = HttpServlet.class.getName() +  
   ".getRemoteUser";
   private CommandProcessor commandProcessor;
   private ServiceMgr mgr;
   /**
    * Commands exempt from checkLicense, so they still work after a trial license has expired.
    */
   private Set<String> allowedCommands;
   
   public void init() throws ServletException {
      super.init();
      migrateConfigFile();
      mgr = ((ServiceMgrServices)ApplicationFactory.getApplicationService())
      .getServiceMgr();
      allowedCommands = new HashSet<String>();
      allowedCommands.add("list_logs");
      allowedCommands.add("get_log");
      allowedCommands.add("list_properties");
      allowedCommands.add("list_servlets");
      allowedCommands.add("list_versions");
   }
   
   /**
    * Migrates only when catalina.home/conf/merlin.xml exists and the new config under the web app
    * root does not, so it never overwrites a config and does nothing after a first success.
    * Failures are printed and swallowed, letting init continue; merlin.home is set to the app root
    * either way.
    */
   public void migrateConfigFile() {
      String tomcatFilePath = System.getProperty("catalina.home");
      String appFilePath = super.getServletContext().getRealPath("/");
      System.setProperty("merlin.home", appFilePath);
      File legacyCfgFile = new File(new File(tomcatFilePath, "conf"), "merlin.xml");
      File newCfgFile = new File(appFilePath, Settings.CONFIG_FILE);
      if (legacyCfgFile.exists() && ! newCfgFile.exists()) {
         MerlinXMLMigration migrater = new MerlinXMLMigration(legacyCfgFile, newCfgFile);
         try {
            migrater.migratetoConfigProperties();
            System.out.println("MIGRATION SUCCESSFUL:  merged " + legacyCfgFile + " to " + newCfgFile);
         } catch (Exception e) {
            System.out.println("MIGRATION FAILED:  could not merge " + legacyCfgFile + " to " + newCfgFile);
            e.printStackTrace();
         }
      }
   }
   public void destroy() {
      super.destroy();
      mgr.stop();
   }
   
   /**
    * Synchronized so that concurrent first requests build a single processor, which all later
    * calls reuse.
    */
   private synchronized CommandProcessor getCommandProcessor() {
      if (commandProcessor == null) {
         commandProcessor = newCommandProcessor(mgr);
      }
      return commandProcessor;
   }
   
   /**
    * Subclasses must override this. The base version throws, and because it is first reached
    * inside doCommon's try block, the client receives that as an XML error.
    */
   protected CommandProcessor newCommandProcessor(ServiceMgr svcMgr) {
      throw new RuntimeException("not implemented: " + svcMgr);
   }
   
   public void doPost(HttpServletRequest request, HttpServletResponse response)
   throws IOException {
      doCommon(request, response);
   }
   
   public void doGet(HttpServletRequest request, HttpServletResponse response)
   throws IOException {
      doCommon(request, response);
   }
   
   private void sendAuth(HttpServletResponse response) throws IOException {
      // force the browser to ask for a password
      // by sending a response header and status
      // for authentication.
      response.setContentLength(0);
      response.setStatus(401);
      response.setHeader("WWW-Authenticate", "Basic");
      response.flushBuffer();
   }
   
   /**
    * Expects "Basic <base64>". A missing header, or one with fewer than two tokens, raises
    * NoAuthMechanismException, which doCommon answers with a 401 challenge. Any other scheme, like
    * a wrong password, ends up as an XML error instead.
    */
   private UserEntry authenticate(HttpServletRequest request)
   throws IOException {
      String authHeader = request.getHeader("Authorization");
      if (authHeader == null) {
         throw new NoAuthMechanismException();
      }
      StringTokenizer st = new StringTokenizer(authHeader);
      if (st.countTokens() < 2) {
         throw new NoAuthMechanismException();
      }
      String authMech = st.nextToken();
      String credentials = st.nextToken();
      
      if (!authMech.equalsIgnoreCase("Basic")) {
         throw new UnsupportedAuthMechanismException(authMech);
      }
      
      // decode user/pass pair...
      credentials = new String(Base64.getMimeDecoder().decode(credentials));
      // Splits at the first colon only: "admin:pa:ss" gives user "admin" and password "pa:ss".
      // With no colon the whole text is the user and the password is empty.
      int colon = credentials.indexOf(':');
      String userName = (colon < 0) ? credentials : credentials.substring(0, colon);
      String userPass = "";
      if (colon >= 0) {
         userPass = credentials.substring(colon + 1);
      }
      
      // check against users....
      UserEntry user = mgr.dbOps().validUser(userName);
      // now do the case-sensitive comparison...
      userPass = MD5.hash(userPass);
      // The stored password is compared against the MD5 hash of the supplied one, as an exact
      // string match; any difference raises IncorrectPasswordException.
      if (!user.getUserPass().equals(userPass)) {
         throw new IncorrectPasswordException(user);
      }
      return user;
   }
   
   /**
    * The license check runs before authentication, so an expired trial rejects non-exempt commands
    * whatever the credentials. Parameter flattening runs before the try block, so an exception
    * from getParameterStringMap leaves this method rather than becoming an XML error.
    */
   protected void doCommon(HttpServletRequest request,
         HttpServletResponse response) throws IOException {
      String remoteUserName = request.getRemoteUser();
      
      Map<?,?> params = request.getParameterMap();
      
      Map<String,String> parameters = getParameterStringMap(remoteUserName,
            params, mgr);
      TraceFileWriter traceWriter = new TraceFileWriter(
            enableTracing(remoteUserName), mgr, "Merlin");
      try {
         // Failing to add the client address is only logged, so the request still goes on.
         parameters.put("ServletRemoteAddr", request.getRemoteAddr());
      } catch (Exception e) {
         mgr.log("Misc", e);
      }
      Serializable output = null;
      try {
         checkLicense(parameters);
         UserEntry user = authenticate(request);
         output = processRequest(request, user, parameters);
         // Byte arrays are written raw, strings starting with "<?xml" go out as text/xml, and
         // other strings as text/html; null or any other type leaves the body empty.
         if (output != null) {
            if (output instanceof byte[]) {
               OutputStream out = response.getOutputStream();
               out.write((byte []) output);
            } else if (output instanceof String) {
               String stuff = (String) output;
               if (stuff.startsWith("<?xml")) {
                  printXML(response, output);
               } else {
                  printHTML(response, stuff);
               }
            }
         }
      } catch (NoAuthMechanismException e) {
         sendAuth(response);
      } catch (Throwable t) {
         notifyIfCritical(t);
         String formatException = formatException(t);
         logError(formatException);
         printXML(response, formatException);
      } finally {
         traceWriter.close();
      }
   }
   
   private void logError(String msg) {
      mgr.log("Misc", LogLevel.ERROR, msg);
   }
   
   protected Serializable processRequest(HttpServletRequest req,  
         UserEntry entry, Map<String,String> parameters) throws Exception {
      return getCommandProcessor().processRequest(entry, parameters);
   }
   
   /**
    * For commands that are not allowed with an expired trial account
    */
   private void checkLicense(Map<String,String> parameters) {
      final String command = parameters.get("command");
      if (allowedCommands.contains(command)) {
         return;
      }
      MySQLNetworkAccountStatus key = mgr.getSecurityService().getCurrentLicenseKey();
      if (key.isTrial() && key.isExpired()) {
         throw new MySQLNetworkException(
               mgr.nls().getString("MySQLNetworkTrialExpired", key.getExpiration()));
      }
   }
   
   /**
    * Critical throwables get their stack trace logged and are passed to sendCryForHelp. A failure
    * there is logged and swallowed, so the original error is still reported to the client.
    */
   private void notifyIfCritical(Throwable t) {
      if (isCritical(t)) {
         //... consider creating incident link instead of stack-trace...
         logError(mgr.str().stackToString(t));
         try {
            NotificationService notifServ = mgr.getNotificationService();
            notifServ.sendCryForHelp(t);
         } catch (Exception e) {
            logError(mgr.str().stackToString(e));
         }
      }
   }
   
   /**
    * Every Error is critical, as is an SQLRuntimeException with code 1026 or lower or exactly
    * 1203: codes 0 and 1203 are critical, 1045 is not.
    */
   boolean isCritical(Throwable t) {
      if (t instanceof Error) {
         return true;
      } else {
         if (t instanceof SQLRuntimeException) {
            int code = ((SQLRuntimeException) t).getErrorCode();
            if (code <= 1026) {
               return true;
            } else if (code == 1203) {
               return true;
            }
         }
         return false;
      }
   }
   
   /**
    * Each value is trimmed. One that trims to the literal "null" becomes a real null and is named
    * in a warning: " null " for a gives a -> null and a warning listing [a]. The remote user is
    * added last, so it replaces any request parameter under the same key.
    */
   Map<String,String> getParameterStringMap(String remoteUser,
         Map<?,?> inParams, ResourceContainer rc) {
      Map<String,String> parameters = new HashMap<String,String>();
      List<String> foundNullLiterals = new ArrayList<String>();
      for (Map.Entry<?,?> entry: inParams.entrySet()) {
         String paramName = entry.getKey().toString();
         String paramValue = getValueAsString(entry.getValue()); 
         if (paramValue != null) {
            paramValue = paramValue.trim();
         }
         if ((paramValue != null) && (paramValue.equals("null"))) {
            foundNullLiterals.add(paramName);
            paramValue = null;
         }
         parameters.put(paramName, paramValue);
      }
      parameters.put(REMOTE_USER_MAP_KEY, remoteUser);
      if (foundNullLiterals.size() > 0) {
         StringBuffer buf = new StringBuffer();
         buf.append("-------------------------------");
         buf.append(rc.str().newLine());
         buf.append("Recived \"null\". Setting to <null> for: ");
         buf.append(rc.str().newLine());
         buf.append(foundNullLiterals);
         buf.append(rc.str().newLine());
         buf.append("-------------------------------");
         buf.append(rc.str().newLine());
         buf.append("All values: ");
         buf.append(rc.str().newLine());
         buf.append(parameters);
         buf.append(rc.str().newLine());
         buf.append("-------------------------------");
         buf.append(rc.str().newLine());
         rc.log("Misc", LogLevel.WARNING, buf.toString());
      }
      return parameters;
   }
   
   /**
    * Null and empty arrays give null, and a one-element String array gives its element. A repeated
    * parameter such as x=1&x=2, or any non-array value, throws.
    */
   String getValueAsString(Object val) {
      if (val == null) {
         return null;
      }
      if (!(val instanceof String[])) {
         throw notSingleElementStringArray(val); 
      }
      final String[] strings = (String[]) val;
      if (strings.length == 0) {
         return null;
      }
      if (strings.length !=1) {
         throw notSingleElementStringArray(val);
      }
      return strings[0];
   }
   
   private RuntimeException notSingleElementStringArray(Object obj) {
      String msg = "Expected String Array with length of 0 or 1. " + 
         "Actual class: " + obj.getClass() + "." +
         " Actual value: " + new ListToString().toString(obj) + ".";
      return new RuntimeException(msg);
   }
   
   private void printHTML(HttpServletResponse response, String html)
   throws IOException {
      response.setContentType("text/html");
      PrintWriter out = response.getWriter();
      out.println(html);
   }
   
   private void printXML(HttpServletResponse response, Serializable  xml)
   throws IOException {
      response.setContentType("text/xml; charset=utf-8");
      PrintWriter out = response.getWriter();
      out.println(xml);
   }
   
   /**
    * A throwable without a message falls back to toString and has its stack trace logged. Messages
    * not already in the E1234: form are wrapped in the InternalError NLS entry.
    */
   private String formatException(Throwable t) {
      String message = t.getMessage();
      if (message == null) {
         message = t.toString();
         logError(mgr.str().stackToString(t));
      }
      // Note: some stack traces are reported as a
      // key to resource_bundle, others are regular
      // "hard coded" strings.  When the message
      // starts with "E1234", it is already externalized.
      // Otherwise, it needs to be translated.....
      if (!externalized(message)) {
         message = NLS.getInstance().getString("InternalError", message);
      }
      // Splitting "]]>" keeps the message from closing the CDATA section early: "a]]>b" becomes
      // "a]]]]><![CDATA[>b", which parses back to "a]]>b".
      String xml_str = mgr.str().replace(message, "]]>", "]]]]><![CDATA[>");
      return ("<?xml version='1.0'?>" +
            "<exceptions>" +
            "<error><![CDATA[" + xml_str + "]]></error>" +
            "</exceptions>");
   }
   
   /**
    * Needs an uppercase E, four digits and a colon at the start: "E1234: x" passes, while "E123:
    * x" and "e1234: x" do not.
    */
   private boolean externalized(String message) {
      if ((message == null) || (message.length() < 6)) {
         return false;
      }
      if (message.charAt(0) != 'E') {
         return false;
      }
      for (int i = 1; i < 5; i++) {
         if (!Character.isDigit(message.charAt(i))) {
            return false;
         }
      }
      if (message.charAt(5) != ':') {
         return false;
      }
      return true;
   }
   
   /**
    * An unset property means no tracing; otherwise only a request whose remote user equals it
    * exactly is traced, never a null user.
    */
   private boolean enableTracing(String remoteUserName) {
      String traceUser = System.getProperty(
            "com.mysql.merlin.server.MerlinServlet.traceUser");
      if (traceUser == null) {
         return false;
      }
      return traceUser.equals(remoteUserName);
   }
}
