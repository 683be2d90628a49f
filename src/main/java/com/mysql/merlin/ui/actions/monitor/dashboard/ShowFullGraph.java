/*
 * Returns JSON with the graph name and a FullGraph.action URI for it under the request's context
 * path. The name is URL-encoded as UTF-8, so "CPU Utilization" becomes graphName=CPU+Utilization.
 */
package com.mysql.merlin.ui.actions.monitor.dashboard;

import com.mysql.merlin.ui.actions.BaseJSONAction;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ShowFullGraph extends BaseJSONAction {

    private static final long serialVersionUID = 1L;

    private String graphName;
    private String graphUri;

    public void setGraphName(String graphName) {
        this.graphName = graphName;
    }

    public String execute() {
        try {
            final JSONObject graphObject = new JSONObject();
            jsonContainer.put("graph", graphObject);
            graphObject.put("graphName", graphName);
            graphUri = request.getContextPath() + "/FullGraph.action?graphName=" + URLEncoder.encode(graphName, "UTF-8");
            graphObject.put("Uri", graphUri);
        } catch (Exception e) {
            setException(e);
            addJsonError(e);
        }
        return getResult();
    }

}
