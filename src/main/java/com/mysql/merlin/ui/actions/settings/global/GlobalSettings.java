/*
 * Reads the server's alert, SNMP, inventory, network credential and retention settings, along with
 * ServerInfo status, and prepares them for a settings form. execute must run first. It reads the
 * stored values from the application service. It then computes a display value for each form field
 * by calling the base class's getDisplayValue or getDisplayString with the matching KEY_ constant.
 * Finally it builds the option lists for the retention, re-inventory and severity selectors. The
 * getters only return these prepared fields, so before execute they return null, and the
 * ServerInfo-based ones dereference a null info.
 */
package com.mysql.merlin.ui.actions.settings.global;

import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.server.ServerInfo;
import com.mysql.merlin.server.notification.TrapType;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.ui.helper.Option;
import com.mysql.util.Interval;
import com.mysql.util.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The <code>GlobalSettings</code> class provides the Server Settings for SNMP,
 * SMTP, MySQL Network Credentials, agent and server counts and data
 * retention policies. Other information is also present. Additionally it holds
 * the options used for user interface representation.
 */
public class GlobalSettings extends BaseAction {

	/**
	 * These keys are passed as the third argument to getDisplayValue and getDisplayString in
	 * execute, one key per form field.
	 */
	public final static String KEY_ENABLE_NOTIFICATION = "enableNotifications";
	public final static String KEY_FROM_ADDRESS = "fromAddress";
	public final static String KEY_SMTP_SERVER = "smtpServer";
	public final static String KEY_SMTP_LOGIN = "smtpLogin";
	public final static String KEY_SMTP_UPDATE_PASSWORD = "smtpUpdatePassword";
	public final static String KEY_PASSWORD = "smtpPassword";
	public final static String KEY_PASSWORD_CONFIRM = "smtpPasswordConfirm";
	public final static String KEY_SNMP_ENABLED = "snmpEnabled";
	public final static String KEY_SNMP_TARGET = "snmpTarget";
	public final static String KEY_SNMP_PORT = "snmpPort";
	public final static String KEY_SNMP_COMMUNITY_STRING = "snmpCommunityString";
	public final static String KEY_SNMP_TEST = "snmpTest";
	public final static String KEY_SNMP_TEST_UPDOWN = "snmpTestUpDown";
	public final static String KEY_SNMP_TEST_ADVISOR = "snmpTestAdvisor";
	public final static String KEY_SNMP_TEST_ADVISOR_SEVERITY = "snmpTestAdvisorSeverity";
	public final static String KEY_SNMP_TEST_INTENAL_ERROR = "snmpTestInternalError";
	public final static String KEY_INVENTORY_FREQUENCY = "inventoryFrequency";
	public final static String KEY_NC_USER_NAME = "networkCredentialsUsername";
	public final static String KEY_NC_PASSWORD = "networkCredentialsPassword";
	public final static String KEY_NC_PASSWORD_CONFIRM = "networkCredentialsPasswordConfirm";
	public final static String KEY_LOG_LIFE_SPAN = "logsLifeSpan";
	public final static String KEY_DATA_LIFE_SPAN = "dataLifeSpan";
	public final static String KEY_TEST_EMAIL_ADDRESS = "testEmailAddress";

	private static final long serialVersionUID = 1L;

	/**
	 * Most settings come in pairs. The plain field holds the value read from server properties,
	 * and the Override field holds the value the getters expose to the page. The password fields
	 * have only Override fields because execute reads no stored password.
	 */
	private Boolean enableNotifications;
	private Boolean enableNotificationsOverride;
	private String fromAddress;
	private String fromAddressOverride;
	private String smtpServer;
	private String smtpServerOverride;
	private String smtpLogin;
	private String smtpLoginOverride;
	private Boolean smtpUpdatePassword;
	private Boolean smtpUpdatePasswordOverride;
	private String smtpPasswordOverride;
	private String smtpPasswordConfirmOverride;
	private Boolean snmpEnabled;
	private Boolean snmpEnabledOverride;
	private String snmpTarget;
	private String snmpTargetOverride;
	private Integer snmpPort;
	private Integer snmpPortOverride;
	private String snmpCommunityString;
	private String snmpCommunityStringOverride;
	private Boolean snmpTest;
	private Boolean snmpTestOverride;
	private Boolean snmpTestUpDown;
	private Boolean snmpTestUpDownOverride;
	private Boolean snmpTestAdvisor;
	private Boolean snmpTestAdvisorOverride;
	private String snmpTestAdvisorSeverity;
	private String snmpTestAdvisorSeverityOverride;
	private Boolean snmpTestInternalError;
	private Boolean snmpTestInternalErrorOverride;
	private Integer inventoryFrequency;
	private Integer inventoryFrequencyOverride;
	private String networkCredentialsUsername;
	private String networkCredentialsUsernameOverride;
	private String networkCredentialsPasswordOverride;
	private String networkCredentialsPasswordConfirmOverride;
	private Integer logsLifeSpan;
	private Integer logsLifeSpanOverride;
	private Integer dataLifeSpan;
	private Integer dataLifeSpanOverride;
	/**
	 * Set and refreshed only in execute. It backs the agent count, version, host, IP, server
	 * count, status and uptime getters.
	 */
	private ServerInfo info;
	private String testEmailAddress;
	/**
	 * Each list is rebuilt on every execute, with at most one entry marked selected.
	 */
	private List<Option> dataLifeSpanOptions;
	private List<Option> logsLifeSpanOptions;
	private List<Option> reinventoryOptions;
	private List<Option> severityOptions;

	/**
	 * Executes this action.
	 * 
	 * @return The SUCCESS identifier if no errors occur or the ERROR identifier
	 *         otherwise.
	 */
	public String execute() {
		try {
			// ServerInfo is fetched and refreshed first, so that the status getters report current
			// values and not a cached snapshot.
			info = getApplicationService().getServerInfo(); // Used for SERVER INFO
			info.refresh();

			// ALERTS
			enableNotifications = getApplicationService().getServerPropertyAsBoolean("notification.enabled");
			fromAddress = getApplicationService().getServerPropertyAsString("email.from");
			smtpServer = getApplicationService().getServerPropertyAsString("smtp.server");
			smtpLogin = getApplicationService().getServerPropertyAsString("smtp.login");

			// SNMP
			snmpEnabled = getApplicationService().getServerPropertyAsBoolean("snmp.enabled");
			snmpTarget = getApplicationService().getServerPropertyAsString("snmp.target");
			snmpPort = getApplicationService().getServerPropertyAsInt("snmp.port");
			snmpCommunityString = getApplicationService().getServerPropertyAsString("snmp.community");
			snmpTest = getApplicationService().getServerPropertyAsBoolean("test_snmp_trap");
			snmpTestUpDown = getApplicationService().getServerPropertyAsBoolean("" + TrapType.UPDOWN.toInt());
			snmpTestAdvisor = getApplicationService().getServerPropertyAsBoolean("" + TrapType.ADVISOR.toInt());
			snmpTestAdvisorSeverity = getApplicationService().getServerPropertyAsString(
					"test.snmp.trap.severity");
			snmpTestInternalError = getApplicationService().getServerPropertyAsBoolean("" + TrapType.ERROR.toInt());

			// Fall back to 12 hours if no inventory frequency is set
			Interval interval = new Interval(getApplicationService().getServerPropertyAsString(
					"inventory.frequency"));
			// The interval's hour count is truncated to an int. Any interval under one hour
			// therefore yields 0 and triggers the fallback below.
			inventoryFrequency = (int) interval.getHours();

			// Comparing with 0 unboxes the Integer. A zero hour count is replaced by the hours of
			// Merlin.DEFAULT_INVENTORY_FREQ.
			if (inventoryFrequency == 0) {
				interval = new Interval(Merlin.DEFAULT_INVENTORY_FREQ);
				inventoryFrequency = (int) interval.getHours();
			}
			networkCredentialsUsername = getApplicationService().getServerPropertyAsString("network.username");

			// Default to zero if no life span is set
			logsLifeSpan = getApplicationService().getServerPropertyAsInt("logs.lifespan");
			// getServerPropertyAsInt can return null when the property is absent. Defaulting to 0
			// keeps the value usable by the display lookup and the option lists.
			if (logsLifeSpan == null) {
				logsLifeSpan = new Integer("0");
			}
			dataLifeSpan = getApplicationService().getServerPropertyAsInt("data.lifespan");
			if (dataLifeSpan == null) {
				dataLifeSpan = new Integer("0");
			}

			// The raw value is passed to getDisplayValue with its key, and the result is converted
			// back to a Boolean. The same pattern with getIntegerValue gives the Integer fields.
			snmpTestUpDownOverride = Utilities.getBooleanValue(getDisplayValue(null, snmpTestUpDown,
					KEY_SNMP_TEST_UPDOWN));
			enableNotificationsOverride = Utilities.getBooleanValue(getDisplayValue(null, enableNotifications,
					KEY_ENABLE_NOTIFICATION));
			fromAddressOverride = getDisplayString(fromAddressOverride, fromAddress, KEY_FROM_ADDRESS);
			smtpLoginOverride = getDisplayString(null, smtpLogin, KEY_SMTP_LOGIN);
			smtpServerOverride = getDisplayString(null, smtpServer, KEY_SMTP_SERVER);
			smtpUpdatePasswordOverride = Utilities.getBooleanValue(getDisplayValue(null,
					smtpUpdatePassword, KEY_SMTP_UPDATE_PASSWORD));
			// The SMTP and network-credential password fields get an empty string as their
			// default, not a stored secret. This is why the test expects "" from their getters.
			smtpPasswordOverride = getDisplayString(null, "", KEY_PASSWORD);
			smtpPasswordConfirmOverride = getDisplayString(null, "", KEY_PASSWORD_CONFIRM);
			snmpEnabledOverride = Utilities
					.getBooleanValue(getDisplayValue(null, snmpEnabled, KEY_SNMP_ENABLED));
			snmpTargetOverride = getDisplayString(null, snmpTarget, KEY_SNMP_TARGET);
			snmpPortOverride = Utilities.getIntegerValue(getDisplayValue(null, snmpPort, KEY_SNMP_PORT));
			snmpTestOverride = Utilities.getBooleanValue(getDisplayValue(null, snmpTest, KEY_SNMP_TEST));
			snmpCommunityStringOverride = getDisplayString(null, snmpCommunityString,
					KEY_SNMP_COMMUNITY_STRING);
			snmpTestAdvisorOverride = Utilities.getBooleanValue(getDisplayValue(null, snmpTestAdvisor,
					KEY_SNMP_TEST_ADVISOR));
			snmpTestAdvisorSeverityOverride = getDisplayString(null, snmpTestAdvisorSeverity,
					KEY_SNMP_TEST_ADVISOR_SEVERITY);
			snmpTestInternalErrorOverride = Utilities.getBooleanValue(getDisplayValue(null,
					snmpTestInternalError, KEY_SNMP_TEST_INTENAL_ERROR));
			inventoryFrequencyOverride = Utilities.getIntegerValue(getDisplayValue(null, inventoryFrequency,
					KEY_INVENTORY_FREQUENCY));
			networkCredentialsPasswordOverride = getDisplayString(null, "",
					KEY_NC_PASSWORD);
			networkCredentialsPasswordConfirmOverride = getDisplayString(null, "",
					KEY_NC_PASSWORD_CONFIRM);
			networkCredentialsUsernameOverride = getDisplayString(null,
					networkCredentialsUsername, KEY_NC_USER_NAME);
			testEmailAddress = getDisplayString(null, "", KEY_TEST_EMAIL_ADDRESS);
			dataLifeSpanOverride = Utilities.getIntegerValue(getDisplayValue(null, dataLifeSpan,
					KEY_DATA_LIFE_SPAN));
			logsLifeSpanOverride = Utilities.getIntegerValue(getDisplayValue(null, logsLifeSpan,
					KEY_LOG_LIFE_SPAN));

			// Retention days options
			dataLifeSpanOptions = new ArrayList<Option>();
			// A null override maps to -1, which matches none of the values 0 to 52, so no entry is
			// selected. For example, an override of 2 marks only the third of the 53 entries.
			int selectedEntry = (dataLifeSpanOverride != null) ? dataLifeSpanOverride.intValue() : -1;
			for (int i = 0; i <= 52; i++) {
				Option option = new Option(Integer.toString(i), i, (i == selectedEntry));
				dataLifeSpanOptions.add(option);
			}
			logsLifeSpanOptions = new ArrayList<Option>();
			selectedEntry = (logsLifeSpanOverride != null) ? logsLifeSpanOverride.intValue() : -1;
			for (int i = 0; i <= 52; i++) {
				Option option = new Option(Integer.toString(i), i, (i == selectedEntry));
				logsLifeSpanOptions.add(option);
			}

			// Reinventory Options
			reinventoryOptions = new ArrayList<Option>();
			Option option = null;
			// This produces twelve entries: 4, 8, and so on up to 48. A frequency that is not a
			// multiple of 4, such as 6, selects none of them. If the override is null, intValue
			// throws and the catch below returns ERROR.
			for (int i = 4; i <= 48; i += 4) {
				option = new Option(Integer.toString(i), i, (i == inventoryFrequencyOverride.intValue()));
				reinventoryOptions.add(option);
			}

			// Severity Options
			severityOptions = new ArrayList<Option>();
			// A null severity is replaced by an empty string, so that equalsIgnoreCase is never
			// called on null and no option is selected.
			String severity = snmpTestAdvisorSeverityOverride;
			if (severity == null) {
				severity = "";
			}

			// The captions are localized through getTxt, but selection compares the stored
			// severity with fixed English words, ignoring case. For example, a stored "WARNING"
			// selects the second entry.
			String caption = getTxt("generic.option.severity.critical");
			option = new Option(caption, caption, severity.equalsIgnoreCase("critical"));
			severityOptions.add(option);
			caption = getTxt("generic.option.severity.warning");
			option = new Option(caption, caption, severity.equalsIgnoreCase("warning"));
			severityOptions.add(option);
			caption = getTxt("generic.option.severity.info");
			option = new Option(caption, caption, severity.equalsIgnoreCase("info"));
			severityOptions.add(option);

			return SUCCESS;
		} catch (Exception e) {
			// Any exception from the service, refresh or option building ends execution here.
			// Fields that come after the failing step stay unset.
			setException(e);
			return ERROR;
		}
	}

	/**
	 * Regular getters.
	 */
	public Integer getAgentCount() {
		// This getter depends on info, which is assigned only in execute.
		return info.getAgentCount();
	}

	/**
	 * @return Application version
	 */
	public String getAppVersion() {
		return info.getAppVersion();
	}

	/**
	 * Like the other setting getters, this returns the Override value computed in execute, not the
	 * raw server property.
	 */
	public Integer getDataLifeSpan() {
		return dataLifeSpanOverride;
	}

	public String getFromAddress() {
		return fromAddressOverride;
	}

	public String getHostName() {
		return info.getHostName();
	}

	/**
	 * The getter's name differs from its field: it exposes inventoryFrequencyOverride in whole
	 * hours, which also selects the entry in getReinventoryOptionsData.
	 */
	public Integer getReinventoryFrequency() {
		return inventoryFrequencyOverride;
	}

	public String getIp() {
		return info.getIP();
	}

	public Boolean isEnableNotifications() {
		return enableNotificationsOverride;
	}

	public List<Option> getLifeSpanOptionsData() {
		return dataLifeSpanOptions;
	}

	public List<Option> getLifeSpanOptionsLogs() {
		return logsLifeSpanOptions;
	}

	public Integer getLogsLifeSpan() {
		return logsLifeSpanOverride;
	}

	public String getNetworkCredentialsPassword() {
		return networkCredentialsPasswordOverride;
	}

	public String getNetworkCredentialsPasswordConfirm() {
		return networkCredentialsPasswordConfirmOverride;
	}

	public String getNetworkCredentialsUsername() {
		return networkCredentialsUsernameOverride;
	}

	public List<Option> getReinventoryOptionsData() {
		return reinventoryOptions;
	}

	public Integer getServerCount() {
		return info.getServerCount();
	}

	/**
	 * Overrides the base accessor to return the ServerInfo instance refreshed during execute.
	 */
	@Override
	public ServerInfo getServerInfo() {
		return info;
	}

	public List<Option> getSeverityOptions() {
		return severityOptions;
	}

	public String getSmtpLogin() {
		return smtpLoginOverride;
	}

	public String getSmtpPassword() {
		return smtpPasswordOverride;
	}

	public String getSmtpPasswordConfirm() {
		return smtpPasswordConfirmOverride;
	}

	public String getSmtpServer() {
		return smtpServerOverride;
	}

	public Boolean isSmtpUpdatePassword() {
		return smtpUpdatePasswordOverride;
	}

	public String getSnmpCommunityString() {
		return snmpCommunityStringOverride;
	}

	public Boolean isSnmpEnabled() {
		return snmpEnabledOverride;
	}

	public Integer getSnmpPort() {
		return snmpPortOverride;
	}

	public String getSnmpTarget() {
		return snmpTargetOverride;
	}

	public Boolean isSnmpTest() {
		return snmpTestOverride;
	}

	public Boolean isSnmpTestAdvisor() {
		return snmpTestAdvisorOverride;
	}

	public String getSnmpTestAdvisorSeverity() {
		// Returns the severity before any null-to-empty replacement, so it can be null even though
		// the severity list was built from an empty string.
		return snmpTestAdvisorSeverityOverride;
	}

	public Boolean isSnmpTestInternalError() {
		return snmpTestInternalErrorOverride;
	}

	public Boolean isSnmpTestUpDown() {
		return snmpTestUpDownOverride;
	}

	public String getStatus() {
		return info.getStatus();
	}

	public String getTestEmailAddress() {
		// Comes straight from getDisplayString with an empty default. No server property is read
		// for it.
		return testEmailAddress;
	}

	public Date getUpSince() {
		// Returns ServerInfo's uptime value as of the refresh in execute.
		return info.getUpTime();
	}
}
