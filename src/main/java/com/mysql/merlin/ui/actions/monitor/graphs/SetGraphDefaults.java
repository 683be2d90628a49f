/*
 * Validates the graph defaults popup and saves the interval hours, minutes, width and height as
 * user properties only when every check passes; Graphs and SetGraphDefaultsInfo read these
 * properties back. All checks run before the save, so one JSON reply can carry several errors. Any
 * exception also becomes a JSON error, and getResult is returned in every case.
 */
package com.mysql.merlin.ui.actions.monitor.graphs;

import com.mysql.merlin.ui.actions.BaseJSONAction;
import com.mysql.merlin.ui.actions.monitor.Graph;

/**
 * Validate and set the default graph interval and size. 
 * 
 */
public class SetGraphDefaults extends BaseJSONAction
{
	private static final long serialVersionUID = 1L;

	private String hours;
	private String minutes;
	private String width;
	private int widthValue;
	private String height;
	private int heightValue;

	public void setHours(String hours)
	{
		this.hours = hours;	// valid regardless of value
	}

	public void setMinutes(String minutes)
	{
		this.minutes = minutes;	// valid regardless of value
	}

	public void setWidth(String width)
	{
		this.width = width.trim();
	}

	public void setHeight(String height)
	{
		this.height = height.trim();
	}

	public String execute()
	{
		try
		{
			// Only the exact pair 00 and 00 counts as a zero interval. hours must be non-null
			// here, otherwise the outer catch reports the exception.
			if (hours.equals( "00" ) && minutes.equals( "00" ))
			{
				addJsonError( getTxt( "graphs.popup.graphDefaults.error.zeroInterval" ) );
			}

			try
			{
				// The width was trimmed by its setter, so " 40 " parses. For example, abc reports
				// badWidth, and a number below Graph.MINIMUM_WIDTH reports minWidth.
				widthValue = Integer.parseInt( width );
				
				if (widthValue < Graph.MINIMUM_WIDTH)
				{
					addJsonError( getTxt( "graphs.popup.graphDefaults.error.minWidth", Integer.valueOf( Graph.MINIMUM_WIDTH ) ) );
				}
			}
			catch (NumberFormatException e)
			{
				addJsonError( getTxt( "graphs.popup.graphDefaults.error.badWidth", width ) );
			}

			try
			{
				heightValue = Integer.parseInt( height );
				
				if (heightValue < Graph.MINIMUM_HEIGHT)
				{
					addJsonError( getTxt( "graphs.popup.graphDefaults.error.minHeight", Integer.valueOf( Graph.MINIMUM_HEIGHT ) ) );
				}
			}
			catch (NumberFormatException e)
			{
				addJsonError( getTxt( "graphs.popup.graphDefaults.error.badHeight", height ) );
			}

			if (!hasJsonErrors())
			{
				// The trimmed strings are stored rather than the parsed ints.
				getApplicationService().setUserProperty( getUser(), "graph.interval.hours.default", hours );
				getApplicationService().setUserProperty( getUser(), "graph.interval.minutes.default", minutes );
				getApplicationService().setUserProperty( getUser(), "graph.width.default", width );
				getApplicationService().setUserProperty( getUser(), "graph.height.default", height );
			}
		}
		catch (Exception e)
		{
			addJsonError( e );
		}
		
		return getResult();
	}
}
