/*
 * Manages named email targets stored through rc.dbOps(), builds SNMPv1 traps and sends them over
 * UDP, and sends email through Notify. Most public send methods queue work on rc.threadPool(),
 * while the test methods send at once so that errors reach the caller. SNMP sending is gated by
 * preferencesService.isSnmpEnabled() and general email by isNotificationEnabled(), both read at
 * call time. setPreferencesService must be called before any sending or test method, because every
 * SMTP and SNMP setting is read from that service.
 */
package com.mysql.merlin.server.notification;

import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.server.MerlinService;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.monitors.MonitorOutput;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.Notify;
import com.mysql.merlin.server.preferences.PreferencesService;
import com.mysql.merlin.server.preferences.dao.Property;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.util.DateUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Service class to deliver notifications via email and SNMP
 *
 */
public class NotificationService extends MerlinService {

	private PreferencesService preferencesService;
	
	private static final int DEFAULT_SNMP_PORT = 162;

	static final OID MYSQL_ENTERPRISE_OID = new OID("1.3.6.1.4.1.24993");

	/**
	 * Enterprise OID for every trap: MYSQL_ENTERPRISE_OID with 2 appended.
	 */
	static final OID MERLIN_OID = composeOid(MYSQL_ENTERPRISE_OID, 2);

	/**
	 * Besides storing the service, it seeds snmp.community with "public" when no value is stored,
	 * so sendSnmpTrap always finds a community string.
	 */
	public void setPreferencesService(PreferencesService preferencesService) {
		this.preferencesService = preferencesService;
		Property community = preferencesService.getServerProperty("snmp.community");
		if (community.getPropValue() == null) {
			preferencesService.setServerProperty("snmp.community", "public");
		}
	}

	/**
	 * Only reads the user name, so the one effect is that a null user throws NullPointerException.
	 */
	@SuppressWarnings("unused")
	private void checkSecurity(UserEntry user) {
		user.getUserName();
	}

	public EmailTarget getTarget(UserEntry user, String targetName) {
		checkSecurity(user);
		return rc.dbOps().getTarget(targetName);
	}

	public EmailTarget getTarget(int id) {
		return rc.dbOps().getTarget(id);
	}

	private String formatRecipients(String recipients)
	throws NotificationException {
		if (str().nullOrEmpty(recipients)) {
			throw new NotificationException(nls().getString("InvalidEmailAddress", recipients));
		}
		StringTokenizer st = new StringTokenizer(recipients, ",\r\n\t");
		String normalized = "";
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			normalized = normalized + token;
			try {
				// The parsed address is discarded; the constructor is used only for its
				// AddressException, which stops the whole list on the first bad token.
				InternetAddress address = new InternetAddress(token, true);
			} catch (AddressException e) {
				throw new NotificationException(nls().getString("InvalidEmailAddress", token));
			}
			if (st.hasMoreTokens()) {
				normalized = normalized + ", ";
			}
		}
		return normalized;
	}

	/**
	 * Checks run in order: a blank name, then an existing target with that name, then the
	 * recipients. A duplicate name is therefore reported before bad recipients.
	 */
	public EmailTarget createTarget(UserEntry caller, String targetName, String recipients) {
		if (str().nullOrEmpty(targetName)) {
			throw new NotificationException(nls().getString("InvalidTargetName", targetName));
		}
		if (getTarget(caller, targetName) != null) {
			throw new NotificationException(nls().getString("TargetExists", targetName));
		}
		checkSecurity(caller);
		recipients = formatRecipients(recipients);
		return rc.dbOps().createTarget(targetName, recipients);
	}

	/**
	 * The target must already exist; recipients are normalized the same way as on create before
	 * being stored.
	 */
	public void updateTarget(UserEntry caller, String targetName, String recipients) {
		checkTargetExists(caller, targetName);
		checkSecurity(caller);
		recipients = formatRecipients(recipients);
		rc.dbOps().updateTarget(targetName, recipients);
	}

	private void checkTargetExists(UserEntry caller, String targetName) {
		if (getTarget(caller, targetName) == null) {
			throw new NotificationException(nls().getString("TargetDoesNotExist", targetName));
		}
	}

	public void deleteTarget(UserEntry caller, String targetName) {
		checkTargetExists(caller, targetName);
		checkSecurity(caller);
		rc.dbOps().deleteTarget(targetName);
	}

	public EmailTarget[] listTargets(UserEntry caller) {
		checkSecurity(caller);
		return rc.dbOps().listTargets();
	}

	static OID composeOid(OID parent, TrapType type) {
		return composeOid(parent, type.toInt());
	}

	/**
	 * Copies parent and appends one component, leaving parent unchanged; for example MERLIN_OID
	 * plus trap value t gives MERLIN_OID.t.
	 */
	static OID composeOid(OID parent, int trapVal) {
		OID oid = new OID(parent);
		oid.append(trapVal);
		return oid;
	}

	/**
	 * The enabled check happens here and again inside sendSnmpTrap, so a trap queued while SNMP is
	 * enabled is dropped if SNMP is disabled before the job runs. Exceptions from sendSnmpTrap are
	 * not caught inside this job.
	 */
	private void sendSnmpTrapInThreadPool(final Trap trap) {
		if (!preferencesService.isSnmpEnabled()) {
			return;
		}
		Runnable snmpJob = new Runnable() {
			public void run() {
				sendSnmpTrap(trap);
			}

			public String toString() { return "SNMP Trap: " + trap; }
		};
		rc.threadPool().execute(snmpJob);
	}

	/**
	 * Reads target, port and community from the server properties on every call, so changes take
	 * effect on the next trap.
	 */
	void sendSnmpTrap(Trap trap) {
		if (!preferencesService.isSnmpEnabled()) {
			return;
		}
		String target = preferencesService.getServerProperty("snmp.target").getPropValue();
		String strPort = preferencesService.getServerProperty("snmp.port").getPropValue();
		// An empty port falls back to 162; a non-numeric value throws NumberFormatException.
		int port = str().nullOrEmpty(strPort) ? DEFAULT_SNMP_PORT : Integer.parseInt(strPort);
		String community = preferencesService.getServerProperty("snmp.community").getPropValue();
		send(trap, target, port, community);
	}

	/**
	 * Builds an SNMPv1 enterprise-specific PDU whose specific-trap code is the trap type value and
	 * whose agent address is the local host.
	 */
	private PDUv1 createPdu(Trap trap) {
		PDUv1 pdu = new PDUv1();
		pdu.setEnterprise(MERLIN_OID);
		pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		pdu.setSpecificTrap(trap.getTrap().toInt());
		pdu.setTimestamp(trap.getTimestamp());
		InetAddress addr;
		try {
			addr = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			rc.log("Notification", e);
			throw new RuntimeException(e);
		}
		pdu.setAgentAddress(new IpAddress(addr));
		// Add Payload
		OID baseOid = composeOid(MERLIN_OID, trap.getTrap());
		Variable[] vars = trap.getVariables();
		// Variable i is bound to MERLIN_OID.type.i, and null entries are skipped without shifting
		// later indexes: variables [a, null, c] produce bindings at .0 and .2 only.
		for (int i = 0; i < vars.length; i++) {
			Variable v = vars[i];
			if (v != null) {
				OID varOid = composeOid(baseOid, i);
				pdu.add(new VariableBinding(varOid, v));
			}
		}
		return pdu;
	}

	/**
	 * Sends the traps in order and stops at the first one that throws.
	 */
	public void testSnmp(String target, int port, String community, TestTrap[] testTraps) {
		for (int i = 0; i < testTraps.length; i++) {
			testSnmp(target, port, community, testTraps[i]);
		}
	}

	/**
	 * Builds a sample trap of the requested type, filling a null argument with a default, then
	 * sends it synchronously to the given target.
	 */
	public void testSnmp(String target, int port, String community, TestTrap testTrap) {
		Trap trap = null;
		String arg = testTrap.getArgument();
		switch (testTrap.getTrap()) {
			case UPDOWN:
				if (arg == null) {
					arg = "up";
				}
				trap = createUpDownTrap(arg);
				break;
			case ADVISOR:
				// The advisor sample needs at least one stored monitor and uses the first one
				// listed, with the argument as its alarm level.
				Monitor[] monitors = rc.dbOps().listMonitors(null);
				if (monitors.length == 0) {
					throw new RuntimeException("No monitors to test with");
				}
				if (arg == null) {
					arg = Merlin.CRITICAL;
				}
				MonitorOutput mo = new MonitorOutput(monitors[0], "localhost", arg, new HashMap<String, String>(), str(), new Date());
				trap = createAdvisorTrap(mo );
				break;
			case ERROR:
				if (arg == null) {
					arg = "Merlin Internal Error";
				}
				trap = createMerlinErrorTrap(new RuntimeException(arg));
				break;
		}
		send(trap, target, port, community);
	}	

	/**
	 * The PDU is built before the target is checked, so a local-host lookup failure is raised
	 * before an empty-target error.
	 */
	private void send(Trap trap, String target, int port, String community) {
		PDUv1 pdu = createPdu(trap);
		if (str().nullOrEmpty(target)) {
			throw new NotificationException(nls().getString("InvalidSnmpTarget", target));
		}
		// Parses "udp:<target>/<port>"; a null result means the target could not be parsed and is
		// reported as an invalid target.
		Address address = GenericAddress.parse("udp:" + target + "/" + port);
		if (address == null) {
			throw new NotificationException(nls().getString("InvalidSnmpTarget", target));
		}
		CommunityTarget snmpTarget = new CommunityTarget();
		snmpTarget.setAddress(address);
		// The community is masked as "****" in both log messages below.
		snmpTarget.setCommunity(new OctetString(community));

		int retries = 3;
		snmpTarget.setRetries(retries);

		int timeOut = 1500;
		snmpTarget.setTimeout(timeOut);

		int version = SnmpConstants.version1;
		snmpTarget.setVersion(version);
		
		try {
			rc.log("Notification", LogLevel.DEBUG,
					"send Trap(\n" + 
							trap.getTrapName() + "\n" +
							"to: " + address + ",\n" + 
							" Community: " + "****" + ",\n" + 
							" retries: " + retries + 
							" Timeout: " + timeOut + ",\n" + 
							" Version: " + version + "\n" + ")");

			// Each send opens its own UDP transport, and the finally block closes it even when
			// trap() throws.
			TransportMapping transport = new DefaultUdpTransportMapping();
			Snmp snmp = new Snmp(transport);
			try {
				snmp.listen();
				snmp.trap(pdu, snmpTarget);
			} finally {
				snmp.close();
			}
			
			rc.log("Notification", LogLevel.INFO, "SNMP Trap: " + trap.getTrapName() + 
					" to: " + address + 
					" Community: " + "****");
		} catch (IOException e) {
			// IOException is logged and rethrown unchecked, so synchronous callers see a
			// RuntimeException.
			rc.log("Notification", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sends a test message synchronously with the given server settings, so MessagingException
	 * reaches the caller. TLS and debug flags still come from the preferences.
	 */
	public void testEmail(
			String to, String from, String smtpServer, String smtpAccount, String smtpPassword, 
			String subject, String textBody, String htmlBody, Map<String, String> headers) 
	throws MessagingException, AddressException {
		// An empty password falls back to the stored smtp.password, so a test can reuse it without
		// resending it.
		if (str().nullOrEmpty(smtpPassword)) {
			smtpPassword = preferencesService.getServerProperty("smtp.password").getPropValue();
		}
	    boolean enableTls = preferencesService.isJavaMailTlsEnabled(); 
	    boolean enableDebug = preferencesService.isJavaMailDebugEnabled();
	    Notify notify = new Notify(to, from, smtpServer, smtpAccount, smtpPassword, enableTls, enableDebug, rc);
	    // Only null parts get defaults; an empty subject or body is sent as given.
	    if (subject == null) {
	    	subject = "Merlin test message subject";
	    }
	    if (textBody == null) {
	    	textBody = "Merlin test message content.";
	    }
	    if (htmlBody == null) {
	    	htmlBody = "Merlin test message content.";
	    }
		notify.sendMail(subject, textBody, htmlBody, headers);
	}

	/**
	 * Returns silently when notifications are disabled; otherwise the mail is sent on the thread
	 * pool and failures are only logged.
	 */
	public void sendEmail(
			final String recipients, final String subject, final String textBody, final String htmlBody,
			final Map<String, String> headers) {
		if (!preferencesService.isNotificationEnabled()) {
			return;
		}
		threadPoolSendEmail(recipients, subject, textBody, htmlBody, headers);
	}

	/**
	 * Sends synchronously on the calling thread; NotificationException is logged and swallowed,
	 * but the RuntimeException that send() throws on I/O failure still propagates.
	 */
	public void sendUpDownTrap(String msg) {
		try {
			Trap trap = createUpDownTrap(msg);
			sendSnmpTrap(trap);
		} catch (NotificationException e) {
			rc.log("Notification", e);
		}
	}

	public void sendAdvisorStateChangeTrap(MonitorOutput mo) {
		Trap trap = createAdvisorTrap(mo);
		sendSnmpTrapInThreadPool(trap);
	}

	private Trap createAdvisorTrap(MonitorOutput mo) {
		Trap trap = new Trap(TrapType.ADVISOR, mo.getTimestamp());
		trap.add(mo.getServerName());
		trap.add(mo.getAlarmLevel());
		trap.add(mo.getCategory());
		trap.add(DateUtil.toString(mo.getTimestamp()));
		trap.add(mo.getMonitorName());
		trap.add(mo.getDescription());
		trap.add(mo.getAdvice());
		trap.add(mo.getCommand());
		trap.add(mo.getInfo());
		trap.add(mo.getMonitorExpression());
		trap.add(mo.getExpression());
		trap.add(mo.getCopyright());
		return trap;
	}

	private Trap createUpDownTrap(String msg) {
		Trap trap = new Trap(TrapType.UPDOWN);
		trap.add(msg);
		return trap;
	}

	/**
	 * Queues an error trap and an error email. The email is not gated by isNotificationEnabled.
	 */
	public void sendCryForHelp(Throwable t) {
		sendCryForHelpTrap(t);
		sendCryForHelpEmail(t);
	}

	void sendCryForHelpTrap(Throwable t) {
		Trap trap = createMerlinErrorTrap(t);
		sendSnmpTrapInThreadPool(trap);
	}

	private Trap createMerlinErrorTrap(Throwable t) {
		Trap trap = new Trap(TrapType.ERROR);
		trap.add(t.getLocalizedMessage());
		trap.add(str().stackToString(t));
		return trap;
	}

	void sendCryForHelpEmail(Throwable t) {
		// The message goes to the system credentials' from address; the stack trace serves as both
		// the text and the HTML body.
		String recipients = preferencesService.getSystemEmailCredentials().getFrom();
		String subject = t.getLocalizedMessage();
		String body = str().stackToString(t);
		Map<String, String> emptyMap = Collections.emptyMap();
		threadPoolSendEmail(recipients, subject, body, body, emptyMap);
	}

	private void threadPoolSendEmail(
			final String recipients, final String subject, final String textBody, final String htmlBody,
			final Map<String, String> headers) {
		// Every exception is caught and logged inside the job, so a failed mail never escapes into
		// the pool thread. toString labels the job with its subject.
		Runnable sendMail = new Runnable() {
			public void run() {
				try {
					innerSendEmail(recipients, subject, textBody, htmlBody, headers);
				} catch (Exception e) {
					rc.log("Notification", e);
				}
			}
			public String toString() { return "Send Email. Subject: " + subject; }
		};
		rc.threadPool().execute(sendMail);
	}

	/**
	 * Uses the stored system email credentials, replaces the recipient, and lets Notify retry
	 * twice with 30 seconds between attempts.
	 */
	private void innerSendEmail(
			final String recipients, final String subject, final String textBody, final String htmlBody,
			final Map<String, String> headers) 
	throws Exception {
		Notify notify = preferencesService.getSystemEmailCredentials();
		notify.setTo(recipients);
		int retries = 2;
		int secondsDelayBetween = 30;
		rc.log("Notification", LogLevel.DEBUG,
				"sendMail(\n" + 
						" to: " + notify.getTo() + ",\n" + 
						" subject: " + subject + ",\n" + 
						" body: " + textBody + 
						" retries: " + retries + ",\n" + 
						" retry delay: " + secondsDelayBetween + "\n)");
		notify.sendMail(subject, textBody, htmlBody, headers, retries, secondsDelayBetween);
		rc.log("Notification", LogLevel.INFO, "Mail Sent to: " + notify.getTo() + " subject: " + subject);
	}

}
