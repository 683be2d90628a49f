/*
 * Named group of rules; RuleManager schedules every rule in the Heat Chart category.
 */
package com.mysql.etools.scratch.bo.rule;

import java.util.Collection;

public interface RuleCategory {
	
	public String getName();
	
	public void setName(String categoryName);
	
	public boolean isImmutable();
	
	public Collection<Rule> getRules();

}
