package com.mysql.merlin.server.graph;

import junit.framework.TestCase;

public class SmartJepExpressionParserTest extends TestCase {

    /**
     * The renderer clears the parser between series; the next series with the same expression
     * must see its own values, not those of the one before.
     */
    public void testClearDropsValuesOfSameExpression() {
        SmartJepExpressionParser parser = new SmartJepExpressionParser();
        parser.init();
        parser.addVariable("x", Double.valueOf(1));
        parser.parseExpression("x * 10");
        assertEquals(10.0, parser.getValue(), 0.0);
        parser.clear();
        parser.addVariable("x", Double.valueOf(2));
        parser.parseExpression("x * 10");
        assertEquals(20.0, parser.getValue(), 0.0);
    }
}
