/*
 * Sets the threshold level of one named log through the application service and answers with a
 * JSON result. Both request values must be non-empty; problems, including an exception from an
 * unknown level name in valueOf or from the service, are collected as JSON errors, and getResult
 * is returned in every case.
 */
package com.mysql.merlin.ui.actions.settings.logs;

import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.ui.actions.BaseJSONAction;

public class UpdateThreshold extends BaseJSONAction {

    private static final long serialVersionUID = 1L;
    private String name;
    private String thresholdSelect;

    @Override
    public String execute() throws Exception {
        try {
            if (getStr().nullOrEmpty(name)) {
                addJsonError(getTxt("settings.logs.error.emptyLogName"));
            }
            if (getStr().nullOrEmpty(thresholdSelect)) {
                addJsonError(getTxt("settings.logs.error.invalidLogLevel"));
            }

            if (!hasJsonErrors()) {
                // thresholdSelect must be the exact name of a LogLevel constant.
                LogLevel logLevel = LogLevel.valueOf(thresholdSelect);
                if (logLevel == null) {
                    addJsonError(getTxt("settings.logs.error.invalidLogLevel"));
                } else {
                    getApplicationService().setLogLevel(logLevel, name);
                }
            }

        } catch (Exception e) {
            addJsonError(e);
        }
        return getResult();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThresholdSelect(String thresholdSelect) {
        this.thresholdSelect = thresholdSelect;
    }
}
