/*
 * Immutable value object for one plotted series: a label, an expression and an RGB color string
 * that may be null. Equality is worked out by the Equals helper, and the object is rebuilt through
 * its constructor after deserialization.
 */
package com.mysql.merlin.server.graph;

import com.mysql.etools.scratch.pom.ExpressionSeries;
import com.mysql.util.Equals;

import java.io.Serializable;

/**
 * Expression for a series of data points, with a label and an optional
 * RGB color.
 * 
 */
public class Series implements Serializable, ExpressionSeries {
    private static final long serialVersionUID = 1L;

    private String label;

    private String expression;

    private String rgbColor;

    private Series() {
    }

    public Series(String label, String expression, String rgbColor) {
        this.label = label;
        this.expression = expression;
        this.rgbColor = rgbColor;
    }

    public Series(String label, String expression) {
        this(label, expression, null);
    }

    public String getExpression() {
        return expression;
    }

    public String getLabel() {
        return label;
    }

    public String getRgbColor() {
        return rgbColor;
    }
    
    /**
     * Any null field hashes as 0, so a Series with no color still has a stable hash, and equal
     * objects give equal hashes.
     */
    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((expression == null) ? 0 : expression.hashCode());
        result = PRIME * result + ((label == null) ? 0 : label.hashCode());
        result = PRIME * result + ((rgbColor == null) ? 0 : rgbColor.hashCode());
        return result;
    }
    
    /**
     * Label and expression are compared with plain equals, while the color goes through
     * nullSafeEquals because the two-argument constructor leaves it null.
     */
    private final transient Equals equals = new Equals(this) {

        @Override
        protected boolean eval(final Object other) {
            Series series = (Series)other;
            return label.equals(series.getLabel()) &&
            expression.equals(series.getExpression()) &&
            nullSafeEquals(rgbColor, series.getRgbColor());   
        }
        
    };

    @Override
    public boolean equals(final Object obj) {
        return equals.eq(obj);
    }

    /**
     * Deserialization restores no transient field and runs no field initializer here, so the
     * equals helper would be missing. Building a new Series through the constructor sets it up
     * again.
     */
    private Object readResolve() {
        return new Series(label, expression, rgbColor);
    }

}
