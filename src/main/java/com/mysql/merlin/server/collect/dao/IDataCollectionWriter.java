/*
 * Package-private contract for persisting DC batches and reporting heartbeat counts.
 */
package com.mysql.merlin.server.collect.dao;

interface IDataCollectionWriter {
	void write(DC[] data);
	void shutdown();
	int heartBeatsWaitingToBeProcessed();
	long heartBeatsProcessed();
}
