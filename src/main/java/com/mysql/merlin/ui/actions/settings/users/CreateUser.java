/*
 * Creates a user from a JSON request after checking, in order, that the name is present and
 * unused, that the role is known, that the password is non-empty, and that the confirmation
 * matches. Errors are collected with addJsonError. The result always comes from getResult,
 * including when an exception occurs.
 */
package com.mysql.merlin.ui.actions.settings.users;

import com.mysql.etools.exception.UserUnauthorizedException;
import com.mysql.merlin.ui.actions.BaseJSONAction;
import com.mysql.util.Utilities;

public class CreateUser extends BaseJSONAction {

    private static final long serialVersionUID = 1L;

    private String userName;
    private String password;
    private String passwordConfirm;
    private String role;

    public String execute() throws Exception {
        try {
            // An empty name skips every other check, so it is the only error reported.
            if (getStr().nullOrEmpty(userName)) {
                addJsonError(getTxt("settings.users.error.invalidUserName"));
            } else {
                if (getApplicationService().userExists(getUser(), userName)) {
                    addJsonError(getTxt("settings.users.error.userAlreadyExists"));
                }
                // The role is accepted only if it is non-empty and is in the application service's
                // role list.
                if (getStr().nullOrEmpty(role)
                        || !Utilities.stringInSet(role, getApplicationService().getRoleList(), false)) {
                    addJsonError(getTxt("settings.users.error.invalidRole"));
                }

                if (password.length() == 0) {
                    addJsonError(getTxt("settings.users.error.emptyPassword"));
                }
                // The confirmation is compared only when nothing failed earlier; a duplicate name
                // with mismatched passwords reports only the duplicate.
                if (!hasErrors()) {
                    if (!password.equals(passwordConfirm)) {
                        addJsonError(getTxt("settings.global.error.passwordsAreDifferent"));
                    }
                }
                if (!hasErrors()) {
                    // An authorization failure from createUser becomes a JSON error, while other
                    // exceptions reach the outer catch.
                    try {
                        getApplicationService().createUser(getUser(), userName, password, role);
                    } catch (UserUnauthorizedException e) {
                        addJsonError(e);
                    }
                }
            }
        } catch (Exception e) {
            setException(e);
        }
        return getResult();
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordConfirm(String passwordConfirm) {
        this.passwordConfirm = passwordConfirm;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
