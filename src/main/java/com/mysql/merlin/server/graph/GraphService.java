/*
 * Manages graph designs through the resource container's database operations and renders graphs to
 * PNG. Setting the DC service starts an import: stored designs are loaded into the auto-schedule
 * map, then four bundled XML designs are read and imported. Each import creates or updates the
 * design, asks every monitored server to schedule it, and stores the re-read copy in the map.
 * Rendering adapts the user and the graph to the types the ChartRenderer takes.
 * setResourceContainer must run before setDcService, and setDcService before any importDesign
 * call.
 */
package com.mysql.merlin.server.graph;

import com.mysql.etools.scratch.bo.Graphable;
import com.mysql.etools.scratch.bo.User;
import com.mysql.etools.scratch.pom.GraphDesign;
import com.mysql.merlin.server.MerlinService;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.collect.DCService;
import com.mysql.merlin.server.inventory.InventoryException;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.preferences.PreferencesService;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.merlin.server.security.dao.UserEntryAdaptor;
import com.mysql.util.StreamReader;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphService extends MerlinService
{
    private DCService dcService;

    private PreferencesService preferences;

    /**
     * Null until setDcService runs importDesigns, and both importDesign and autoScheduleGraphs use
     * it.
     */
    private Map<String, Design> autoDesigns;

    private final ChartRenderer renderer = new ChartRenderer();

    @Override
    public void setResourceContainer( final ResourceContainer rc )
    {
        super.setResourceContainer( rc );
        // Gives the renderer the same container as the service.
        renderer.setResourceContainer( rc );
    }

    public void setDcService( final DCService dcs )
    {
        this.dcService = dcs;
        // Imports at once, so the resource container must already be set because importDesigns
        // reads rc.
        importDesigns();
    }

    private void importDesigns()
    {
        // Starts from every stored design, keyed by name; the bundled files then add entries or
        // replace entries with the same name.
        this.autoDesigns = new HashMap<String, Design>();
        for( final Design design : rc.dbOps().listDesigns() )
        {
            this.autoDesigns.put( design.getName(), design );
        }

        final String[] designs = new String[]
        { "hit_ratios.xml", "database_activity.xml", "connections.xml", "cpu_utilization.xml" };

        final String countryCode = "US";
        final String languageCode = "en";
        Design design;

        for( final String designFile : designs )
        {
            try
            {
                // For hit_ratios.xml this gives "/en/US/graphs/hit_ratios.xml", since the language
                // and country are fixed.
                final String resource = "/" + languageCode + "/" + countryCode + "/graphs/" + designFile;
                final String xml = new StreamReader().getResourceAsString( resource );
                design = Design.fromXml( xml, this.dcService );
                this.importDesign( design );
            }
            catch( final Exception e )
            {
                // An exception for one file is logged, and the loop goes on to the next file.
                rc.log( "Graphs", e );
            }
        }
    }

    public void importDesigns( final List<GraphDesign> designs )
    {
        for( final GraphDesign design : designs )
        {
            try
            {
                final Design d = new Design( design, rc.dataCollectionInterval(), this.dcService );
                this.importDesign( d );
            }
            catch( final Throwable t )
            {
                // Throwable is caught, so even an error on one design is logged without stopping
                // the rest.
                rc.log( "Graphs", t );
            }
        }
    }

    public void importDesign( final Design design )
    {
        // Creates the design on the first import and updates it when a design with that name
        // already exists.
        if( null == rc.dbOps().getDesign( design.getName() ) )
        {
            createDesign( design );
        }
        else
        {
            rc.dbOps().updateDesign( design, null );
        }

        // now register the design with all servers monitored by this ServiceMgr
        // instance
        final ServerEntry[] servers = rc.dbOps().listAllServers();
        for( final ServerEntry entry : servers )
        {
            // Each monitored server is asked to schedule the design.
            entry.ensureGraphScheduled( design );
        }

        // must re-read because the design has now been modified
        this.autoDesigns.put( design.getName(), rc.dbOps().getDesign( design.getName() ) );

        rc.log( "Graphs", LogLevel.INFO, "Imported graph \"" + design.getName() + "\"." );
    }

    void createDesign( final Design graph )
    {
        rc.dbOps().createDesign( graph );
    }

    public Design getDesign( final String name )
    {
        final Design design = rc.dbOps().getDesign( name );
        if( design == null )
        {
            // An unknown name throws GraphException with a localized message rather than returning
            // null.
            throw new GraphException( nls().getString( "GraphDoesNotExist", name ) );
        }
        return design;
    }

    void deleteDesign( final String name )
    {
        rc.dbOps().deleteDesign( name );
    }

    public Design[] listDesigns()
    {
        return rc.dbOps().listDesigns();
    }

    private ServerEntry getServer( final String serverName )
    {
        final ServerEntry se = rc.dbOps().getServerByName( serverName );
        if( se == null )
        {
            throw new InventoryException( nls().getString( "ServerDoesNotExist", serverName ) );
        }
        return se;
    }

    public String[] listGraphs( final String server )
    {
        final ServerEntry se = getServer( server );
        return rc.dbOps().listGraphs( se );
    }

    public byte[] renderGraphPng( final UserEntry user, final Graph graph )
    {
        final User scratchUser = new UserEntryAdaptor( user, this.preferences );
        final Graphable graphable = new LegacyGraphBridge( graph, rc );
        return renderer.renderGraphPng( scratchUser, graphable );
    }

    // designs that are automatically scheduled, keyed by name
    public Collection<Design> autoScheduleGraphs()
    {
        // A live view of the map's values, so it reflects later imports.
        return this.autoDesigns.values();
    }

    /**
     * @param preferencesService the preferencesService to set
     */
    public void setPreferences( final PreferencesService preferencesService )
    {
        this.preferences = preferencesService;
    }
}
