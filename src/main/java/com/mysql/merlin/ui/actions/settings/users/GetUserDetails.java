/*
 * Looks up a user by id and, if the lookup succeeds, builds the role option list around that
 * user's role. It also puts the user's name and role into the JSON container. A lookup failure or
 * any other exception becomes a JSON error, and getResult is returned in every case.
 */
package com.mysql.merlin.ui.actions.settings.users;

import com.mysql.etools.exception.CodedException;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.merlin.ui.actions.BaseJSONAction;
import com.mysql.merlin.ui.helper.Option;

import java.util.List;

public class GetUserDetails extends BaseJSONAction {

    private static final long serialVersionUID = 1L;

    private Integer userId;
    private List<Option> rolesOptions;

    public String execute() throws Exception {
        try {
            UserEntry user = null;
            try {
                user = getApplicationService().getUser(userId.intValue());
            } catch (CodedException e) {
                addJsonError(e);
            }
            // Runs only when the lookup succeeded, so user is set here.
            if (!hasErrors()) {
                rolesOptions = getRolesOptions(user.getUserRole());
                jsonContainer.put("name", user.getUserName());
                jsonContainer.put("role", user.getUserRole());
            }

        } catch (Exception e) {
            addJsonError(e);
        }
        return getResult();
    }

    @Override
    public List<Option> getRolesOptions() {
        return rolesOptions;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

}
