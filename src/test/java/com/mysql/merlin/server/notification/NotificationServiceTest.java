/*
 * Exercises NotificationService end to end: creating, updating, listing and deleting e-mail
 * targets, recipient parsing and validation, and sending SNMPv1 traps to an SnmpTrapReceiver on a
 * local UDP port. setUp fetches the service and clears the snmp.* system properties, and tearDown
 * closes any receiver a test opened before clearing them again. SNMP tests turn sending on step by
 * step with setServerProperty, then poll the receiver, reading a null result as no trap having
 * arrived.
 */
package com.mysql.merlin.server.notification;

import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.server.ApplicationService;
import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.ServiceMgrServices;
import com.mysql.merlin.server.monitors.dao.MonitorOperationsTest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Properties;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class NotificationServiceTest extends MerlinServiceTestCase {
  /**
   * Wait handed to every getLastReceived call; a short value keeps the tests that expect no trap
   * quick.
   */
  private static final int SNMP_TIMEOUT = 100;
  private NotificationService svc;
  private SnmpTrapReceiver snmpReceiver = null;
  /**
   * The receiver listens here; testTestSnmp sends to port + 1 to show a trap to the wrong port is
   * not received.
   */
  private int port = 10162;

  protected void setUp() throws Exception {
    super.setUp();
    svc = ((ServiceMgrServices) mgr).getServiceMgr().getNotificationService();
    dba = mgr.getUser(root, "dba");
    agent = mgr.getUser(root, "agent");
    snmpReceiver = null;

    Properties props = System.getProperties();
    props.remove("snmp.enabled");
    props.remove("snmp.target");
    props.remove("snmp.port");
  }

  /**
   * Closing the receiver first frees the port for the next test's receiver.
   */
  protected void tearDown() {
    if (snmpReceiver != null)
      snmpReceiver.close();
    super.tearDown();
    snmpReceiver = null;

    Properties props = System.getProperties();
    props.remove("snmp.enabled");
    props.remove("snmp.target");
    props.remove("snmp.port");
  }

  public void testFormatRecipients() {
    // Mixes commas, a carriage return and a tab as separators; the expected output joins all five
    // addresses with ", ".
    String inRecipients = "ann@mail.example, bob@mail.example, carl@mail.example \r dora@mail.example \t emil@mail.example";
    svc.createTarget(admin, "test", inRecipients);
    String outRecipients = svc.getTarget(admin, "test").getRecipients();
    // Deleting before the assertion removes the target even when the comparison fails.
    svc.deleteTarget(admin, "test");
    assertEquals(outRecipients,
        "ann@mail.example, bob@mail.example, carl@mail.example, dora@mail.example, emil@mail.example");
  }

  public void testTargets() {
    svc.createTarget(admin, "ops", "ops@mail.example");
    svc.updateTarget(admin, "ops", "ops@mail.example, dba@mail.example");
    assertEquals("ops@mail.example, dba@mail.example", svc.getTarget(admin, "ops").getRecipients());
    // Counts of 1 and then 0 assume no other target exists in the test database.
    assertEquals(1, svc.listTargets(admin).length);
    svc.deleteTarget(admin, "ops");
    assertEquals(0, svc.listTargets(admin).length);
    // NotifyOperations.updateTarget ignores the row count, so this expects the service to reject
    // updating a missing target.
    try {
      svc.updateTarget(admin, "ops", "ops@mail.example");
      fail("the target is gone");
    } catch (NotificationException e) {
    }
  }

  public void testFormatRecipients_space() {
    // This input must make createTarget throw; fail is reached only if it is accepted.
    String inRecipients = "ann@mail.example, bob@mail.example carl@mail.example \r dora@mail.example \t emil@mail.example \"Foo Bar\" <foo@bar.example>";
    try {
      svc.createTarget(admin, "test", inRecipients);
      svc.deleteTarget(admin, inRecipients);
      fail("should have failed");
    } catch (NotificationException e) {
    }
  }

  public void testFormatRecipients_strict() {
    String inRecipients = "ann@mail.example, bob@mail.example, invalid";
    try {
      svc.createTarget(admin, "test", inRecipients);
      fail("should have failed");
    } catch (NotificationException e) {
      // Compares the full localized message, including the E1501 code and the quoted bad address.
      assertEquals("E1501:  Invalid email address \"invalid\".", e
          .getMessage());
    }
  }

  /**
   * Builds and sends an SNMPv1 trap with snmp4j directly, bypassing the service, to show that the
   * receiver gets a trap equal to the one sent.
   */
  public void testSnmpExample() {
    snmpReceiver = new SnmpTrapReceiver(port);
    Address targetAddress = GenericAddress.parse("udp:127.0.0.1/" + port);
    Snmp snmp = null;
    try {
      TransportMapping transport = new DefaultUdpTransportMapping();
      snmp = new Snmp(transport);
      transport.listen();
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }

    int retries = 3;
    int timeout = 1500;

    // Here we create the Community Target (SNMPv1)
    CommunityTarget target = new CommunityTarget();
    target.setCommunity(new OctetString("public"));
    target.setAddress(targetAddress);
    target.setRetries(retries);
    target.setTimeout(timeout);
    target.setVersion(SnmpConstants.version1);

    // Now we set up the PDU
    String mysqlOid = "1.3.6.1.4.1.24993";
    OID MYSQL_ENTERPRISE_OID = new OID(mysqlOid);
    PDUv1 pdu = new PDUv1();
    pdu.add(new VariableBinding(new
      OID(MYSQL_ENTERPRISE_OID + ".1.1"),
        new OctetString("dbhost.example:3306")));
    pdu.add(new VariableBinding(new
      OID(MYSQL_ENTERPRISE_OID + ".1.0"),
        new OctetString("down")));

    pdu.setEnterprise(MYSQL_ENTERPRISE_OID);

    // Finally, populate a generic trap. This is standard SNMP stuff.
    // The SNMP listener should map this back into a PDU.
    pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
    pdu.setSpecificTrap(69);

    // Now send it
    try {
      InetAddress addr = InetAddress.getLocalHost();
      pdu.setAgentAddress(new IpAddress(addr));
      snmp.trap(pdu, target);
      snmp.close();
    } catch (UnknownHostException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }

    PDU recv = snmpReceiver.getLastReceived(SNMP_TIMEOUT);
    // Both arguments are typed PDUv1 and PDU, so this calls the private overload below rather than
    // JUnit's Object version.
    assertEquals(pdu, recv);
  }

  public void testTestSnmp() {
    // Create a test monitor.
    MonitorOperationsTest.createTestMonitor(mgr.dbOps(), true);
    String target = "127.0.0.1";
    String community = "public";
    snmpReceiver = new SnmpTrapReceiver(port);

    String arg = "down";
    TestTrap testTrap = new TestTrap(TrapType.UPDOWN, arg);
    // port + 1 has no listener, so nothing may arrive.
    svc.testSnmp(target, port + 1, community, testTrap);
    assertNull(snmpReceiver.getLastReceived(SNMP_TIMEOUT));

    svc.testSnmp(target, port, community, testTrap);
    PDU recv = snmpReceiver.getLastReceived(SNMP_TIMEOUT);
    assertNotNull(recv);
    assertEquals(arg, recv.get(0).getVariable().toString());
    // The service sends the trap type's code as the SNMPv1 specific-trap number.
    assertEquals(testTrap.getTrap().toInt(),
      ((PDUv1)recv).getSpecificTrap());

    // arg now holds the expected default: the trap is built with a null argument, and the test
    // expects "up" as the first variable.
    arg = "up";
    testTrap = new TestTrap(TrapType.UPDOWN, null);
    svc.testSnmp(target, port, community, testTrap);
    recv = snmpReceiver.getLastReceived(SNMP_TIMEOUT);
    assertNotNull(recv);
    assertEquals(arg, recv.get(0).getVariable().toString());
    assertEquals(testTrap.getTrap().toInt(),
      ((PDUv1)recv).getSpecificTrap());

    arg = Merlin.INFO;
    testTrap = new TestTrap(TrapType.ADVISOR, arg);
    svc.testSnmp(target, port, community, testTrap);
    recv = snmpReceiver.getLastReceived(SNMP_TIMEOUT);
    assertNotNull(recv);
    // For ADVISOR the checked value is at index 1, not index 0.
    assertEquals(arg, recv.get(1).getVariable().toString());
    assertEquals(testTrap.getTrap().toInt(),
      ((PDUv1)recv).getSpecificTrap());
    
    // With a null argument the expected ADVISOR value is Merlin.CRITICAL.
    arg = Merlin.CRITICAL;
    testTrap = new TestTrap(TrapType.ADVISOR, null);
    svc.testSnmp(target, port, community, testTrap);
    recv = snmpReceiver.getLastReceived(SNMP_TIMEOUT);
    assertNotNull(recv);
    assertEquals(arg, recv.get(1).getVariable().toString());
    assertEquals(testTrap.getTrap().toInt(),
      ((PDUv1)recv).getSpecificTrap());

    arg = "Out of Disk Space -- choking on own vomit";
    testTrap = new TestTrap(TrapType.ERROR, arg);
    svc.testSnmp(target, port, community, testTrap);
    recv = snmpReceiver.getLastReceived(SNMP_TIMEOUT);
    assertNotNull(recv);
    assertEquals(arg, recv.get(0).getVariable().toString());
    assertEquals(testTrap.getTrap().toInt(),
      ((PDUv1)recv).getSpecificTrap());

    // With a null argument the expected ERROR value is this fixed text.
    arg = "Merlin Internal Error";
    testTrap = new TestTrap(TrapType.ERROR, null);
    svc.testSnmp(target, port, community, testTrap);
    recv = snmpReceiver.getLastReceived(SNMP_TIMEOUT);
    assertNotNull(recv);
    assertEquals(arg, recv.get(0).getVariable().toString());
    assertEquals(testTrap.getTrap().toInt(),
      ((PDUv1)recv).getSpecificTrap());

    // Target address exceptions
    testSnmpExpectException(null, testTrap);
    testSnmpExpectException("", testTrap);
    testSnmpExpectException("SomeInvalidHost", testTrap);

    // Invalid trap type
    NotificationException ne = null;
    try {
      // The package-private int constructor stores -1 unchecked; TrapType.fromInteger throws once
      // the type is read, and the catch below must receive that.
      testTrap = new TestTrap(-1, null);
      svc.testSnmp(target, port, community, testTrap);
    } catch (NotificationException e) {
      ne = e;
    }
    assertNotNull(ne);
  }

  private void testSnmpExpectException(String addr, TestTrap trap) {
    NotificationException ne = null;
    try {
      svc.testSnmp(addr, 1234, "public", trap);
    } catch (NotificationException e) {
      ne = e;
    }
    assertNotNull(ne);
  }

  public void testSendSnmpTrap() {
    snmpReceiver = new SnmpTrapReceiver(port);
    Date now = new Date();
    // Five arguments, one of each kind Trap.add accepts, in a known order; the null String becomes
    // an SNMP Null.
    Trap trap = new Trap(TrapType.ERROR, now);
    String varStr = "some string";
    int varInt = 1234567890;
    trap.add(varStr);
    trap.add(varInt);
    trap.add(NotificationService.MYSQL_ENTERPRISE_OID);
    InetAddress varAddr;
    try {
      varAddr = InetAddress.getByName("192.168.123.45");
    } catch (UnknownHostException e) {
      throw new RuntimeException(e);
    }
    trap.add(varAddr);
    trap.add((String)null);

    // SNMP not enabled
    svc.sendSnmpTrap(trap);
    PDU lr = snmpReceiver.getLastReceived(SNMP_TIMEOUT);
    // assertNull on a non-null value always fails here, with the received PDU's text as the
    // failure message.
    if (lr != null) {
      assertNull(lr.toString(), lr);
    }

    // Target IP and port not defined.
    mgr.setServerProperty("snmp.enabled", Boolean.TRUE.toString());
    NotificationException ne = null;
    try {
      svc.sendSnmpTrap(trap);
    } catch (NotificationException e) {
      ne = e;
    }
    assertNotNull(ne);
    assertNull(snmpReceiver.getLastReceived(SNMP_TIMEOUT));
    mgr.setServerProperty("snmp.target", "127.0.0.1");
    svc.sendSnmpTrap(trap);
    assertNull(snmpReceiver.getLastReceived(SNMP_TIMEOUT));

    mgr.setServerProperty("snmp.port", port + "");
    svc.sendSnmpTrap(trap);
    PDU recv = snmpReceiver.getLastReceived(SNMP_TIMEOUT);
    assertNotNull(recv);

    PDUv1 pdu = (PDUv1)recv;
    assertEquals(NotificationService.MERLIN_OID, pdu.getEnterprise());
    assertEquals(PDUv1.ENTERPRISE_SPECIFIC, pdu.getGenericTrap());
    assertEquals(trap.getTrap().toInt(), pdu.getSpecificTrap());
    // The PDU timestamp must equal the Trap's hundredths-of-a-second uptime count.
    assertEquals(trap.getTimestamp(), pdu.getTimestamp());

    // Check the actual args.
    OID rootOid = NotificationService.composeOid(NotificationService.MERLIN_OID,
        trap.getTrap().toInt());
    int vi = 0;
    VariableBinding vb = recv.get(vi);
    assertEquals(NotificationService.composeOid(rootOid, vi), vb.getOid());
    Variable v = vb.getVariable();
    assertTrue(v instanceof OctetString);
    OctetString os = (OctetString)v;
    assertEquals(varStr, os.toString());
    vi++;

    vb = recv.get(vi);
    assertEquals(NotificationService.composeOid(rootOid, vi), vb.getOid());
    v = vb.getVariable();
    assertTrue(v instanceof Integer32);
    Integer32 i32 = (Integer32)v;
    assertEquals(varInt, i32.toInt());
    vi++;

    vb = recv.get(vi);
    assertEquals(NotificationService.composeOid(rootOid, vi), vb.getOid());
    v = vb.getVariable();
    assertTrue(v instanceof OID);
    OID oid = (OID)v;
    assertEquals(NotificationService.MYSQL_ENTERPRISE_OID, oid);
    vi++;

    vb = recv.get(vi);
    assertEquals(NotificationService.composeOid(rootOid, vi), vb.getOid());
    v = vb.getVariable();
    assertTrue(v instanceof IpAddress);
    IpAddress ipa = (IpAddress)v;
    assertEquals(varAddr, ipa.getInetAddress());
    vi++;

    vb = recv.get(vi);
    assertEquals(NotificationService.composeOid(rootOid, vi), vb.getOid());
    v = vb.getVariable();
    // The null String sent fifth arrives as an SNMP Null.
    assertTrue(v instanceof Null);
  }

  public void testSendCryForHelpTrap() {
    // This has already been tested in testSendSnmpTrap
    // Just make sure it sends a trap
    snmpReceiver = new SnmpTrapReceiver(port);
    configureSnmpTarget(mgr, "127.0.0.1", port);
    String msg = "Something bad happened!";
    // The Throwable's message is expected as the first variable of an ERROR trap.
    Throwable t = new RuntimeException(msg);
    svc.sendCryForHelpTrap(t);
    PDU recv = snmpReceiver.getLastReceived(SNMP_TIMEOUT);
    assertNotNull(recv);
    PDUv1 pdu = (PDUv1)recv;
    assertEquals(NotificationService.MERLIN_OID, pdu.getEnterprise());
    assertEquals(PDUv1.ENTERPRISE_SPECIFIC, pdu.getGenericTrap());
    assertEquals(recv.toString(), TrapType.ERROR.toInt(),
      pdu.getSpecificTrap());
    Variable v = recv.get(0).getVariable();
    assertEquals(msg, v.toString());
  }

  public void testSendUpDownTrap() {
    // This has already been tested in testSendSnmpTrap
    // Just make sure it sends a trap
    snmpReceiver = new SnmpTrapReceiver(port);
    configureSnmpTarget(mgr, "127.0.0.1", port);
    String msg = "up";
    // The given text is expected as the first variable of an UPDOWN trap.
    svc.sendUpDownTrap(msg);
    PDU recv = snmpReceiver.getLastReceived(SNMP_TIMEOUT);
    assertNotNull(recv);
    PDUv1 pdu = (PDUv1)recv;
    assertEquals(NotificationService.MERLIN_OID, pdu.getEnterprise());
    assertEquals(PDUv1.ENTERPRISE_SPECIFIC, pdu.getGenericTrap());
    assertEquals(TrapType.UPDOWN.toInt(),
      pdu.getSpecificTrap());
    Variable v = recv.get(0).getVariable();
    assertEquals(msg, v.toString());
  }

  public void testTrapConstantsDefinintionsHaveNotChanged() {
    // Enforce that the definition of the trap types has not changed.
    // If any of these assertion fail, make sure that the overall trap
    // type definition is correct, and what you intend to do.
    assertEquals(1, TrapType.ADVISOR.toInt());
    assertEquals(2, TrapType.UPDOWN.toInt());
    assertEquals(3, TrapType.ERROR.toInt());
    assertSame(TrapType.ADVISOR, TrapType.fromInteger(1));
    assertSame(TrapType.UPDOWN, TrapType.fromInteger(2));
    assertSame(TrapType.ERROR, TrapType.fromInteger(3));
    assertEquals("Advisor", TrapType.ADVISOR.toString());
    assertEquals("Up/Down", TrapType.UPDOWN.toString());
    assertEquals("Error", TrapType.ERROR.toString());
  }

  /**
   * Compares PDU type, enterprise, generic and specific trap numbers, then every variable
   * binding's OID and value in order; timestamp and agent address are not compared.
   */
  private static void assertEquals(PDUv1 exp, PDU recv) {
    assertTrue(recv instanceof PDUv1);
    PDUv1 rv1 = (PDUv1)recv;
    assertEquals(exp.getType(), recv.getType());
    assertEquals(exp.getEnterprise(), rv1.getEnterprise());
    assertEquals(exp.getGenericTrap(), rv1.getGenericTrap());
    assertEquals(exp.getSpecificTrap(), rv1.getSpecificTrap());
    VariableBinding[] expVb = exp.toArray();
    VariableBinding[] recvVb = recv.toArray();
    assertEquals(expVb.length, recvVb.length);
    for (int i = 0; i < expVb.length; i++) {
      VariableBinding evb = expVb[i];
      VariableBinding rvb = recvVb[i];
      assertEquals(evb.getOid(), rvb.getOid());
      assertEquals(evb.getVariable(), rvb.getVariable());
    }
  }

  /**
   * Turns SNMP on and sets target and port together, the full set the send tests need; the port is
   * stored as a decimal string.
   */
  public static void configureSnmpTarget(ApplicationService mgr, String target,
      int port) {
    mgr.setServerProperty("snmp.enabled", Boolean.TRUE.toString());
    mgr.setServerProperty("snmp.target", target);
    mgr.setServerProperty("snmp.port", port + "");
  }
}
