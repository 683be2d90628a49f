/*
 * Pairs one inventory object with a collection of variable bindings. Both are set once in the
 * constructor, and the getters return the same references that were passed in.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.VariableBinding;

import java.util.Collection;

class ServerGraph {

    private final InventoryObject instance;

    private final Collection<VariableBinding> variables;

    ServerGraph(InventoryObject instance, Collection<VariableBinding> variables) {
        this.instance = instance;
        this.variables = variables;
    }

    InventoryObject getInstance() {
        return instance;
    }

    Collection<VariableBinding> getVariableBindings() {
        return variables;
    }
}
