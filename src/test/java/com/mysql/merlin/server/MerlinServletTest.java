/*
 * Checks that getParameterStringMap on a fresh MerlinServlet keeps single values and trims outer
 * spaces while keeping inner ones, using a TestContainer as the ResourceContainer.
 */
package com.mysql.merlin.server;

import com.mysql.merlin.server.db.TestContainer;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class MerlinServletTest extends TestCase {
   
   MerlinServlet merlinServlet;
   
   public MerlinServletTest() {}
   
   protected void setUp() {
      // No init is needed, since getParameterStringMap uses only the container passed in, logging
      // through it only when a "null" literal appears.
      merlinServlet = new MerlinServlet();
   }
   
   protected void tearDown() {}
   public void testGetParameterStringMap() {
      Map<String, String[]> inParams = new HashMap<String, String[]>();
      inParams.put("foo", new String[]{"bar"});
      inParams.put("trimMe", new String[]{" b a r "});
      Map<String, String> outParams = merlinServlet.
      getParameterStringMap("remoteUser", inParams, new TestContainer());
      assertEquals("bar", outParams.get("foo"));
      assertEquals("b a r", outParams.get("trimMe"));
   }
}
