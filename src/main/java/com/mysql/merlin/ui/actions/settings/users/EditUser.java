/*
 * Updates an existing user, found by id, from a JSON request. If the lookup fails, the error is
 * recorded and every later step is skipped. Otherwise the new name, the role and an optional
 * matching password pair are validated. If nothing failed, updateUser is called with the current
 * user as the one making the change and the looked-up user as its target.
 */
package com.mysql.merlin.ui.actions.settings.users;

import com.mysql.etools.exception.CodedException;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.merlin.ui.actions.BaseJSONAction;
import com.mysql.util.Utilities;

public class EditUser extends BaseJSONAction {

    private Integer userId;
    private String newUserName;
    private String password;
    private String passwordConfirm;
    private String role;
    private static final long serialVersionUID = 1L;

    public String execute() throws Exception {
        try {
            UserEntry user = null;
            try {
                // A CodedException here is recorded, so hasErrors below stays true and the user
                // entry is never dereferenced.
                user = getApplicationService().getUser(userId.intValue());
            } catch (CodedException e) {
                addJsonError(e);
            }
            if (!hasErrors()) {
                if (getStr().nullOrEmpty(newUserName)) {
                    addJsonError(getTxt("settings.users.error.invalidUserName"));
                } else {
                    // Uniqueness is checked only when the name actually changes, so keeping one's
                    // own name is not flagged as a duplicate.
                    if (!user.getUserName().equals(newUserName)) {
                        if (getApplicationService().userExists(getUser(), newUserName)) {
                            addJsonError(getTxt("settings.users.error.userAlreadyExists"));
                        }
                    }
                }
                if (getStr().nullOrEmpty(role)
                        || !Utilities.stringInSet(role, getApplicationService().getRoleList(), false)) {
                    addJsonError(getTxt("settings.users.error.invalidRole"));
                }

                // Passwords are compared only when either field has text; "x" and "" fails, and
                // two empty fields pass.
                if (!getStr().nullOrEmpty(password) || !getStr().nullOrEmpty(passwordConfirm)) {
                    if (!password.equals(passwordConfirm)) {
                        addJsonError(getTxt("settings.global.error.passwordsAreDifferent"));
                    }
                }

                if (!hasErrors()) {
                    try {
                        getApplicationService().updateUser(getUser(), user, password, role, newUserName);
                    } catch (CodedException e) {
                        // This handler records only the exception message, while the lookup
                        // failure above records the exception itself.
                        addJsonError(e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            addJsonError(e);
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

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * The request's userName parameter is stored as newUserName.
     */
    public void setUserName(String userName) {
        this.newUserName = userName;
    }

}
