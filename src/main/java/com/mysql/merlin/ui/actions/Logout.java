package com.mysql.merlin.ui.actions;

/**
 * This class is for handling logouts.
 * 
 */
public class Logout extends BaseAction {
    private static final long serialVersionUID = 1L;

    /**
     * Log the user out.
     */
    public String execute() throws Exception {
        // The message is added only after logOut returns without throwing.
        logOut();
        addActionMessage(getTxt("logout.successMessage"));
        return "success";
    }
}
