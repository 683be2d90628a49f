/*
 * Holds one rule threshold, made of an alarm level, a value and a variable name, either built from
 * a monitor Threshold or loaded by Hibernate. The level is stored as a name, and the transient
 * AlarmLevel object is derived from it. setLevelName and setAlarmLevel each update both so they
 * stay in step.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.bo.rule.AlarmLevel;
import com.mysql.etools.scratch.bo.rule.RuleThreshold;
import com.mysql.merlin.server.monitors.dao.Threshold;

@SuppressWarnings("serial")
class HibRuleThreshold implements RuleThreshold
{
    private int id;
    /**
     * Transient; setLevelName restores it from levelName through AlarmLevel.forName.
     */
    private transient AlarmLevel alarmLevel;
    private String levelName;
    private String value;
    private String variable;
    
    HibRuleThreshold()
    {
    }
    
    HibRuleThreshold(Threshold threshold)
    {
        setLevelName(threshold.getAlarmLevel().getLevelName());
        setValue(threshold.getValue());
        setVariable(threshold.getVariableName());
    }
    
    @Override
    public AlarmLevel getAlarmLevel()
    {
        return alarmLevel;
    }
    
    @Override
    public String getValue()
    {
        return value;
    }
    
    @Override
    public String getVariableName()
    {
        return variable;
    }
    
    /**
     * level must not be null, because its string form is stored at once as the level name.
     */
    @Override
    public void setAlarmLevel(AlarmLevel level)
    {
        this.alarmLevel = level;
        this.levelName = level.toString();
    }
    
    @Override
    public void setValue(String value)
    {
        this.value = value;
    }
    
    /**
     * hibernate use
     */
    int getId()
    {
        return id;
    }
    
    /**
     * hibernate use
     */
    void setId(int id)
    {
        this.id = id;
    }
    
    /**
     * hibernate use
     */
    String getLevelName()
    {
        return levelName;
    }
    
    /**
     * hibernate use
     */
    void setLevelName(String levelName)
    {
        this.levelName = levelName;
        this.alarmLevel = AlarmLevel.forName(levelName);
    }
    
    /**
     * hibernate use
     */
    String getVariable()
    {
        return variable;
    }
    
    /**
     * hibernate use
     */
    void setVariable(String variable)
    {
        this.variable = variable;
    }
}
