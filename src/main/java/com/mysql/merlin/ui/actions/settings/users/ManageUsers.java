package com.mysql.merlin.ui.actions.settings.users;

import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.merlin.ui.actions.BaseAction;

/**
 * Loads every user and counts admins and agents. The counts decide whether delete controls are
 * offered for each kind, so at least one of each can remain.
 */
public class ManageUsers extends BaseAction {
    private static final long serialVersionUID = 1L;
    private int adminCount = 0, agentCount = 0;
    private UserEntry[] users;

    public String execute() throws Exception {
        try {
            users = getApplicationService().listAllUsers();
            for (UserEntry entry : users) {
                // Because of the else-if, a user who is both admin and agent is counted only as an
                // admin.
                if (entry.isAdmin()) {
                    adminCount++;
                } else if (entry.isAgent()) {
                    agentCount++;
                }
            }
            return SUCCESS;
        } catch (Exception e) {
            setException(e);
            return ERROR;
        }
    }

    /**
     * True only with two or more admins; with a single admin the delete option is hidden.
     */
    public boolean getShowDeleteAdmin() {
        return adminCount > 1;
    }

    public boolean getShowDeleteAgent() {
        return agentCount > 1;
    }

    public UserEntry[] getUsers() {
        return users;
    }

}
