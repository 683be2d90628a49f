/*
 * One stored rule evaluation: when it ran, the alarm level it reached, and its variable values.
 */
package com.mysql.etools.scratch.pom;

import com.mysql.etools.scratch.bo.rule.AlarmLevel;

import java.util.Date;
import java.util.Map;

public interface RuleEvaluation {

	Date getTime();

	AlarmLevel getLevel();
	
	Map<String, String> getVariables();

}
