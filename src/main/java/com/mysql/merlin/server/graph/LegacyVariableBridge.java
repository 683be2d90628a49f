/*
 * Presents a graph Variable to the scratch package as an ExpressionVariable, passing its name and
 * instance straight through.
 */
package com.mysql.merlin.server.graph;

import com.mysql.etools.scratch.bo.ExpressionVariable;
import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.merlin.exception.NotImplementedException;

/**
 * 
 *         A bridge to the legacy graphing package.
 *         
 *         Only used within the package.
 */
class LegacyVariableBridge implements ExpressionVariable {

    private final Variable variable;    

    LegacyVariableBridge(final Variable v) {
        this.variable = v;
    }
    
    /**
     * Always throws, so any caller of the package that asks for an attribute fails here.
     */
    public Attribute getAttribute() {
        throw new NotImplementedException();
    }
    
    public String getInstanceName() {
        return variable.getInstance();
    }

    public String getName() {
        return variable.getName();
    }

}
