/*
 * Validates and stores the SNMP notification settings submitted from the global settings form, and
 * can send test traps first. execute checks the submitted fields and stops on any error. In that
 * case pushBackUserInput hands the submitted values back for redisplay and INPUT is returned.
 * Otherwise sendTestTrap runs when a test was requested, and then the snmp.* server properties are
 * written. Any exception along the way becomes ERROR.
 */
package com.mysql.merlin.ui.actions.settings.global;

import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.server.notification.TestTrap;
import com.mysql.merlin.server.notification.TrapType;
import com.mysql.merlin.ui.actions.BaseAction;

import java.util.LinkedList;
import java.util.List;

public class SaveSnmpSettings extends BaseAction {
	private static final long serialVersionUID = 1L;

	/**
	 * The Boolean flags default to false, so an unset checkbox counts as unchecked. They are
	 * unboxed in conditions, so setting one to null throws there, and that ends in ERROR.
	 */
	private Boolean snmpEnabled = false;
	private String snmpTarget;
	private Integer snmpPort;
	private String snmpCommunityString;
	private Boolean snmpTest = false;
	private Boolean snmpTestUpDown = false;
	private Boolean snmpTestAdvisor = false;
	/**
	 * No default: with a test requested, a null severity fails validation.
	 */
	private String snmpTestAdvisorSeverity;
	private Boolean snmpTestInternalError = false;

	/**
	 * The settings page then shows what was submitted, even invalid values such as an empty
	 * target, instead of the stored settings.
	 */
	private void pushBackUserInput() {
		addActionUserInput("snmpEnabled", this.snmpEnabled);
		addActionUserInput("snmpTarget", this.snmpTarget);
		addActionUserInput("snmpPort", this.snmpPort);
		addActionUserInput("snmpCommunityString", this.snmpCommunityString);
		addActionUserInput("snmpTest", this.snmpTest);
		addActionUserInput("snmpTestUpDown", this.snmpTestUpDown);
		addActionUserInput("snmpTestAdvisor", this.snmpTestAdvisor);
		addActionUserInput("snmpTestAdvisorSeverity", this.snmpTestAdvisorSeverity);
		addActionUserInput("snmpTestInternalError", this.snmpTestInternalError);
	}

	/**
	 * Each selected test sends its trap to the submitted target, port and community, not the
	 * stored ones, and adds a notice naming the trap and target. An exception from testSnmp leaves
	 * any earlier notices in place.
	 */
	private void sendTestTrap() throws Exception {
		// For example, "localhost" and port 162 give "localhost:162".
		String targetName = this.snmpTarget + ":" + this.snmpPort;
		if (this.snmpTestUpDown) {
			// Two traps are sent, "down" and then "up", but only one notice is added.
			String arg = "down";
			TestTrap testTrap = new TestTrap(TrapType.UPDOWN, arg);
			getApplicationService().testSnmp(this.snmpTarget, this.snmpPort.intValue(),
					this.snmpCommunityString, testTrap);
			arg = "up";
			testTrap = new TestTrap(TrapType.UPDOWN, arg);
			getApplicationService().testSnmp(this.snmpTarget, this.snmpPort.intValue(),
					this.snmpCommunityString, testTrap);
			List<Object> getTxtArgs = new LinkedList<Object>();
			getTxtArgs.add("Up/Down");
			getTxtArgs.add(targetName);
			addActionMessage(getTxt(
					"settings.global.snmp.notice.testTrapSent", getTxtArgs));
		}
		if (this.snmpTestAdvisor) {
			String arg;
			// The match ignores case, so "critical" maps to Merlin.CRITICAL; validation leaves
			// "Info" as the only value reaching the else branch.
			if (this.snmpTestAdvisorSeverity.equalsIgnoreCase("Critical")) {
				arg = Merlin.CRITICAL;
			} else if (this.snmpTestAdvisorSeverity.equalsIgnoreCase("Warning")) {
				arg = Merlin.WARNING;
			} else {
				arg = Merlin.INFO;
			}
			TestTrap testTrap = new TestTrap(TrapType.ADVISOR, arg);
			getApplicationService().testSnmp(this.snmpTarget, this.snmpPort.intValue(),
					this.snmpCommunityString, testTrap);
			List<Object> getTxtArgs = new LinkedList<Object>();
			getTxtArgs.add(this.snmpTestAdvisorSeverity);
			getTxtArgs.add(targetName);
			addActionMessage(getTxt(
					"settings.global.snmp.notice.testTrapSent", getTxtArgs));
		}
		if (this.snmpTestInternalError) {
			// This text only labels the notice; the trap itself carries a null argument.
			String arg = "Merlin Internal Error";
			TestTrap testTrap = new TestTrap(TrapType.ERROR, null);
			getApplicationService().testSnmp(this.snmpTarget, this.snmpPort.intValue(),
					this.snmpCommunityString, testTrap);
			List<Object> getTxtArgs = new LinkedList<Object>();
			getTxtArgs.add(arg);
			getTxtArgs.add(targetName);
			addActionMessage(getTxt(
					"settings.global.snmp.notice.testTrapSent", getTxtArgs));
		}
	}

	@Override
	public String execute() {
		try {
			// All checks run before returning, so every missing field is reported at once.
			if (Boolean.TRUE.equals(snmpEnabled)) {
				if (getStr().nullOrEmpty(this.snmpTarget)) {
					addActionError(getTxt("settings.global.error.snmpTargetNeeded"));
				}
				// Zero and negative ports fail too; for example, -1 is rejected.
				if ((this.snmpPort == null) || (this.snmpPort <= 0)) {
					addActionError(getTxt("settings.global.error.snmpPortNeeded"));
				}
				if (getStr().nullOrEmpty(this.snmpCommunityString)) {
					addActionError(getTxt("settings.global.error.snmpCommunityStringNeeded"));
				}
			}
			// Severity is checked whenever a test is requested, even if the advisor trap is not
			// selected; for example, "" fails.
			if (this.snmpTest
					&& ((this.snmpTestAdvisorSeverity == null) || !(this.snmpTestAdvisorSeverity
							.equalsIgnoreCase("Critical")
							|| this.snmpTestAdvisorSeverity
									.equalsIgnoreCase("Warning") || this.snmpTestAdvisorSeverity
								.equalsIgnoreCase("Info")))) {
				addActionError(getTxt("settings.global.error.snmpInvalidSeverity"));
			}

			// if there are any errors, don't update properties.
			if (hasErrors()) {
				pushBackUserInput();
				return INPUT;
			}

			if (this.snmpTest) {
				// Traps go out before anything is stored, so a send failure returns ERROR and
				// leaves the properties unchanged.
				sendTestTrap();
			}
			// if we get here, all is well. update properties.
			if (this.snmpEnabled != null) {
				// snmp.enabled is written whenever it is non-null. Target, port and community are
				// written only when SNMP is enabled, so disabling it does not overwrite them.
				getApplicationService().setServerProperty("snmp.enabled",
						this.snmpEnabled.booleanValue());
				if (this.snmpEnabled) {
					getApplicationService().setServerProperty("snmp.target",
							this.snmpTarget);
					getApplicationService().setServerProperty("snmp.port",
							this.snmpPort.intValue());
					getApplicationService().setServerProperty("snmp.community",
							this.snmpCommunityString);
				}
			}
			addActionMessage(getTxt("settings.global.snmp.notice.saved"));
			return SUCCESS;
		} catch (Exception e) {
			setException(e);
			return ERROR;
		}
	}

	/**
	 * Setters receive the submitted form values; there are no getters.
	 */
	public void setSnmpCommunityString(String snmpCommunityString) {
		this.snmpCommunityString = snmpCommunityString;
	}

	public void setSnmpEnabled(Boolean snmpEnabled) {
		this.snmpEnabled = snmpEnabled;
	}

	public void setSnmpPort(Integer snmpPort) {
		this.snmpPort = snmpPort;
	}

	public void setSnmpTarget(String snmpTarget) {
		this.snmpTarget = snmpTarget;
	}

	public void setSnmpTest(Boolean snmpTest) {
		this.snmpTest = snmpTest;
	}

	public void setSnmpTestAdvisor(Boolean snmpTestAdvisor) {
		this.snmpTestAdvisor = snmpTestAdvisor;
	}

	public void setSnmpTestAdvisorSeverity(String snmpTestAdvisorSeverity) {
		this.snmpTestAdvisorSeverity = snmpTestAdvisorSeverity;
	}

	public void setSnmpTestInternalError(Boolean snmpTestInternalError) {
		this.snmpTestInternalError = snmpTestInternalError;
	}

	public void setSnmpTestUpDown(Boolean snmpTestUpDown) {
		this.snmpTestUpDown = snmpTestUpDown;
	}

}
