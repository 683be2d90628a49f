/*
 * Reads the user's graph default properties and substitutes Graph constants for any that are
 * unset. It returns them as JSON: an interval object with hours and minutes, plus width, height
 * and ret set to true. An exception is turned into a JSON error instead.
 */
package com.mysql.merlin.ui.actions.monitor.graphs;

import com.mysql.merlin.ui.actions.BaseJSONAction;
import com.mysql.merlin.ui.actions.monitor.Graph;

import org.json.JSONObject;

/**
 * Retrieve graph defaults and return the results in JSON format. 
 * 
 */
public class SetGraphDefaultsInfo extends BaseJSONAction
{
	private static final long serialVersionUID = 1L;

	private String hours;
	private String minutes;
	private int width;
	private int height;

	public String execute()
	{
		try
		{
			String userHours = getApplicationService().getUserPropertyAsString( getUser(), "graph.interval.hours.default" );
			hours = userHours != null ? userHours : Graph.DEFAULT_INTERVAL_HOURS;

			String userMinutes = getApplicationService().getUserPropertyAsString( getUser(), "graph.interval.minutes.default" );
			minutes = userMinutes != null ? userMinutes : Graph.DEFAULT_INTERVAL_MINUTES;

			// Width and height are read as ints here, while Graphs reads the same properties as
			// strings.
			Integer userWidth = getApplicationService().getUserPropertyAsInt( getUser(), "graph.width.default" );
			width = userWidth != null ? userWidth.intValue() : Graph.DEFAULT_WIDTH;

			Integer userHeight = getApplicationService().getUserPropertyAsInt( getUser(), "graph.height.default" );
			height = userHeight != null ? userHeight.intValue() : Graph.DEFAULT_HEIGHT;

			JSONObject intervalObject = new JSONObject();
			// The interval object is attached before it is filled. JSONObject keeps the reference,
			// so the later puts still appear in the reply.
			jsonContainer.put( "interval", intervalObject );
			
			intervalObject.put( "hours", hours );
			intervalObject.put( "minutes", minutes );
			jsonContainer.put( "width", width );
			jsonContainer.put( "height", height );
			// ret is only set once every value was read and stored without an exception.
			jsonContainer.put( "ret", true );
		}
		catch (Exception e)
		{
			addJsonError( e );
		}
		
		return getResult();
	}
}
