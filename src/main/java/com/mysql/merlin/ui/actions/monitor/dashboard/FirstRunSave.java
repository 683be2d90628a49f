/*
 * Records the first-run settings dialog result for the current user. Saving stores the chosen time
 * zone and locale. Any other action value still clears the first-run flag.
 */
package com.mysql.merlin.ui.actions.monitor.dashboard;

import com.mysql.merlin.ui.actions.BaseJSONAction;

public class FirstRunSave extends BaseJSONAction {

    private static final long serialVersionUID = 1L;

    private String timeZone;
    private String localeName;

    public void setTimezone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setLocaleName(String localeName) {
        this.localeName = localeName;
    }

    public String execute() {
        try {
            if (action.equals("save")) {
                getApplicationService().setUserProperty(getUser(), "user.timezone", timeZone);
                getApplicationService().setUserProperty(getUser(), "user.locale", localeName);
            }
            // Runs whether or not the action was "save", so dismissing the dialog also keeps it
            // from appearing again.
            getApplicationService().setUserProperty(getUser(), "ui.firstRun", Boolean.toString(false));
        } catch (Exception e) {
            setException(e);
            addJsonError(e);
        }
        return getResult();
    }
}
