package com.mysql.merlin.ui.helper;

/**
 * Class for retaining information about Merlin setup.
 * This is used where application information must be known
 * before the user interface is served. 
 */
public class SetupInfo {
	
	/** Merlin console has an admin account */
	private boolean hasAdmin = true;
	/** Merlin has an agent */
	private boolean hasAgent = true;
	/** MySQL advisor ruleset is available */
	private boolean hasAdvisors = true;

	/** Flag for determining if the setup is valid */
	private boolean isValid = true;
	/** Flag for determining if the current installation is an expired trial */
	private boolean isExpiredTrial = false;

	public boolean isHasAdmin() {
		return hasAdmin;
	}
	public void setHasAdmin(boolean hasAdmin) {
		this.hasAdmin = hasAdmin;
	}
	public boolean isHasAdvisors() {
		return hasAdvisors;
	}
	public void setHasAdvisors(boolean hasAdvisors) {
		this.hasAdvisors = hasAdvisors;
	}
	public boolean isHasAgent() {
		return hasAgent;
	}
	public void setHasAgent(boolean hasAgent) {
		this.hasAgent = hasAgent;
	}
	public boolean isExpiredTrial() {
		return isExpiredTrial;
	}
	public void setExpiredTrial(boolean isExpiredTrial) {
		this.isExpiredTrial = isExpiredTrial;
	}

	public boolean isValid() {
		return isValid;
	}
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	/**
	 * Convenience method for determining if the users should be shown 
	 * the setup dialog.
	 */
	public boolean isRequiresSetup() {
		// Setup is required unless the setup is valid, is not an expired trial, and has both an
		// agent and an admin. hasAdvisors plays no part, and with the default field values this
		// returns false.
		if(isValid && !isExpiredTrial && hasAgent && hasAdmin) {
			return false;
		}
		return true;
	}
}
