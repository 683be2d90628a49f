/*
 * Records one rule evaluation: its alarm level, the time it was made and the variable values it
 * used. The level is stored as its string name and turned back into an AlarmLevel through
 * AlarmLevel.forName on each getLevel call. The package-private accessors expose the stored fields
 * for persistence.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.bo.rule.AlarmLevel;
import com.mysql.etools.scratch.pom.RuleEvaluation;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Hibernate implementation of our rule evaluation results interface.
 * @see com.mysql.etools.scratch.pom.RuleEvaluation
 */
class HibEvaluationResult implements RuleEvaluation {
    
    private int id;
    private long timestamp;
    private String levelName;
    private Map<String, String> variables;
    
    HibEvaluationResult() { }//constructor
    
    HibEvaluationResult(AlarmLevel level, Map<String, String> variables) {
        this.levelName = level.toString();
        // The recorded time is the moment this object is constructed.
        this.timestamp = System.currentTimeMillis();
        // Copies the caller's map and wraps the copy read-only, so later changes to the argument
        // do not reach this result. setVariables, by contrast, stores the given map as is.
        this.variables = Collections.unmodifiableMap(new HashMap<String, String>(variables));
    }//constructor
    
    public AlarmLevel getLevel() {
        return AlarmLevel.forName(levelName);
    }//getLevel
    
    public Date getTime() {
        return new Date(timestamp);
    }//getTime
    
    public Map<String, String> getVariables() {
        return variables;
    }//getVariables
    
    int getId() {
        return id;
    }//getId
    
    void setId(int id) {
        this.id = id;
    }//setId
    
    String getLevelName() {
        return levelName;
    }//getLevelName
    
    void setLevelName(String levelName) {
        this.levelName = levelName;
    }//setLevelName
    
    long getTimestamp() {
        return timestamp;
    }//getTimestamp
    
    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }//setTimestamp
    
    void setVariables(Map<String, String> variables) {
        this.variables = variables;
    }//setVariables
    
}//HibEvaluationResult
