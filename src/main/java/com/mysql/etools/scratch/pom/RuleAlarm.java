/*
 * Exposes one schedule's alarm: its most severe and latest evaluations, who closed it and when,
 * and a setter that records each new evaluation result.
 */
package com.mysql.etools.scratch.pom;

import com.mysql.etools.scratch.bo.User;
import com.mysql.etools.scratch.bo.rule.AlarmLevel;

import java.util.Date;
import java.util.Map;

public interface RuleAlarm {

	int getId();
	RuleSchedule getSchedule();

	Date getFixedTime();
	User getFixer();
	String getNotes();

	String getEmailTarget();

	void close(User fixer, String notes);

	RuleEvaluation getSevereResult();
	
	RuleEvaluation getLastResult();
	
	void setResult(boolean doAlarm, AlarmLevel alarmLevel, Map<String, String> vars);

}
