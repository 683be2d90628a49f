/*
 * Deletes the rule with the submitted uuid and reports its name in a localized success message.
 * The name is read before the deletion so the message can use it. Failures are stored and returned
 * as a JSON error.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.ui.actions.BaseJSONAction;

public class DeleteRule extends BaseJSONAction {
	private static final long	serialVersionUID	= 1L;

	public DeleteRule() {
		super();
	}

	private String	ruleUuid;

	public void setRuleUuid( String ruleUuid ) {
		this.ruleUuid = ruleUuid;
	}

	public String execute() {
		try {
			Monitor rule = getApplicationService().findMonitorByUuid( ruleUuid );
			String ruleName = rule.getName();
			getApplicationService().deleteMonitor( rule );
			addActionMessage( getTxt( "advisors.manageRules.popup.deleteRule.notice.success", ruleName ) );
		}
		catch( Exception e ) {
			setException( e );
			addJsonError( e );
		}
		return getResult();
	}

}
