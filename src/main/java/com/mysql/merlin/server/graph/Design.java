/*
 * Describes one graph design: its labels, size, colors, collection frequency, series and
 * variables. A design comes from XML through fromXml, from explicit values through the public
 * constructor, or from a GraphDesign through the package constructor. The XML and GraphDesign
 * paths then call fillOutDcItems, which swaps each variable's item for the data-collection item
 * found through DCService. Equality compares all display fields and both arrays, while the hash
 * uses the name alone. After deserialization, readResolve rebuilds the object so that its
 * transient equality helper exists again.
 */
package com.mysql.merlin.server.graph;

import com.mysql.etools.scratch.pom.GraphDesign;
import com.mysql.merlin.server.collect.DCService;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.util.Equals;
import com.mysql.util.Interval;
import com.mysql.util.SerializedXML;

import java.awt.Color;
import java.io.Serializable;

public class Design implements Serializable
{

    private static final long serialVersionUID = 1L;
    /**
     * Default colors are six-digit hexadecimal RGB strings without a leading '#', which is the
     * form stringToColor parses.
     */
    private static final String LEGEND_FOREGROUND = "000000";
    private static final String LEGEND_BACKGROUND = "eeeeee";
    private static final String BACKGROUND = "eeeeee";
    private static final String BORDER = "ffffff";
    private static final String FREQUENCY = "00:01:00";
    private static final int HEIGHT = 480;
    private static final int WIDTH = 640;
    /**
     * Transient, so getId throws on a deserialized design until setId stores a positive value.
     */
    private transient int id;
    private String name;
    private String title;
    private String subtitle;
    private String domainLabel;
    private String rangeLabel;
    private String timeFormat = "HH:mm";
    private int width = WIDTH;
    private int height = HEIGHT;
    private String rgbBorder = BORDER;
    private String rgbBackground = BACKGROUND;
    private String rgbLegendBackground = LEGEND_BACKGROUND;
    private String rgbLegendForeground = LEGEND_FOREGROUND;
    private String frequency = FREQUENCY; // Default period = 1m
    /**
     * Set from the frequency string in the public constructor and from the given Interval in the
     * GraphDesign constructor; designs made by the private constructor, through fromXml or
     * readResolve, keep 0.
     */
    private final transient long period; // cached value
    private Series[] series;
    private Variable[] variables;

    private Design()
    {
        // The final period has to be assigned here, because the callers fill the other fields only
        // after construction.
        this.period = 0L;
    }

    public static Design fromXml(final String xml, final DCService dcService)
    {
        final Design design = new Design();
        // SerializedXML fills the new instance from the XML, and the title fallback and the item
        // lookup below read the fields it sets.
        SerializedXML.initXML(design, xml);
        // fall back to the name when no title is given
        if (design.title == null)
        {
            design.title = design.name;
        }
        // Runs last, so any GraphException for an unknown item carries the name already read from
        // the XML.
        design.fillOutDcItems(dcService);
        return design;
    }

    public Design(final int id, final String name, final String title, final String subtitle,
                  final String domainLabel, final String rangeLabel, final String timeFormat, final int width,
                  final int height, final String rgbBorder, final String rgbBackground,
                  final String rgbLegendBackground, final String rgbLegendForeground, final String frequency,
                  final Series[] series, final Variable[] variables)
    {
        this.id = id;
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
        this.domainLabel = domainLabel;
        this.rangeLabel = rangeLabel;
        this.timeFormat = timeFormat;
        this.width = width;
        this.height = height;
        this.rgbBackground = rgbBackground != null ? rgbBackground : BACKGROUND;
        this.frequency = frequency;
        // The frequency must be a string Interval accepts, such as the default "00:01:00" for one
        // minute; it is parsed once here and cached as milliseconds.
        this.period = new Interval(frequency).toMilliseconds();
        this.series = series;
        this.variables = variables;

        // A null color argument leaves the field's default in place, so a null rgbBorder keeps
        // "ffffff".
        if (rgbBorder != null)
        {
            this.rgbBorder = rgbBorder;
        }
        if (rgbBackground != null)
        {
            this.rgbBackground = rgbBackground;
        }
        if (rgbLegendBackground != null)
        {
            this.rgbLegendBackground = rgbLegendBackground;
        }
        if (rgbLegendForeground != null)
        {
            this.rgbLegendForeground = rgbLegendForeground;
        }
    }

    /**
     * Copies only the range label, series, variables and title from the GraphDesign, and uses the
     * title as both name and title; the other labels, the size, the colors and the frequency
     * string keep their defaults, while the period comes from the interval.
     */
    Design(final GraphDesign design, final Interval interval, final DCService dc)
    {
        this.rangeLabel = design.getRangeLabel();
        this.series = design.getSeries();
        this.name = design.getTitle();
        this.title = name;
        this.variables = design.getVariables();
        this.period = interval.toMilliseconds();

        // Replaces each variable's item with the matching data-collection item, and throws
        // GraphException if one is missing.
        fillOutDcItems(dc);
    }

    public String getDomainLabel()
    {
        return this.domainLabel;
    }

    public Series[] getSeries()
    {
        return this.series;
    }

    /**
     * Returns the frequency at which this Design is collected, as a String in
     * the form "[hh:mm:ss]"
     * 
     * @return frequency of Design collection
     */
    public String getFrequency()
    {
        return this.frequency;
    }

    /**
     * Returns the collection frequency of this Design as a value in
     * milliseconds.
     * 
     * @return collection period, in milliseconds
     */
    public long getPeriod()
    {
        return this.period;
    }

    public int getHeight()
    {
        return this.height;
    }

    public String getName()
    {
        return this.name;
    }

    public String getRangeLabel()
    {
        return this.rangeLabel;
    }

    private static Color stringToColor(String str)
    {
        // An optional leading '#' is dropped and the rest is read as base 16, so "eeeeee" becomes
        // 0xEEEEEE, with red, green and blue at 238 each; a string that is not hex throws
        // NumberFormatException.
        if (str.startsWith("#"))
        {
            str = str.substring(1);
        }
        return new Color(Integer.parseInt(str, 16));
    }

    public Color getBackgroundColor()
    {
        return stringToColor(this.rgbBackground);
    }

    public String getRgbBackground()
    {
        return this.rgbBackground;
    }

    public String getRgbBorder()
    {
        return this.rgbBorder;
    }

    public Color getBorderColor()
    {
        return stringToColor(this.rgbBorder);
    }

    public String getRgbLegendBackground()
    {
        return this.rgbLegendBackground;
    }

    public Color getLegendBackgroundColor()
    {
        return stringToColor(this.rgbLegendBackground);
    }

    public String getRgbLegendForeground()
    {
        return this.rgbLegendForeground;
    }

    public String getSubtitle()
    {
        return this.subtitle;
    }

    public String getTimeFormat()
    {
        return this.timeFormat;
    }

    public String getTitle()
    {
        return this.title;
    }

    public Variable[] getVariables()
    {
        return this.variables;
    }

    public int getWidth()
    {
        return this.width;
    }

    public int getId()
    {
        // Throws when id is 0 or negative, so reading the id before a positive one is passed in or
        // set fails.
        checkId(id);
        return this.id;
    }

    public void setId(final int id)
    {
        checkId(id);
        this.id = id;
    }

    private void checkId(final int id)
    {
        if (id <= 0)
        {
            throw new RuntimeException("runtime error - design is not valid");
        }
    }

    public void setSeries(final Series[] series)
    {
        this.series = series;
    }

    public void setVariables(final Variable[] variables)
    {
        this.variables = variables;
    }

    Variable getVariableForItem(final Item item)
    {
        return getVariableForItem(item.getItemId());
    }

    /**
     * 
     * @param itemId
     *            the id of the item for which we want a variable
     * @return the corresponding variable
     * @throws RuntimeException
     *             if there is no variable associated with the item.
     */
    public Variable getVariableForItem(final int itemId)
    {
        // Linear scan that returns the first variable whose item has this id, so when ids repeat
        // the earliest entry in the array wins.
        for (int i = 0; i < variables.length; i++)
        {
            final Variable var = this.variables[i];
            if (var.getItem().getItemId() == itemId)
            {
                return var;
            }
        }
        throw new RuntimeException("internal server problem -- no matching variable to the given item");
    }

    /**
     * Created with each new instance, which is why deserialization has to go through readResolve
     * to get a usable equals.
     */
    private final transient Equals equals = new Equals(this)
    {
        @Override
        protected boolean eval(final Object other)
        {
            // The cast assumes other is a Design; name, timeFormat, the four color strings and
            // frequency are compared with equals on this side, so they must be non-null here,
            // while the title and the labels may be null.
            final Design design = (Design) other;
            return Design.this.name.equals(design.getName())
                   && nullSafeEquals(Design.this.title, design.getTitle())
                   && nullSafeEquals(Design.this.subtitle, design.getSubtitle())
                   && nullSafeEquals(Design.this.domainLabel, design.getDomainLabel())
                   && nullSafeEquals(Design.this.rangeLabel, design.getRangeLabel())
                   && Design.this.timeFormat.equals(design.getTimeFormat())
                   && Design.this.width == design.getWidth()
                   && Design.this.height == design.getHeight()
                   && Design.this.rgbBorder.equals(design.getRgbBorder())
                   && Design.this.rgbBackground.equals(design.getRgbBackground())
                   && Design.this.rgbLegendBackground.equals(design.getRgbLegendBackground())
                   && Design.this.rgbLegendForeground.equals(design.getRgbLegendForeground())
                   && Design.this.frequency.equals(design.getFrequency())
                   && arraysEqual(Design.this.series, design.getSeries())
                   && arraysEqual(Design.this.variables, design.getVariables());
        }
    };

    /**
     * Walk through the Graph design and replace the item of each Variable with
     * the data collection item looked up by its NameSpace/Category/Name.
     * 
     * @param dcService
     *            the datacollection service instance to be used
     */
    private void fillOutDcItems(final DCService dcService)
    {
        // Changes the Variable objects in place; if a lookup fails partway, the variables before
        // it already hold their new items.
        for (final Variable variable : variables)
        {
            Item item = variable.getItem();
            // Looks up the real item by the namespace, class name and attribute name of the item
            // that is currently set.
            item = dcService.getDataCollectItem(item.getNameSpace(), item.getClassName(), item.getAttribName());
            if (item == null)
            {
                throw new GraphException(dcService.nls().getString("GraphInvalidItem", name));
            }
            variable.setItem(item);
        }
    }

    @Override
    public int hashCode()
    {
        return this.name.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        return this.equals.eq(obj);
    }

    /**
     * Rebuilds the design after deserialization so that the transient equality helper is set.
     */
    private Object readResolve()
    {
        // Copies every non-transient field into a fresh instance; id and period are not copied, so
        // the result has id 0 and period 0.
        final Design design = new Design();
        design.name = this.name;
        design.title = this.title;
        design.subtitle = this.subtitle;
        design.domainLabel = this.domainLabel;
        design.rangeLabel = this.rangeLabel;
        design.timeFormat = this.timeFormat;
        design.width = this.width;
        design.height = this.height;
        design.rgbBorder = this.rgbBorder;
        design.rgbBackground = this.rgbBackground;
        design.rgbLegendBackground = this.rgbLegendBackground;
        design.rgbLegendForeground = this.rgbLegendForeground;
        design.frequency = this.frequency;
        design.series = this.series;
        design.variables = this.variables;
        return design;
    }

    public static Color getDefaultBackgroundColor()
    {
        // The same "eeeeee" color that the public constructor uses when it is given a null
        // background.
        return stringToColor(BACKGROUND);
    }

    public static Color getDefaultBorderColor()
    {
        return stringToColor(BORDER);
    }
}
