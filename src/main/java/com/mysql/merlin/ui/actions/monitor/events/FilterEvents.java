/*
 * Validates the event filter form and stores its values as filters under the Events class name,
 * the same namespace PageEvents and SortEvents write to. On a reset action execute clears every
 * Events filter. Otherwise it clears paging, checks both dates and puts them in order. It then
 * records the chosen server or group and saves severity, status, both dates, category, rule and
 * limit. Invalid dates return INPUT with those seven submitted values echoed back, and nothing is
 * stored.
 */
package com.mysql.merlin.ui.actions.monitor.events;

import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.util.DateUtil;

import java.util.Date;

/**
 * Validate and define filters for display of events
 * 
 */
public class FilterEvents extends BaseAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * These defaults apply when the request omits a field. Empty dates mean no date bound, since
	 * only non-empty dates are validated and compared.
	 */
	private String severity = "alerts";
	private String status = "open";
	private String fromDate = "";
	private String toDate = "";
	private String categoryId = Events.DEFAULT_CATEGORY_ID;
	private String ruleId = Events.DEFAULT_RULE_ID;
	private String limit;
	private Integer groupId;
	private Integer serverId;
	private Integer parentGroupId;

	public void setCategoryId(String categoryId)
	{
		this.categoryId = categoryId;
	}

	public void setFromDate(String fromDate)
	{
		this.fromDate = fromDate;
	}

	public void setLimit(String limit)
	{
		this.limit = limit;
	}

	public void setRuleId(String ruleId)
	{
		this.ruleId = ruleId;
	}

	public void setSeverity(String severity)
	{
		this.severity = severity;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setToDate(String toDate)
	{
		this.toDate = toDate;
	}

	/**
	 * setGroup, setServer and setParentGroup only capture request values. execute later hands them
	 * to the inherited setGroupId, setServerId and setParentGroupId.
	 */
	public void setGroup(Integer groupId)
	{
		this.groupId = groupId;
	}

	public void setServer(Integer serverId)
	{
		this.serverId = serverId;
	}

	public void setParentGroup(Integer parentGroupId)
	{
		this.parentGroupId = parentGroupId;
	}

	private void setFilter(String key, String value)
	{
		super.setFilter(Events.class.getName(), key, value);
	}

	public String reset()
	{
		clearFilters(Events.class.getName());
		return SUCCESS;
	}

	private void resetPaging()
	{
		clearFilter(Events.class.getName(), "page");
	}

	public String execute() throws Exception
	{
		try
		{
			if (action.equals("reset")) { return reset(); }

			/*
			 * When changing a filter value, always remove the paging filter.
			 */
			resetPaging();

			if (!getStr().nullOrEmpty( fromDate ) && !DateUtil.isValidEuroDate( fromDate ))
			{
				addActionError( getTxt( "events.errors.badFromDate" ) );
			}

			if (!getStr().nullOrEmpty( toDate ) && !DateUtil.isValidEuroDate( toDate ))
			{
				addActionError( getTxt( "events.errors.badToDate" ) );
			}

			if (hasErrors())
			{
				addActionUserInput("severity", severity);
				addActionUserInput("status", status);
				addActionUserInput("fromDate", fromDate);				
				addActionUserInput("toDate", toDate);				
				addActionUserInput("categoryId", categoryId);
				addActionUserInput("ruleId", ruleId);
				addActionUserInput("limit", limit);
				
				return INPUT;
			}
			
			if (!getStr().nullOrEmpty( fromDate ) && !getStr().nullOrEmpty( toDate ))
			{
				Date fromDateDate = DateUtil.getEuroDate(fromDate);
				Date toDateDate = DateUtil.getEuroDate(toDate);
				
				// A reversed range is swapped rather than rejected: a from date later than the to
				// date is stored as the to date, and the other way round.
				if (fromDateDate.getTime() > toDateDate.getTime())
				{
					String tempDate = fromDate;
					fromDate = toDate;
					toDate = tempDate;
				}
			}

			// A server choice wins over a group. Without an explicit parent group, the user's
			// default group is recorded with the server.
			if (serverId != null )		// user has selected by server
			{
				setServerId(serverId);

				if (parentGroupId != null)
				{
					setParentGroupId( parentGroupId );
				}
				else
				{
					setParentGroupId( getDefaultGroupId() );
				}
			}
			else if ( groupId != null )	// must have selected by group
			{
				setGroupId( groupId );
			}
			
			setFilter("severity", severity);
			setFilter("status", status);
			setFilter("fromDate", fromDate);			
			setFilter("toDate", toDate);			
			setFilter("categoryId", categoryId);
			setFilter("ruleId", ruleId);
			setFilter("limit", limit);

			return SUCCESS;
		}
		catch (Exception e)
		{
			setException( e );
			return ERROR;
		}
	}
}
