/*
 * A label paired with an expression, as the series a graph returns.
 */
package com.mysql.etools.scratch.pom;

public interface ExpressionSeries {
    String getLabel();
    String getExpression();
}
