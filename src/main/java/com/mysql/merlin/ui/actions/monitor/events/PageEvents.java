/*
 * Stores the requested page number as the page filter under the Events class name. FilterEvents
 * clears that same key whenever the filter form is submitted.
 */
package com.mysql.merlin.ui.actions.monitor.events;

import com.mysql.merlin.ui.actions.BaseAction;

/**
 * Save the filter for the paging offset.
 * 
 */
public class PageEvents extends BaseAction
{
	private static final long serialVersionUID = 1L;
	private int page;

	public void setPage(int page)
	{
		this.page = page;
	}

	public String execute()
	{
		try
		{
			setFilter( Events.class.getName(), "page", page );
			
			return SUCCESS;
		}
		catch (Exception e)
		{
			setException( e );
			return ERROR;
		}
	}
}
