/*
 * Adapts a legacy Design to the TimeSeriesExpressionGraph interface by delegating to it. The
 * series and variables are wrapped in bridge objects on first request and then cached. The id,
 * title and range label are read from the design on each call. updateFrom and getVariableBindings
 * throw NotImplementedException.
 */
package com.mysql.merlin.server.graph;

import com.mysql.etools.scratch.bo.ExpressionVariable;
import com.mysql.etools.scratch.pom.ExpressionSeries;
import com.mysql.etools.scratch.pom.GraphDesign;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.TimeSeriesExpressionGraph;
import com.mysql.etools.scratch.pom.VariableBinding;
import com.mysql.merlin.exception.NotImplementedException;
import com.mysql.util.Interval;
import com.mysql.util.Version;

import java.util.Collection;
import java.util.LinkedList;
import java.util.UUID;

/**
 * 
 * Design bridge between old and new merlin implementations.
 *
 */
class LegacyDesignBridge implements TimeSeriesExpressionGraph
{
    private final Design design;
    private Collection<ExpressionSeries> series;
    private Collection<ExpressionVariable> variables;

    LegacyDesignBridge( final Design design )
    {
        this.design = design;
    }

    @Override
    public Interval getFrequency()
    {
        // Parses the frequency string into a new Interval on each call.
        return new Interval( design.getFrequency() );
    }

    @Override
    public int getId()
    {
        return design.getId();
    }

    @Override
    public String getRangeLabel()
    {
        return design.getRangeLabel();
    }

    @Override
    public Collection<ExpressionSeries> getSeries()
    {
        // The wrappers are built on the first call and cached, so a later setSeries on the design
        // is not seen here.
        if( series == null )
        {
            series = new LinkedList<ExpressionSeries>();
            for( final Series s : design.getSeries() )
            {
                series.add( new LegacySeriesBridge( s ) );
            }
        }
        return series;
    }

    @Override
    public String getTitle()
    {
        return design.getTitle();
    }

    @Override
    public UUID getUuid()
    {
        // Parses the title as a UUID string; a title in any other form makes UUID.fromString throw
        // IllegalArgumentException.
        return UUID.fromString( getTitle() );
    }

    @Override
    public Collection<ExpressionVariable> getVariables()
    {
        // Cached the same way as the series, so a later setVariables on the design is not seen
        // here.
        if( variables == null )
        {
            variables = new LinkedList<ExpressionVariable>();
            for( final Variable variable : design.getVariables() )
            {
                variables.add( new LegacyVariableBridge( variable ) );
            }
        }
        return variables;
    }

    @Override
    public Version getVersion()
    {
        // Returns the same fixed version for every legacy design.
        return new Version( 0, -1, -1, -1 );
    }

    @Override
    public void updateFrom( final GraphDesign d )
    {
        throw new NotImplementedException( d );
    }

    @Override
    public Collection<VariableBinding> getVariableBindings( final InventoryObject target )
    {
        throw new NotImplementedException( target );
    }
}
