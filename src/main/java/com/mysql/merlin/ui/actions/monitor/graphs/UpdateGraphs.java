/*
 * Validates the graph settings form and stores it as the filters Graphs reads under the Graphs
 * class name. A reset action clears those filters. Otherwise execute checks the interval, both
 * dates, a zero-length range, width and height, collecting every error. On any error the eleven
 * submitted values are echoed back and INPUT is returned without touching stored filters. On
 * success the old filters are cleared and all eleven values are written.
 */
package com.mysql.merlin.ui.actions.monitor.graphs;

import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.ui.actions.monitor.Graph;
import com.mysql.util.DateUtil;

/**
 * The UpdateGraphs action class.
 * 
 */
public class UpdateGraphs extends BaseAction
{
	private static final long serialVersionUID = 1L;

	private String timeDisplay;
	private String intervalHours;
	private String intervalMinutes;
	private String fromDate;
	private String fromHours;
	private String fromMinutes;
	private String toDate;
	private String toHours;
	private String toMinutes;
	private String width;
	private String height;

	/**
	 * Each setter trims its value and so needs a non-null argument. A field whose setter is never
	 * called stays null.
	 */
	public void setFromDate(String fromDate)
	{
		this.fromDate = fromDate.trim();
	}

	public void setFromHours(String fromHours)
	{
		this.fromHours = fromHours.trim();
	}

	public void setFromMinutes(String fromMinutes)
	{
		this.fromMinutes = fromMinutes.trim();
	}

	public void setHeight(String height)
	{
		this.height = height.trim();
	}

	public void setIntervalHours(String intervalHours)
	{
		this.intervalHours = intervalHours.trim();
	}

	public void setIntervalMinutes(String intervalMinutes)
	{
		this.intervalMinutes = intervalMinutes.trim();
	}

	public void setTimeDisplay(String timeDisplay)
	{
		this.timeDisplay = timeDisplay.trim();
	}

	public void setToDate(String toDate)
	{
		this.toDate = toDate.trim();
	}

	public void setToHours(String toHours)
	{
		this.toHours = toHours.trim();
	}

	public void setToMinutes(String toMinutes)
	{
		this.toMinutes = toMinutes.trim();
	}

	public void setWidth(String width)
	{
		this.width = width.trim();
	}

	/**
	 * Writes under the Graphs class name rather than this class, so Graphs finds the values.
	 */
	private void setFilter(String key, String value)
	{
		super.setFilter( Graphs.class.getName(), key, value );
	}
	
	public String execute()
	{
		try
		{
			if (action.equals("reset"))
			{
				clearFilters( Graphs.class.getName() );

				return SUCCESS;
			}

			/*
			 * Populated but zero interval.
			 */
			if (intervalHours != null && intervalMinutes != null && intervalHours.equals( "00" ) && intervalMinutes.equals( "00" ))
			{
				addActionError( getTxt( "graphs.error.zeroInterval" ) );
			}

			boolean validToDate = false;
			// A date is checked only when submitted. The valid flags let the duration check run
			// only when both dates passed.
			if (toDate != null)
			{
				if (!DateUtil.isValidEuroDate( toDate ))
				{
					addActionError( getTxt( "graphs.error.badToDate", toDate ) );
				}
				else
				{
					validToDate = true;
				}
			}
			
			boolean validFromDate = false;
			if (fromDate != null)
			{
				if (!DateUtil.isValidEuroDate( fromDate ))
				{
					addActionError( getTxt( "graphs.error.badFromDate", fromDate ) );
				}
				else
				{
					validFromDate = true;
				}
			}
			
			// A range has zero length when date, hour and minute all match, for example both ends
			// on the same day at 10:30. A null fromHours or fromMinutes never matches.
			if (validToDate && validFromDate
					&& toHours != null && toMinutes != null && toDate.equals( fromDate )
					&& toHours.equals( fromHours )
					&& toMinutes.equals( fromMinutes ))
			{
				addActionError( getTxt( "graphs.error.zeroDuration" ) );
			}
			
			try
			{
				// A missing width also lands in the NumberFormatException branch, because
				// Integer.parseInt throws it for null. So width and height are effectively
				// required.
				int widthValue = Integer.parseInt( width );
				if (widthValue < Graph.MINIMUM_WIDTH)
				{
					addActionError( getTxt( "graphs.error.minWidth", Integer.toString( Graph.MINIMUM_WIDTH ) ) );
				}
			}
			catch (NumberFormatException e)
			{
				addActionError( getTxt( "graphs.error.badWidth", width ) );
			}

			try
			{
				int heightValue = Integer.parseInt( height );
				if (heightValue < Graph.MINIMUM_HEIGHT)
				{
					addActionError( getTxt( "graphs.error.minHeight", Integer.toString( Graph.MINIMUM_HEIGHT ) ) );
				}
			}
			catch (NumberFormatException e)
			{
				addActionError( getTxt( "graphs.error.badHeight", height ) );
			}

			if (hasErrors()) // populate user input and return
			{
				addActionUserInput(Graphs.TIME_DISPLAY_KEY, timeDisplay );
				addActionUserInput(Graphs.INTERVAL_HOURS_KEY, intervalHours);
				addActionUserInput(Graphs.INTERVAL_MINUTES_KEY, intervalMinutes );
				addActionUserInput(Graphs.FROM_DATE_KEY, fromDate);
				addActionUserInput(Graphs.FROM_HOURS_KEY, fromHours );
				addActionUserInput(Graphs.FROM_MINUTES_KEY, fromMinutes );
				addActionUserInput(Graphs.TO_DATE_KEY, toDate);
				addActionUserInput(Graphs.TO_HOURS_KEY, toHours );
				addActionUserInput(Graphs.TO_MINUTES_KEY, toMinutes );
				addActionUserInput(Graphs.WIDTH_KEY, width);
				addActionUserInput(Graphs.HEIGHT_KEY, height);

				return INPUT;
			}
			
			// Clearing first drops every earlier Graphs filter, so the stored set holds only this
			// submission.
			clearFilters( Graphs.class.getName() );
			
			setFilter(Graphs.TIME_DISPLAY_KEY, timeDisplay );
			setFilter(Graphs.INTERVAL_HOURS_KEY, intervalHours);
			setFilter(Graphs.INTERVAL_MINUTES_KEY, intervalMinutes);
			setFilter(Graphs.FROM_DATE_KEY, fromDate);
			setFilter(Graphs.FROM_HOURS_KEY, fromHours);
			setFilter(Graphs.FROM_MINUTES_KEY, fromMinutes);
			setFilter(Graphs.TO_DATE_KEY, toDate);
			setFilter(Graphs.TO_HOURS_KEY, toHours);
			setFilter(Graphs.TO_MINUTES_KEY, toMinutes);
			setFilter(Graphs.WIDTH_KEY, width);
			setFilter(Graphs.HEIGHT_KEY, height);

			return SUCCESS;
		}
		catch (Exception e)
		{
			setException( e );	
			return ERROR;
		}
	}
}
