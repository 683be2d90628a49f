/*
 * Processes the first-run setup form in three gated phases. First, uploaded files are taken from
 * the multipart request and the fields are validated; the license key and advisor jar are imported
 * in the same phase. Second, the network credentials are stored and advisors are fetched with
 * them. Third, the admin ("manager") and agent users are created. Each phase ends with an error
 * check that returns INPUT and repopulates the fields, so a later phase runs only if every earlier
 * one added no error. The result is SUCCESS when an admin username was submitted and LOGIN
 * otherwise.
 */
package com.mysql.merlin.ui.actions;

import com.mysql.merlin.server.monitors.dao.MonitorImportInfo;
import com.mysql.merlin.server.network.dao.MySQLNetworkException;
import com.mysql.merlin.server.security.dao.UserEntry;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;

public class DoSetup extends BaseAction {
	
	private static final long serialVersionUID = 1L;
	private String credentialsUsername;
	private String credentialsPassword;
	private String credentialsPasswordConfirm;
	private String adminUsername;
	private String adminPassword;
	private String adminPasswordConfirm;
	private String agentUsername;
	private String agentPassword;
	private String agentPasswordConfirm;

	/**
	 * Filled from the multipart request inside execute, not by a setter.
	 */
	private File credentialsLicense;
	private File advisorsJar;

	public void setCredentialsUsername(String credentialsUsername) {
		this.credentialsUsername = credentialsUsername;
	}

	public void setCredentialsPassword(String credentialsPassword) {
		this.credentialsPassword = credentialsPassword;
	}	

	public void setCredentialsPasswordConfirm(String credentialsPasswordConfirm) {
		this.credentialsPasswordConfirm = credentialsPasswordConfirm;
	}

	public void setAdminUsername(String adminUsername) {
		this.adminUsername = adminUsername;
	}

	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}	

	public void setAdminPasswordConfirm(String adminPasswordConfirm) {
		this.adminPasswordConfirm = adminPasswordConfirm;
	}

	public void setAgentUsername(String agentUsername) {
		this.agentUsername = agentUsername;
	}

	public void setAgentPassword(String agentPassword) {
		this.agentPassword = agentPassword;
	}	

	public void setAgentPasswordConfirm(String agentPasswordConfirm) {
		this.agentPasswordConfirm = agentPasswordConfirm;
	}
    
	private void repopulateFields() {
		addActionUserInput("adminPassword", adminPassword);
		addActionUserInput("adminPasswordConfirm", adminPasswordConfirm);
		addActionUserInput("adminUsername", adminUsername);
		addActionUserInput("agentPassword", agentPassword);
		addActionUserInput("agentPasswordConfirm", agentPasswordConfirm);
		addActionUserInput("agentUsername", agentUsername);
		addActionUserInput("credentialsPassword", credentialsPassword);
		addActionUserInput("credentialsPasswordConfirm", credentialsPasswordConfirm);
		addActionUserInput("credentialsUsername", credentialsUsername);
	}

	public String execute() {
		try {
			// Get the files
			MultiPartRequestWrapper multipartRequest = (MultiPartRequestWrapper) ServletActionContext.getRequest();
			File credentialsLicenses[] = multipartRequest.getFiles("credentialsLicense");
			File advisorsJars[] = multipartRequest.getFiles("advisorsJar");
			// Only an upload of exactly one file is taken. Zero files or several files leave the
			// field null, so the import step is skipped.
			if (credentialsLicenses != null && credentialsLicenses.length == 1) {
			    credentialsLicense = credentialsLicenses[0];
			}
			if (advisorsJars != null && advisorsJars.length == 1) {
			    advisorsJar = advisorsJars[0];
			}

			// --- input validation ---
			
			if (credentialsUsername != null && !credentialsUsername.equals("")) {
				// A password is required only when a network username was given. The confirm match
				// is checked only once a password is present.
				if (getStr().nullOrEmpty(credentialsPassword)) {
					addActionError(getTxt("setup.error.noNetworkPassword"));
				} else if (!credentialsPassword.equals(credentialsPasswordConfirm)) {
					addActionError(getTxt("setup.error.networkPassMatch"));
				}
			}

			// A null admin username skips this block entirely, while an empty string is reported
			// as a missing admin. The agent block below follows the same rule.
			if (adminUsername != null) {
				if (!adminUsername.equals("")) {
					if (adminPassword.equals("")) {
						addActionError(getTxt("setup.error.noAdminPassword"));
					} else if (!adminPassword.equals(adminPasswordConfirm)) {
						addActionError(getTxt("setup.error.adminPassMatch"));
					}
				} else {
					addActionError(getTxt("setup.error.missingAdmin"));
				}
			}

			if (agentUsername != null) {
				if (!agentUsername.equals("")) {
					if (agentPassword.equals("")) {
						addActionError(getTxt("setup.error.noAgentPassword"));
					} else if (!agentPassword.equals(agentPasswordConfirm)) {
						addActionError(getTxt("setup.error.agentPassMatch"));
					}
				} else {
					addActionError(getTxt("setup.error.missingAgent"));
				}
			}
			
			// This error needs an empty network username together with a license file whose length
			// is zero. A null username or no license upload does not trigger it.
			if (credentialsUsername != null && credentialsLicense != null
					&& credentialsUsername.equals("") && credentialsLicense.length() == 0L) {
				addActionError(getTxt("setup.error.validationRequired"));
			}

			// --- business logic ---
			if (credentialsLicense != null && credentialsLicense.length() > 0L) {
				try {
	                String key = FileUtils.readFileToString(credentialsLicense);
		            getApplicationService().importLicenseKey(key);
				} catch (Exception e) {
					addActionError(getTxt("setup.error.invalidKey"));
				}
			}	

			if (advisorsJar != null && advisorsJar.length() > 0L) {
				try {
	                MonitorImportInfo advisorInfo = getApplicationService().importResources(advisorsJar);
	                // A result with no info or no version is treated the same as a failed import.
	                if (advisorInfo != null && advisorInfo.getVersion() != null) {
					    addActionMessage(getTxt("advisorBundle.notice.version", advisorInfo.getVersion()));
					    addActionMessage(getTxt("advisorBundle.notice.numRules", advisorInfo.getCount()));
					    addActionMessage(getTxt("advisorBundle.notice.numGraphs", advisorInfo.getGraphCount()));
					} else {
					    addActionError(getTxt("advisorBundle.error.badAdvisorsJar"));
					}
				} catch (Exception e) {
					addActionError(getTxt("advisorBundle.error.badAdvisorsJar"));
				} 
			}

			// First gate: validation and file imports.
			if (hasActionErrors()) {
				repopulateFields();
				return INPUT;
			}

			// No errors?  Do the real work now
			if (credentialsUsername != null && !credentialsUsername.equals("")) {
				try {
					getApplicationService().setMySQLNetworkCredentials(credentialsUsername, credentialsPassword, true);
					try {
						String md5password = getApplicationService().md5Hash(credentialsPassword);
						MonitorImportInfo advisorInfo = getApplicationService().importAdvisors(credentialsUsername, md5password);
					    addActionMessage(getTxt("advisorBundle.notice.version", advisorInfo.getVersion()));
					    addActionMessage(getTxt("advisorBundle.notice.numRules", advisorInfo.getCount()));
					    addActionMessage(getTxt("advisorBundle.notice.numGraphs", advisorInfo.getGraphCount()));
					} catch (Exception e) {
					    addActionMessage(getTxt("network.notice.noConnectAdvisor"));
					}
				} catch (MySQLNetworkException e) {
					// Code 1008 maps to the bad-credentials error. Every other code, 1010
					// included, maps to the no-connect error.
					switch (e.getCode()) {
						case 1008:
						    addActionError(getTxt("network.error.badNetworkCredentials"));
							break;
						case 1010:
						    addActionError(getTxt("network.error.noConnect"));
							break;
						default:
							addActionError(getTxt("network.error.noConnect"));
							break;
					}
				}
			}

			// Second gate: users are created only after the network step added no error. The
			// wrong-credentials test relies on this when it checks that no admin user exists.
			if (hasActionErrors()) {
				repopulateFields();
				return INPUT;
			}

			if (adminUsername != null) {
				// The new id is parked under "userIdTemp" and moved to "userId" only after the
				// third gate passes.
				UserEntry newUser = getApplicationService().createUser(adminUsername, adminPassword, "manager");
				session.put("userIdTemp", newUser.getUserId());
			}

			if (agentUsername != null) {
				getApplicationService().createUser(agentUsername, agentPassword, "agent");
			}
			
			if (hasActionErrors()) {
				repopulateFields();
				return INPUT;
			}
			
			// Log the newly created admin in
			Integer adminUserId = getSessionIntVal("userIdTemp");
			if (adminUserId != null) {
				session.put("userId", adminUserId);
				session.remove("userIdTemp");
			}
			// The tests show that an agent-only or empty submission ends here with LOGIN.
			if (adminUsername != null)
				return SUCCESS;
			return LOGIN;
		} catch (Exception e) {
			setException(e);
			return ERROR;
		}
	}

}
