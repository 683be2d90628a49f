/*
 * Binds one rule to one inventory instance with an evaluation interval, email targets, enabled and
 * SNMP flags, and a current alarm; SchedulingTest expects each setter to persist, so reloaded
 * schedules show the change.
 */
package com.mysql.etools.scratch.pom;

import com.mysql.etools.scratch.bo.EmailTarget;
import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.util.Interval;

import java.util.Collection;

public interface RuleSchedule {

	int getId();

	Interval getEvalFrequency();

	void setEvalFrequency(Interval evalFrequency);
	
	InventoryObject getInstance();
	
	Rule getRule();
	
	void setTargets(EmailTarget[] targets);

	Collection<EmailTarget> getTargets();

	boolean getEnabled();

	void setEnabled(boolean enabled);

	void toggleEnabled();

	boolean getSnmpEnabled();

	void setSnmpEnabled(boolean enabled);

	Collection<VariableBinding> getVariableBindings();

	RuleAlarm getAlarm();
}
