/*
 * Fills the initial setup form's fields from stored action user input. execute first loads the
 * setup info into the field that the overridden getSetupInfo returns. When that info reports no
 * setup is required, execute returns "notNeeded" and every credential field stays null. Otherwise
 * it reads each field from the stored input under its matching key constant and returns "success",
 * and the getters then expose the values.
 */
package com.mysql.merlin.ui.actions;

import com.mysql.merlin.ui.helper.SetupInfo;
import com.mysql.util.Utilities;

/**
 * This action collects the user input for the initial setup
 */
public class Setup extends BaseAction {
    private static final long serialVersionUID = 1L;

    /** the object containing setup information for the database */
    private SetupInfo setupInfo;

    private String credentialsUsername;

    private String credentialsPassword;

    private String credentialsPasswordConfirm;

    private String adminUsername;

    private String adminPassword;

    private String adminPasswordConfirm;

    private String agentUsername;

    private String agentPassword;

    private String agentPasswordConfirm;

    /** key names for object getter */
    public static final String CREDENTIALS_USERNAME_KEY = "credentialsUsername";

    /**
     * Each key equals the name of the field it fills, so input must be stored under exactly these
     * strings to be picked up.
     */
    public static final String CREDENTIALS_PASSWORD_KEY = "credentialsPassword";

    public static final String CREDENTIALS_PASSWORD_CONFIRM_KEY = "credentialsPasswordConfirm";

    public static final String ADMIN_USERNAME_KEY = "adminUsername";

    public static final String ADMIN_PASSWORD_KEY = "adminPassword";

    public static final String ADMIN_PASSWORD_CONFIRM_KEY = "adminPasswordConfirm";

    public static final String AGENT_USERNAME_KEY = "agentUsername";

    public static final String AGENT_PASSWORD_KEY = "agentPassword";

    public static final String AGENT_PASSWORD_CONFIRM_KEY = "agentPasswordConfirm";

    public String getAdminPassword() {
        return this.adminPassword;
    }

    public String getAdminPasswordConfirm() {
        return this.adminPasswordConfirm;
    }

    public String getAdminUsername() {
        return this.adminUsername;
    }

    public String getAgentPassword() {
        return this.agentPassword;
    }

    public String getAgentPasswordConfirm() {
        return this.agentPasswordConfirm;
    }

    public String getAgentUsername() {
        return this.agentUsername;
    }

    public String getCredentialsPassword() {
        return this.credentialsPassword;
    }

    public String getCredentialsPasswordConfirm() {
        return this.credentialsPasswordConfirm;
    }

    public String getCredentialsUsername() {
        return this.credentialsUsername;
    }

    /**
     * @see com.mysql.merlin.ui.actions.BaseAction#getSetupInfo()
     */
    @Override
    public SetupInfo getSetupInfo() {
        // Returns null until execute has run, because the field is only assigned there.
        return this.setupInfo;
    }

    /** initialize this action */
    public String execute() {
        this.setupInfo = getSetupInfo(false);
        // setupInfo must be assigned before this check, since the check and the overridden getter
        // both read the field.
        if (!this.setupInfo.isRequiresSetup()) {
            return "notNeeded";
        }

        this.adminPassword = Utilities.getStringValue(getActionUserInput(ADMIN_PASSWORD_KEY));
        this.adminPasswordConfirm = Utilities.getStringValue(getActionUserInput(ADMIN_PASSWORD_CONFIRM_KEY));
        // Usernames go through getDisplayString with "admin" or "agent" as its second argument,
        // while passwords and the credentials username go through Utilities.getStringValue.
        this.adminUsername = getDisplayString(null, "admin", ADMIN_USERNAME_KEY);

        this.agentPassword = Utilities.getStringValue(getActionUserInput(AGENT_PASSWORD_KEY));
        this.agentPasswordConfirm = Utilities.getStringValue(getActionUserInput(AGENT_PASSWORD_CONFIRM_KEY));
        this.agentUsername = getDisplayString(null, "agent", AGENT_USERNAME_KEY);

        this.credentialsPassword = Utilities.getStringValue(getActionUserInput(CREDENTIALS_PASSWORD_KEY));
        this.credentialsPasswordConfirm = Utilities.getStringValue(getActionUserInput(CREDENTIALS_PASSWORD_CONFIRM_KEY));
        this.credentialsUsername = Utilities.getStringValue(getActionUserInput(CREDENTIALS_USERNAME_KEY));

        return "success";
    }
}
