/*
 * Prepares the user-preferences form for the current user. It reads the stored time zone and
 * locale and the user's name and role, and builds the locale, time zone and role option lists.
 * Each value goes through getDisplayString with the same key SaveUserPreferences uses when it
 * pushes rejected input back. The overridden getters return what execute computed.
 */
package com.mysql.merlin.ui.actions.settings.userpreferences;

import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.ui.helper.Option;

import java.util.List;

public class UserPreferences extends BaseAction {

    private static final long serialVersionUID = 1L;

    /**
     * These keys are shared with SaveUserPreferences.pushBackUserInput, so renaming one side
     * breaks the redisplay of rejected input.
     */
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_USER_ROLE = "userRole";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_PASSWORD_CONFIRM = "passwordConfirm";
    public static final String KEY_TIME_ZONE = "timeZone";
    public static final String KEY_LOCALE = "locale";

    private String userNameOverride;
    private String passwordOverride;
    private String passwordConfirmOverride;
    private String locale;
    private String userRoleOverride;
    private List<Option> localeOptions;
    private List<Option> roleOptions;
    private List<Option> timeZoneOptions;

    public String timeZone;

    public String execute() throws Exception {
        try {
            timeZone = getApplicationService().getUserPropertyAsString(getUser(), "user.timezone");
            locale = getApplicationService().getUserPropertyAsString(getUser(), "user.locale");
            // The locale option list is built from the display value, not directly from the stored
            // locale.
            String currentLocale = getDisplayString(null, locale, KEY_LOCALE);
            localeOptions = getLocaleOptions(currentLocale);

            // Password fields start from the empty string; the stored password is never read here.
            passwordOverride = getDisplayString(null, "", KEY_PASSWORD);
            passwordConfirmOverride = getDisplayString(passwordConfirmOverride, "", KEY_PASSWORD_CONFIRM);

            String currentTimeZone = getDisplayString(null, timeZone, KEY_TIME_ZONE);
            timeZoneOptions = getTimeZoneOptions(currentTimeZone);

            // Name and role start from the logged-in user's own entry.
            userNameOverride = getDisplayString(null, getUser().getUserName(), KEY_USER_NAME);
            userRoleOverride = getDisplayString(null, getUser().getUserRole(), KEY_USER_ROLE);
            // The role list is built around the displayed role, so it matches the role field.
            roleOptions = getRolesOptions(userRoleOverride);

            return SUCCESS;
        } catch (Exception e) {
            setException(e);
            return ERROR;
        }

    }

    /**
     * Returns the list built by execute, which is null until execute has run.
     */
    @Override
    public List<Option> getLocaleOptions() {
        return localeOptions;
    }

    public String getPassword() {
        return passwordOverride;
    }

    public String getPasswordConfirm() {
        return passwordConfirmOverride;
    }

    @Override
    public List<Option> getRolesOptions() {
        return roleOptions;
    }

    @Override
    public List<Option> getTimeZoneOptions() {
        return timeZoneOptions;
    }

    public String getUserName() {
        return userNameOverride;
    }

    public String getUserRole() {
        return userRoleOverride;
    }

}
