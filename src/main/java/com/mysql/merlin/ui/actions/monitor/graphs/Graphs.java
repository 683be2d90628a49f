/*
 * Prepares the graph page: execute loads the stored graph settings into fields, then lists every
 * design returned by the application service as a name and id pair. Each setting is looked up
 * under the Graphs class name, where UpdateGraphs stores the form. A missing setting falls back to
 * the user's default properties saved by SetGraphDefaults, then to Graph constants. The getters
 * and option lists are built from these fields, so they only give meaningful values after execute
 * has run.
 */
package com.mysql.merlin.ui.actions.monitor.graphs;

import com.mysql.merlin.server.graph.Design;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.merlin.ui.actions.monitor.Graph;
import com.mysql.merlin.ui.helper.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * Display the graphs.
 * 
 */
public class Graphs extends BaseAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * These filter keys are shared with UpdateGraphs, which stores and echoes form values under
	 * the same names.
	 */
	public static final String TIME_DISPLAY_KEY = "timeDisplay";
	
	public static final String INTERVAL_HOURS_KEY = "intervalHours";
	public static final String INTERVAL_MINUTES_KEY = "intervalMinutes";
	
	public static final String FROM_DATE_KEY = "fromDate";
	public static final String FROM_HOURS_KEY = "fromHours";
	public static final String FROM_MINUTES_KEY = "fromMinutes";
	public static final String TO_DATE_KEY = "toDate";
	public static final String TO_HOURS_KEY = "toHours";
	public static final String TO_MINUTES_KEY = "toMinutes";
	
	public static final String WIDTH_KEY = "width";
	public static final String HEIGHT_KEY = "height";
	
	/**
	 * These are the two time display choices offered by getTimeDisplayOptions; interval is the
	 * fallback when nothing is stored.
	 */
	public static final String TIME_DISPLAY_INTERVAL = "interval";
	public static final String TIME_DISPLAY_FROMTO = "fromTo";
	public static final String DEFAULT_TIME_DISPLAY = TIME_DISPLAY_INTERVAL;

	private List<GraphInfo> graphs = new ArrayList<GraphInfo>();
	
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

	public List<GraphInfo> getGraphs()
	{
		return graphs;
	}

	public String getTimeDisplay()
	{
		return timeDisplay;
	}

	public String getFromDate()
	{
		return fromDate;
	}

	public String getFromHours()
	{
		return fromHours;
	}

	public String getFromMinutes()
	{
		return fromMinutes;
	}

	public String getHeight()
	{
		return height;
	}

	public String getIntervalHours()
	{
		return intervalHours;
	}

	public String getIntervalMinutes()
	{
		return intervalMinutes;
	}

	public String getToDate()
	{
		return toDate;
	}

	public String getToHours()
	{
		return toHours;
	}

	public String getToMinutes()
	{
		return toMinutes;
	}

	public String getWidth()
	{
		return width;
	}

	/**
	 * Each option getter passes the current field value to the shared hour or minute option
	 * builder.
	 */
	public List<Option> getIntervalHourOptions()
	{
		return getHourOptionsSet( intervalHours );
	}

	public List<Option> getIntervalMinuteOptions()
	{
		return getMinuteOptionsSet( intervalMinutes );
	}

	public List<Option> getFromHourOptions()
	{
		return getHourOptionsSet( fromHours );
	}

	public List<Option> getFromMinuteOptions()
	{
		return getMinuteOptionsSet( fromMinutes );
	}

	public List<Option> getToHourOptions()
	{
		return getHourOptionsSet( toHours );
	}

	public List<Option> getToMinuteOptions()
	{
		return getMinuteOptionsSet( toMinutes );
	}

	public List<Option> getTimeDisplayOptions()
	{
		List<Option> timeDisplayOptions = new ArrayList<Option>();
		
		// The third Option argument is true only for the entry equal to timeDisplay. timeDisplay
		// must be non-null here, so this relies on execute having filled it.
		timeDisplayOptions.add( new Option( TIME_DISPLAY_INTERVAL, getTxt( "graphs.option.timeDisplay." + TIME_DISPLAY_INTERVAL ), timeDisplay.equals( TIME_DISPLAY_INTERVAL ) ) );
		timeDisplayOptions.add( new Option( TIME_DISPLAY_FROMTO, getTxt( "graphs.option.timeDisplay." + TIME_DISPLAY_FROMTO ), timeDisplay.equals( TIME_DISPLAY_FROMTO ) ) );
		
		return timeDisplayOptions;
	}
	
	private String getFilter(String property, String defaultValue)
	{
		// Looks up this.getClass().getName(), which matches the Graphs class name that
		// UpdateGraphs writes under. A null result stays null rather than becoming a string.
		Object filter = super.getFilter( this.getClass().getName(), property, defaultValue );
		
		return filter == null ? null : filter.toString();
	}

	/**
	 * Reads a session filter value and converts it for display.
	 * 
	 * @param key
	 * @param defaultValue
	 * @return the display form of the filter value
	 */
	private String getDisplayFromFilter(String key, String defaultValue)
	{
		String realValue = getFilter( key, defaultValue );
		
		return getDisplayString( null, realValue, key );
	}
	
	private void retrieveFilters()
	{
		// Interval and size defaults come from the user's properties, falling back to Graph
		// constants when a property is unset. The width and height constants are ints and are
		// turned into strings to match.
		String defaultIntervalHours = getApplicationService().getUserPropertyAsString( getUser(), "graph.interval.hours.default" );
		if (defaultIntervalHours == null) defaultIntervalHours = Graph.DEFAULT_INTERVAL_HOURS;
		String defaultIntervalMinutes = getApplicationService().getUserPropertyAsString( getUser(), "graph.interval.minutes.default" );
		if (defaultIntervalMinutes == null) defaultIntervalMinutes = Graph.DEFAULT_INTERVAL_MINUTES;

		String defaultWidth = getApplicationService().getUserPropertyAsString( getUser(), "graph.width.default" );
		if (defaultWidth == null) defaultWidth = Integer.toString( Graph.DEFAULT_WIDTH );
		String defaultHeight = getApplicationService().getUserPropertyAsString( getUser(), "graph.height.default" );
		if (defaultHeight == null) defaultHeight = Integer.toString( Graph.DEFAULT_HEIGHT);
		
		// A stored filter overrides these defaults. For example, with no stored width and a user
		// default of 600, the field holds the display form of 600.
		timeDisplay = getDisplayFromFilter( TIME_DISPLAY_KEY, DEFAULT_TIME_DISPLAY );

		intervalHours = getDisplayFromFilter( INTERVAL_HOURS_KEY, defaultIntervalHours );
		intervalMinutes = getDisplayFromFilter( INTERVAL_MINUTES_KEY, defaultIntervalMinutes );
		
		// The range fields get no fallback default, unlike the interval and size.
		fromDate = getDisplayFromFilter( FROM_DATE_KEY, null );
		fromHours = getDisplayFromFilter( FROM_HOURS_KEY, null );
		fromMinutes = getDisplayFromFilter( FROM_MINUTES_KEY, null );
		toDate = getDisplayFromFilter( TO_DATE_KEY, null );
		toHours = getDisplayFromFilter( TO_HOURS_KEY, null );
		toMinutes = getDisplayFromFilter( TO_MINUTES_KEY, null );
		
		width = getDisplayFromFilter( WIDTH_KEY, defaultWidth );
		height = getDisplayFromFilter( HEIGHT_KEY, defaultHeight );
	}
	
	public String execute()
	{
		try
		{
			retrieveFilters();

			Design[] designs = getApplicationService().listDesigns();
			
			// Designs are appended in the order the service returns them.
			for (Design design: designs)
			{
				graphs.add( new GraphInfo( design.getName(), design.getId() ) );
			}
			
			return SUCCESS;
		}
		catch (Exception e)
		{
			setException( e );
			
			return ERROR;
		}
	}
	
	/**
	 * Holds a design's name and id for the page. Its constructor is private, so only Graphs
	 * creates instances.
	 */
	public class GraphInfo
	{
		public final String name;
		public final int id;
		
		private GraphInfo(String name, int id)
		{
			this.name = name;
			this.id = id;
		}
	}
}
