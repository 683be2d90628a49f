package com.mysql.merlin.ui.actions.settings.global;

import com.mysql.merlin.server.network.dao.MySQLNetworkException;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.util.common.NetworkingValidations;

/**
 * Save the MySQL Network login for purposes of the automatic down load of the
 * MySQL Monitor rules
 */
public class SaveMySQLNetworkCredentials extends BaseAction {

	private static final long serialVersionUID = 1L;

	/**
	 * No defaults, and the setters keep null. The checks below treat null and "" alike.
	 */
	private String networkCredentialsUsername;
	private String networkCredentialsPassword;
	private String networkCredentialsPasswordConfirm;

	private void pushBackUserInput() {
		addActionUserInput("networkCredentialsUsername", networkCredentialsUsername);
		addActionUserInput("networkCredentialsPassword", networkCredentialsPassword);
		addActionUserInput("networkCredentialsPasswordConfirm", networkCredentialsPasswordConfirm);
	}

	@Override
	public String execute() {
		try {
			// The login must be a valid email address. A missing login and a malformed one give
			// the same error.
			if (getStr().nullOrEmpty(networkCredentialsUsername)) {
				addActionError(getTxt("settings.global.error.mailAddressNeeded"));
			} else if (!NetworkingValidations.isValidEmailAddress(networkCredentialsUsername)) {
				addActionError(getTxt("settings.global.error.mailAddressNeeded"));
			}
			// Both password fields are always required, since this form has no update box.
			if (getStr().nullOrEmpty(networkCredentialsPassword) || (getStr().nullOrEmpty(networkCredentialsPasswordConfirm))) {
				addActionError(getTxt("settings.global.error.passwordsEmpty"));
			}
			// A mismatch is reported only when at least one field is filled. Two blank fields give
			// the empty error alone. For example, null and "" produce only passwordsEmpty.
			if (!getStr().nullOrEmpty(networkCredentialsPassword) || !getStr().nullOrEmpty(networkCredentialsPasswordConfirm)) {
				if (networkCredentialsPassword == null
						|| !networkCredentialsPassword.equals(networkCredentialsPasswordConfirm)) {
					addActionError(getTxt("settings.global.error.passwordsAreDifferent"));
				}
			}
			if (hasErrors()) {
				pushBackUserInput();
				return INPUT;
			}

			// saves the credentials if they are valid, otherwise an exception
			// is thrown
			try {
				getApplicationService().setMySQLNetworkCredentials(networkCredentialsUsername,
						networkCredentialsPassword, true);
			} catch (MySQLNetworkException mne) {
				// The user sees codes 1008 and 9000 as bad credentials and any other code as a
				// connection failure. In both cases the input is sent back.
				switch (mne.getCode()) {
				case 1008:
				case 9000:
					// We'll merge both of these cases and say that the
					// credentials are bad
					addActionError(getTxt("network.error.badNetworkCredentials"));
					break;
				default:
					// For 1010 and any other code.
					addActionError(getTxt("network.error.noConnect"));
				}
				pushBackUserInput();
				return INPUT;
			}

			addActionMessage(getTxt("settings.global.credentials.notice.saved"));
			return SUCCESS;
		} catch (Exception e) {
			setException(e);
			return ERROR;
		}
	}

	/**
	 * @param networkCredentialsPassword
	 *            the networkCredentialsPassword to set
	 */
	public void setNetworkCredentialsPassword(String networkCredentialsPassword) {
		this.networkCredentialsPassword = networkCredentialsPassword;
	}

	/**
	 * @param networkCredentialsPasswordConfirm
	 *            the networkCredentialsPasswordConfirm to set
	 */
	public void setNetworkCredentialsPasswordConfirm(String networkCredentialsPasswordConfirm) {
		this.networkCredentialsPasswordConfirm = networkCredentialsPasswordConfirm;
	}

	/**
	 * @param networkCredentialsUsername
	 *            the networkCredentialsUsername to set
	 */
	public void setNetworkCredentialsUsername(String networkCredentialsUsername) {
		this.networkCredentialsUsername = networkCredentialsUsername;
	}

}
