/*
 * Checks how Notify handles the SMTP server string. A plain host keeps the default port, and a
 * host:port string splits into the host and a numeric port. All-null arguments must not make the
 * constructor throw.
 */
package com.mysql.merlin.server.monitors.dao;

import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.util.Str;

public class NotifyTest extends MerlinServiceTestCase {

  final Str str = new Str();

  public void testSmtpPort() {
    String to = "test@recipient.example";
    String from = "support@vendor.example";
    String smtpServer = "mail.vendor.example";
    String smtpAccount = "support";
    String smtpPassword = "password";

    Notify notify = new Notify(to, from, smtpServer, smtpAccount, smtpPassword, true, false, mgr);
    assertEquals(smtpServer, notify.getServer());
    // getPort returns an int, so it is appended to an empty string to compare with the string
    // constant.
    assertEquals(Notify.DEFAULT_SMTP_PORT, notify.getPort() + "");

    // now try with a port
    int port = 2525;
    notify =
        new Notify(
            to,
            from,
            smtpServer + ":" + port,
            smtpAccount,
            smtpPassword,
            true,
            false,
            mgr);
    assertEquals(smtpServer, notify.getServer());
    // The port is compared as an int, so this also checks that the text after the colon parses.
    assertEquals(port, notify.getPort());
  }

  public void testNulls() {
    String to = null;
    String from = null;
    String smtpServer = null;
    String smtpAccount = null;
    String smtpPassword = null;
    // There are no assertions; the test fails only if the constructor throws, which the null check
    // on the server string prevents.
    new Notify(to, from, smtpServer, smtpAccount, smtpPassword, true, false, mgr);
  }

  public void testSendMail() throws Exception {
  }
}
