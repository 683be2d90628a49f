package com.mysql.merlin.server.graph;

import com.mysql.etools.scratch.pom.ExpressionSeries;

/**
 * 
 *         A bridge to the legacy graphing package.
 */
// This is only accessed within the package
class LegacySeriesBridge implements ExpressionSeries {
    
    /**
     * Every getter delegates here, so a null Series fails on the first call.
     */
    private final Series series;

    public String getExpression() {
        return series.getExpression();
    }

    public String getLabel() {
        return series.getLabel();
    }
    
    LegacySeriesBridge(final Series s) {
        this.series = s;
    }

}
