/*
 * Holds the SMTP settings for one email notification and sends multipart messages with them. The
 * constructor splits an optional port off the server string. The single-attempt sendMail builds a
 * JavaMail session from the stored fields, adds a plain-text part, an HTML alternative and any
 * extra headers, and sends it. It turns every failure into a logged NotificationException. The
 * retrying overload repeats that attempt with a sleep between failures. The inner authenticator
 * reads the enclosing instance's account and password when the session asks for them.
 */
package com.mysql.merlin.server.monitors.dao;

import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.notification.NotificationException;
import com.mysql.util.ThreadUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/** Holder for email notification information. */
public class Notify implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Port used when the server string has no ':port' suffix; kept as text because it goes straight
   * into the mail properties.
   */
  static final String DEFAULT_SMTP_PORT = "25";

  private String to;
  private String from;
  private String smtpServer;
  private String smtpAccount;
  private String smtpPassword;
  private boolean enableTLS;
  private boolean enableDebug;
  /**
   * Replaced by the constructor when the server string contains a colon; only getPort parses it to
   * a number.
   */
  private String port = DEFAULT_SMTP_PORT;

  /**
   * Supplies string helpers, logging and the sleep context used by both send methods; final, so it
   * is fixed at construction.
   */
  private final ResourceContainer rc;

  public Notify(
      String to,
      String from,
      String smtpServer,
      String smtpAccount,
      String smtpPassword,
      boolean enableTLS,
      boolean enabledDebug,
      ResourceContainer rc) {
    this.to = to;
    this.from = from;
    this.smtpServer = smtpServer;
    this.smtpAccount = smtpAccount;
    this.smtpPassword = smtpPassword;
    this.enableTLS = enableTLS;
    this.enableDebug = enabledDebug;
    this.rc = rc;

    // Splits at the first colon, e.g. 'mail.host:2525' gives host 'mail.host' and port '2525';
    // without a colon the whole string is the host and the port stays at the default, and a null
    // server skips the split.
    if (smtpServer != null) {
      int colon = this.smtpServer.indexOf(':');
      if (colon != -1) {
        this.smtpServer = smtpServer.substring(0, colon);
        this.port = smtpServer.substring(colon + 1);
      }
    }
  }

  /**
   * @return true if recipient, sender, SMTP server, account and password are all set.
   */
  public boolean isValid() {
    // Only null is checked, so empty strings still count as set.
    return to != null
        && from != null
        && smtpServer != null
        && smtpAccount != null
        && smtpPassword != null;
  }

  /**
   * One send attempt; the properties are rebuilt from the fields on every call, so field changes
   * between calls apply to the next send.
   */
  public void sendMail(
      String subject, String textBody, String htmlBody, Map<String, String> headers)
      throws AddressException, MessagingException {
    Properties mailProps = new Properties();
    mailProps.put("mail.debug", "" + enableDebug);
    mailProps.put("mail.smtp.host", smtpServer);
    mailProps.put("mail.smtp.port", port);

    mailProps.put("mail.smtp.starttls.enable", "" + enableTLS);
    Authenticator authenticator = null;
    // SMTP auth is switched on only when an account name is present; otherwise the session gets a
    // null authenticator even if a password is stored.
    if (rc.str().notNullOrEmpty(smtpAccount)) {
      mailProps.put("mail.smtp.auth", Boolean.TRUE.toString());
      // Supply the account credentials through an Authenticator
      authenticator = new MyAuthenticator();
    }

    // Session.getInstance creates a new session each time rather than the shared default one, so
    // settings from one Notify do not carry into another.
    Session mailSession = Session.getInstance(mailProps, authenticator);
    mailSession.setDebug(enableDebug);
    MimeMessage msg = new MimeMessage(mailSession);
    msg.setFrom(new InternetAddress(from));
    // The recipient string is parsed as a comma-separated address list, so one string can name
    // several recipients.
    msg.setRecipients(Message.RecipientType.TO, to);
    msg.setSubject(subject);
    msg.setSentDate(new Date());

    // Extra headers are added on top of the standard ones; a null map adds none.
    if (headers != null) {
      for (Map.Entry<String, String> mapEntry : headers.entrySet()) {
        msg.addHeader(mapEntry.getKey(), mapEntry.getValue());
      }
    }

    // Create a multipart message
    Multipart mp = new MimeMultipart("alternative");

    // Create and fill part for plain text.
    BodyPart bpText = new MimeBodyPart();
    // In an 'alternative' multipart the last part is the preferred one, so plain text goes first
    // and HTML-capable readers show the HTML part.
    bpText.setContent(textBody, "text/plain");
    mp.addBodyPart(bpText);

    // Create and fill part for the HTML content.
    BodyPart bpHtml = new MimeBodyPart();
    bpHtml.setContent(htmlBody, "text/html");
    mp.addBodyPart(bpHtml);

    msg.setContent(mp);
    // Fixes the derived headers, such as Content-Type, before the message is sent.
    msg.saveChanges();

    // Authentication failures get their own localized message; any other exception, runtime ones
    // included, gets the generic message with its text appended when present, and each case is
    // logged and rethrown as NotificationException.
    try {
      Transport.send(msg);
    } catch (AuthenticationFailedException afe) {
      String err = NLS.getInstance().getString("SmtpAuthenticationFailed");
      rc.log("Notification", LogLevel.ERROR, err);
      throw new NotificationException(err);
    } catch (Exception e) {
      String err = NLS.getInstance().getString("SmtpSendFailed");
      String reason = e.getMessage();
      if (reason != null) {
        err += " - " + reason;
      }
      rc.log("Notification", LogLevel.ERROR, err);
      throw new NotificationException(err);
    }
  }

  /**
   * Makes up to retries + 1 attempts and stops at the first success, e.g. retries = 2 gives three
   * attempts. After every failure except the one on the last attempt (i == retries) it sleeps, so
   * no delay follows the final failure. When all attempts fail, the exception from the last one is
   * thrown.
   */
  public void sendMail(
      String subject,
      String textBody,
      String htmlBody,
      Map<String, String> headers,
      int retries,
      int secodsDelayBetween)
      throws Exception {
    boolean sent = false;
    Exception caught = null;
    // we try it once, so max retries is retries + 1
    for (int i = 0; !sent && i < 1 + retries; i++) {
      try {
        sendMail(subject, textBody, htmlBody, headers);
        sent = true;
      } catch (Exception e) {
        caught = e;
        if (i != retries) {
          // Seconds to milliseconds, e.g. 30 gives 30000.
          int millis = secodsDelayBetween * 1000;
          ThreadUtil.sleepNoThrow(millis, rc);
        }
      }
    }
    // throw the exception if we never succeeded
    if (!sent) {
      throw caught;
    }
  }

  /**
   * Non-static inner class, so it returns the enclosing Notify's account and password as they are
   * at the moment the session asks.
   */
  public class MyAuthenticator extends Authenticator {
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
      return new PasswordAuthentication(smtpAccount, smtpPassword);
    }
  }

  /** Set 'to' address. */
  public void setTo(String recipients) {
    // Replaces the whole recipient string, which sendMail later parses as an address list.
    this.to = recipients;
  }

  String getServer() {
    return smtpServer;
  }

  /**
   * A non-numeric port text throws NumberFormatException here.
   */
  int getPort() {
    return Integer.parseInt(port);
  }

  public String getFrom() {
    return from;
  }

  public String getTo() {
    return to;
  }
}
