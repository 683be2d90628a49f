/*
 * Holds a line color and stroke as two public, mutable fields.
 */
package com.mysql.merlin.server.graph;

import java.awt.BasicStroke;
import java.awt.Color;

class LineStyle {
    public Color color;
    public BasicStroke stroke;

    public LineStyle(Color c, BasicStroke b) {
        color = c;
        stroke = b;
    }
}
