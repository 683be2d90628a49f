/*
 * Immutable outcome of one rule evaluation: the alarm level, the time of construction and a
 * read-only copy of the variables.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.bo.rule.AlarmLevel;
import com.mysql.etools.scratch.pom.RuleEvaluation;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class MemoryEvaluationResult implements RuleEvaluation {
	private final AlarmLevel level;
	private final Date time;
	private final Map<String,String> variables;
	
	MemoryEvaluationResult( AlarmLevel level, Map<String,String> variables ) {
		this.level = level;
		this.time = new Date();
		// Copying first means later changes to the caller's map do not show here, and callers
		// cannot modify the returned map.
		this.variables = Collections.unmodifiableMap( new HashMap<String,String>( variables ) );

	}

	public AlarmLevel getLevel() {
		return this.level;
	}

	public Date getTime() {
		return this.time;
	}

	public Map<String,String> getVariables() {
		return this.variables;
	}


}
