package com.mysql.merlin.server.graph;

import java.awt.BasicStroke;
import java.awt.Paint;
import java.util.List;

/**
 * The stroke and the colors, one per series, that the lines of one group (a server, or the
 * averages) share; the fields are public and the color list grows as series are added.
 */
class GroupStyle {
    public List<Paint> colors;
    public BasicStroke stroke;

    public GroupStyle(List<Paint> colors, BasicStroke stroke) {
        this.colors = colors;
        this.stroke = stroke;
    }
}
