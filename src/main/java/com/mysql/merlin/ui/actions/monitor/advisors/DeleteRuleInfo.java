/*
 * Looks up the rule with the submitted uuid and returns its name in an object under the JSON key
 * rule. Any exception, including one from the lookup, is stored and sent as a JSON error.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.ui.actions.BaseJSONAction;

import org.json.JSONObject;

public class DeleteRuleInfo extends BaseJSONAction {
	private static final long	serialVersionUID	= 1L;

	public DeleteRuleInfo() {
		super();
	}

	private String	ruleUuid;

	public void setRuleUuid( String ruleUuid ) {
		this.ruleUuid = ruleUuid;
	}

	public String execute() {
		try {
			Monitor rule = getApplicationService().findMonitorByUuid( ruleUuid );
			JSONObject ruleObject = new JSONObject();
			jsonContainer.put( "rule", ruleObject );
			ruleObject.put( "name", rule.getName() );
		}
		catch( Exception e ) {
			setException( e );
			addJsonError( e );
		}
		return getResult();
	}

}
