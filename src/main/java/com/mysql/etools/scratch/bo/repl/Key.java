package com.mysql.etools.scratch.bo.repl;

/** unique 'keys' for storing information in userData objects on JUNG graphs */
enum Key {
	/**
	 * NODE tags a vertex with its ReplicationNode; GROUP tags a graph with its ReplicationGroup.
	 */
	NODE,
	GROUP
}
