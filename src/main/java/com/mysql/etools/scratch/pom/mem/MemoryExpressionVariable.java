/*
 * Links a variable name and an instance name to an attribute resolved from persistence. The two
 * package-level constructors unpack either a Collect or a graph Variable into item, name and
 * instance. The private constructor looks up the type by the item's namespace and class name, then
 * the attribute by the item's attribute name.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.bo.ExpressionVariable;
import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.Type;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.graph.Variable;
import com.mysql.merlin.server.monitors.dao.Collect;

class MemoryExpressionVariable implements ExpressionVariable {
	private final Attribute attribute;
	private final String instanceName;
	private final String name;
	
	public String toString() {
		// Reads as name:attribute@instance, with the attribute printed in its type.name form.
		return this.name + ":" + this.attribute + "@" + this.instanceName;
	}
	
	MemoryExpressionVariable( Collect collect, MemoryPersistence db ) {
		this( collect.getItem(), collect.getVariableName(), collect.getInstance(), db );
	}
	
	MemoryExpressionVariable( Variable var, MemoryPersistence db ) {
		this( var.getItem(), var.getName(), var.getInstance(), db );
	}
	
	private MemoryExpressionVariable( Item item, String name, String instance,
			MemoryPersistence db ) {
		String ns = item.getNameSpace();
		String typeName = item.getClassName();
		Type  type = db.getType( ns, typeName );
		Attribute attr = type.getAttribute( item.getAttribName() );
		this.attribute = attr;
		this.instanceName = instance;
		this.name = name;
	}
	
	public Attribute getAttribute() {
		return this.attribute;
	}
	
	public String getInstanceName() {
		return this.instanceName;
	}
	
	public String getName() {
		return this.name;
	}

}
