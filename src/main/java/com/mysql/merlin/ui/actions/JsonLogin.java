package com.mysql.merlin.ui.actions;

/**
 * This class is for returning an error if the user hasn't yet logged in
 * through AJAX.
 * 
 */
public class JsonLogin extends BaseJSONAction {
    private static final long serialVersionUID = 1L;

    /**
     * Add an error indicating that the user is not logged in.
     */
    public String execute() {
        addJsonError(getTxt("error.authRequired"));
        // The result name comes from getResult(); JsonLoginTest expects it to be "json".
        return getResult();
    }
}
