/*
 * Validates and stores the global email notification settings, optionally sending a test mail
 * first. The framework fills the fields through the setters, then calls execute, which collects
 * all validation errors and, if there are any, pushes the raw form values back and returns INPUT.
 * Only after validation passes does it try the test mail, and only after that succeeds does it
 * write server properties. Any other exception goes to setException and yields ERROR.
 */
package com.mysql.merlin.ui.actions.settings.global;

import com.mysql.etools.util.HtmlWikiFilter;
import com.mysql.etools.util.PlainWikiFilter;
import com.mysql.merlin.server.notification.NotificationException;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.util.common.NetworkingValidations;

import java.util.HashMap;
import java.util.Map;

/**
 * Action handling backend saving of email settings on the global settings form.
 */
public class SaveEmailSettings extends BaseAction {

	/**
	 * Boxed, so a missing form value can stay null, in which case execute writes no notification
	 * properties at all.
	 */
	private Boolean enableNotifications = false;
	private String fromAddress;
	private String smtpServer;
	private String smtpLogin;
	private Boolean smtpUpdatePassword = false;
	/**
	 * These start as empty strings and their setters turn null into empty, so the equals check in
	 * execute never sees null; a blank password matches a blank confirmation.
	 */
	private String smtpPassword = "";
	private String smtpPasswordConfirm = "";
	private String testEmailAddress;

	private static final long serialVersionUID = 1L;

	/**
	 * Hands every submitted value, including both passwords, back to the form so the user can
	 * correct input without retyping it.
	 */
	private void pushBackUserInput() {
		addActionUserInput("enableNotifications", enableNotifications);
		addActionUserInput("fromAddress", fromAddress);
		addActionUserInput("smtpServer", smtpServer);
		addActionUserInput("smtpLogin", smtpLogin);
		addActionUserInput("smtpUpdatePassword", smtpUpdatePassword);
		addActionUserInput("smtpPassword", smtpPassword);
		addActionUserInput("smtpPasswordConfirm", smtpPasswordConfirm);
		addActionUserInput("testEmailAddress", testEmailAddress);
	}

	/**
	 * Builds one body and runs it through both wiki filters to get plain and HTML variants, then
	 * tags the mail with the current user's name in a custom header.
	 */
	private void sendTestEmail() throws Exception {
		String to = testEmailAddress;
		String from = fromAddress;
		String server = smtpServer;
		String account = smtpLogin;
		String password = smtpPassword;
		String subject = "MySQL Enterprise Dashboard test mail";
		String body = "This is an automatically generated test mail to verify the account information entered.";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-MySQL_NMAS_User", getUser().getUserName());
		String plainBody = new PlainWikiFilter(getApplicationService()).filter(body);
		String htmlBody = new HtmlWikiFilter(getApplicationService()).filter(body);
		getApplicationService().testEmail(to, from, server, account, password, subject, plainBody, htmlBody, headers);
		addActionMessage(getTxt("settings.global.mail.notice.testMessageSent", to));
	}

	@Override
	public String execute() {
		try {
			// The from address and SMTP server are required only when notifications are switched
			// on; with them off, any values pass unchecked.
			if (Boolean.TRUE.equals(enableNotifications)) {
				if (getStr().nullOrEmpty(fromAddress)) {
					addActionError(getTxt("settings.global.error.mailAddressNeeded"));
				} else if (!NetworkingValidations.isValidEmailAddress(fromAddress)) {
					addActionError(getTxt("settings.global.error.mailAddressNeeded"));
				}
				if (getStr().nullOrEmpty(smtpServer)) {
					addActionError(getTxt("settings.global.error.smtpServerNeeded"));
				}
			}
			if (!getStr().nullOrEmpty(testEmailAddress)) {
				if (!NetworkingValidations.isValidEmailAddress(testEmailAddress)) {
					addActionError(getTxt("settings.global.error.mailAddressNeeded"));
				}
			}
			if (smtpUpdatePassword && !smtpPassword.equals(smtpPasswordConfirm)) {
				addActionError(getTxt("settings.global.error.passwordsAreDifferent"));
			}
			// All checks run before this point, so several errors are reported in one pass.
			if (hasErrors()) {
				pushBackUserInput();
				return INPUT;
			}
			// The test mail goes out before anything is saved, so a failed send leaves stored
			// settings unchanged; only NotificationException becomes a form error, and other
			// failures reach the outer catch.
			if (!getStr().nullOrEmpty(testEmailAddress)) {
				try {
					sendTestEmail();
				} catch (NotificationException mne) {
					addActionError(mne.getMessage());
					return INPUT;
				}
			}
			// Turning notifications off writes only the enabled flag, leaving the stored address,
			// server and login as they were.
			if (enableNotifications != null) {
				getApplicationService().setServerProperty("notification.enabled", enableNotifications);
				if (enableNotifications) {
					getApplicationService().setServerProperty("email.from", fromAddress);
					getApplicationService().setServerProperty("smtp.server", smtpServer);
					getApplicationService().setServerProperty("smtp.login", smtpLogin);
				}
			}
			// The password is stored only when the user asked to update it, whatever the
			// notification flag, so leaving that box unchecked keeps the existing password.
			if (smtpUpdatePassword) {
				getApplicationService().setServerProperty("smtp.password", smtpPassword);
			}
			addActionMessage(getTxt("settings.global.mail.notice.saved"));
			return SUCCESS;
		} catch (Exception e) {
			setException(e);
			return ERROR;
		}
	}

	/**
	 * @param enableNotifications
	 *            the enableNotifications to set
	 */
	public void setEnableNotifications(Boolean enableNotifications) {
		this.enableNotifications = enableNotifications;
	}

	/**
	 * @param fromAddress
	 *            the fromAddress to set
	 */
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	/**
	 * @param smtpLogin
	 *            the smtpLogin to set
	 */
	public void setSmtpLogin(String smtpLogin) {
		this.smtpLogin = smtpLogin;
	}

	/**
	 * @param smtpPassword
	 *            the smtpPassword to set
	 */
	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword != null ? smtpPassword : "";
	}

	/**
	 * @param smtpPasswordConfirm
	 *            the smtpPasswordConfirm to set
	 */
	public void setSmtpPasswordConfirm(String smtpPasswordConfirm) {
		this.smtpPasswordConfirm = smtpPasswordConfirm != null ? smtpPasswordConfirm : "";
	}

	/**
	 * @param smtpServer
	 *            the smtpServer to set
	 */
	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	/**
	 * @param smtpUpdatePassword
	 *            the smtpUpdatePassword to set
	 */
	public void setSmtpUpdatePassword(Boolean smtpUpdatePassword) {
		this.smtpUpdatePassword = smtpUpdatePassword;
	}

	/**
	 * @param testEmailAddress
	 *            the testEmailAddress to set
	 */
	public void setTestEmailAddress(String testEmailAddress) {
		this.testEmailAddress = testEmailAddress;
	}
}
