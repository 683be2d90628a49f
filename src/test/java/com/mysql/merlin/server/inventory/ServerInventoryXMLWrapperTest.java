package com.mysql.merlin.server.inventory;

import com.mysql.util.SerializedXML;

import junit.framework.TestCase;

/**
 * 
 * Test if ServerInventoryXMLWrapper correctly deserializes XML to object.
 * 
 */
public class ServerInventoryXMLWrapperTest extends TestCase
{
  // Test if ServerInventoryXMLWrapper can initialize from XML correctly
  public void testDeserialize()
  {
    //@formatter:off
    String xml =
         "<doc>" +
          "<hostname><![CDATA[example]]></hostname>" + 
          "<port><![CDATA[3306]]></port>" +
          "<version><![CDATA[5.0.40]]></version>" +
          "<serverId>2147483654</serverId>" + 
         "</doc>";
    //@formatter:on
    ServerInventoryXMLWrapper sixw = new ServerInventoryXMLWrapper();
    // Fills the fields from element contents. The CDATA wrappers do not appear in the values, and
    // serverId is given without one.
    SerializedXML.initXML(sixw, xml);

    assertEquals("example", sixw.getHostname());
    assertEquals("3306", sixw.getPort());
    assertEquals("5.0.40", sixw.getVersion());
    // A value beyond the int range checks that serverId is read as a long.
    assertEquals(2147483654L, sixw.getServerId());
  }
  
}
