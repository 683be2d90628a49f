/*
 * Turns a column click into sort filters under the Events class name, keeping a primary and a
 * secondary sort. A first click makes the column primary, descending. Clicking the primary again
 * flips its direction. Clicking another column makes it primary descending and demotes the old
 * primary, with its direction, to secondary.
 */
package com.mysql.merlin.ui.actions.monitor.events;

import com.mysql.merlin.ui.actions.BaseAction;

/**
 * Set the primary and secondary sort options.
 * 
 */
public class SortEvents extends BaseAction
{
	private static final long serialVersionUID = 1L;

	private String column;

	public void setColumn(String column)
	{
		this.column = column;
	}

	public String execute()
	{
		try
		{
			if (column == null)
			{
				addActionError( getTxt( "events.error.noSortColumn" ) );
			}

			if (hasErrors()) { return INPUT; }

			String primarySort = (String)getFilter( Events.class.getName(), "primarySort", null );
			// Direction counts as descending when none has been stored yet.
			Boolean primarySortDesc = (Boolean)getFilter( Events.class.getName(), "primarySortDesc", true );

			if (primarySort == null)
			{
				setFilter( Events.class.getName(), "primarySort", column );
				setFilter( Events.class.getName(), "primarySortDesc", true);
			}
			else if (primarySort.equals( column ))
			{
				setFilter( Events.class.getName(), "primarySortDesc", !primarySortDesc );
			}
			else
			{
				// Example: with primary A ascending, a click on B stores primary B descending and
				// secondary A ascending; any earlier secondary is replaced.
				setFilter( Events.class.getName(), "primarySort", column );
				setFilter( Events.class.getName(), "primarySortDesc", true);
				setFilter( Events.class.getName(), "secondarySort", primarySort );
				setFilter( Events.class.getName(), "secondarySortDesc", primarySortDesc );
			}

			return SUCCESS;
		}
		catch (Exception e)
		{
			setException( e );
			return ERROR;
		}
	}
}
