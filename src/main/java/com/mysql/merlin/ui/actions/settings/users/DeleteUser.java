/*
 * Deletes the user with the given id on behalf of the current user. Any exception from the call is
 * reported as a JSON error, and getResult is returned either way.
 */
package com.mysql.merlin.ui.actions.settings.users;

import com.mysql.merlin.ui.actions.BaseJSONAction;

public class DeleteUser extends BaseJSONAction {

    private static final long serialVersionUID = 1L;

    private Integer userId;

    public String execute() throws Exception {
        try {
            getApplicationService().deleteUser(getUser(), userId.intValue());
        } catch (Exception e) {
            addJsonError(e);
        }
        return getResult();
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

}
