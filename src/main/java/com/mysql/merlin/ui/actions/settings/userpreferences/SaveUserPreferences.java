/*
 * Handles the user-preferences form submission by validating the user name, role, time zone,
 * locale and an optional password change, and reports every failed check as an action error. If
 * any check fails, pushBackUserInput stores what was submitted under the UserPreferences key
 * constants and the form is returned as "input". If all checks pass, the time zone and locale are
 * saved as user properties and the current user is updated through the application service.
 */
package com.mysql.merlin.ui.actions.settings.userpreferences;

import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.util.Utilities;

public class SaveUserPreferences extends BaseAction {

    private static final long serialVersionUID = 1L;

    private String userName;
    /**
     * Defaults to the empty string, so the length checks in execute still work when no password
     * field was submitted.
     */
    private String passwordUpdate           = "";
    private String passwordUpdateConfirm    = "";
    private String localeName;
    private String userRole;
    public String  timeZone;

    /**
     * Stores each submitted value under the key UserPreferences passes to getDisplayString,
     * including both password fields, so the redisplayed form can show what was typed.
     */
    private void pushBackUserInput() {
        addActionUserInput(UserPreferences.KEY_USER_NAME, userName);
        addActionUserInput(UserPreferences.KEY_USER_ROLE, userRole);
        addActionUserInput(UserPreferences.KEY_PASSWORD, passwordUpdate);
        addActionUserInput(UserPreferences.KEY_PASSWORD_CONFIRM, passwordUpdateConfirm);
        addActionUserInput(UserPreferences.KEY_TIME_ZONE, timeZone);
        addActionUserInput(UserPreferences.KEY_LOCALE, localeName);
    }

    public String execute() throws Exception {
        try {
            // Validation
            if (getStr().nullOrEmpty(userName)) {
                addActionError(getTxt("settings.userprefs.error.userNameNeeded"));
            }

            // The role must be non-empty and must also appear in the list the application service
            // returns from getRoleList.
            if (getStr().nullOrEmpty(userRole)
                    || !Utilities.stringInSet(userRole, getApplicationService().getRoleList(), false)) {
                addActionError(getTxt("settings.userprefs.error.invalidUserRole"));
            }

            if (getStr().nullOrEmpty(timeZone)) {
                addActionError(getTxt("settings.userprefs.error.invalidTimeZone"));
            }

            if (getStr().nullOrEmpty(localeName)) {
                addActionError(getTxt("settings.userprefs.error.invalidLocale"));
            }

            // Both fields are compared only when at least one has text, so leaving both empty
            // skips the check; "abc" and "" gives the mismatch error.
            if (passwordUpdate.length() > 0 || passwordUpdateConfirm.length() > 0) {
                if (!passwordUpdate.equals(passwordUpdateConfirm)) {
                    addActionError(getTxt("settings.global.error.passwordsAreDifferent"));
                }
            }

            // Every check above runs before this test, so all errors from one submission are
            // reported together.
            if (hasErrors()) {
                pushBackUserInput();
                return "input";
            }

            // Uses the same property keys that UserPreferences.execute reads back.
            getApplicationService().setUserProperty(getUser(), "user.timezone", timeZone);
            getApplicationService().setUserProperty(getUser(), "user.locale", localeName);

            // The current user is passed both as the user doing the update and as the user being
            // updated.
            getApplicationService().updateUser(getUser(), getUser(), passwordUpdate, userRole, userName);
            return SUCCESS;
        } catch (Exception e) {
            setException(e);
            return "input";
        }
    }

    public void setPasswordUpdate(String password) {
        passwordUpdate = password;
    }

    public void setPasswordUpdateConfirm(String passwordConfirm) {
        this.passwordUpdateConfirm = passwordConfirm;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setLocaleName(String locale) {
        localeName = locale;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

}
