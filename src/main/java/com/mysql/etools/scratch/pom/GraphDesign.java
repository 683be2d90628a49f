/*
 * Holds a graph's identity, version, title, range label, series and variables. A graph is built
 * either through the public constructor or through fromXml. fromXml hands an empty instance to
 * SerializedXML.initXML to populate. When no uuid results, it derives one from the name. uuid and
 * version are kept as strings and converted back to UUID and Version on each getter call.
 */
package com.mysql.etools.scratch.pom;

import com.mysql.merlin.server.graph.Series;
import com.mysql.merlin.server.graph.Variable;
import com.mysql.util.SerializedXML;
import com.mysql.util.Version;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class GraphDesign implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private String uuid;
    /**
     * Starts as "0", which getVersion parses unless a constructor or initXML replaces it.
     */
    private String version = "0";
    private String name;
    private String rangeLabel;
    private Series[] series;
    private Variable[] variables;
    
    /**
     * Only reached through fromXml, which fills the fields afterwards.
     */
    private GraphDesign() {
    }
    
    public static GraphDesign fromXml(String xml) {
        GraphDesign gs = new GraphDesign();
        SerializedXML.initXML(gs, xml);
        // A design without a stored uuid gets one derived from its name.
        if (gs.uuid == null) {
            try {
                byte[] name = gs.name.getBytes("UTF-8");
                // nameUUIDFromBytes gives an MD5-based UUID, so the same name always yields the
                // same uuid.
                gs.uuid = UUID.nameUUIDFromBytes(name).toString();
            } 
            catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported by Java, so this wraps a checked exception that cannot
                // occur.
                throw new RuntimeException(e);
            }
        }
        return gs;
    }

    public GraphDesign(UUID uuid, Version version, String title, String rangeLabel, Series[] series, Variable[] variables) {
        this.uuid = uuid.toString();
        this.name = title;
        this.version = version.toString();
        this.rangeLabel = rangeLabel;
        this.series = series;
        this.variables = variables;
    }
    
    public Series[] getSeries() {
        return series;
    }

    public String getRangeLabel() {
        return rangeLabel;
    }
    
    public String getTitle() {
        return name;
    }

    public Variable[] getVariables() {
        return variables;
    }

    public UUID getUuid() {
        // Parses the stored string on every call, so callers get a new but equal UUID each time.
        return uuid != null ? UUID.fromString(uuid) : null;
    }

    public Version getVersion() {
        return new Version(version);
    }
}
