/*
 * Marker type with no methods that ties payload wrappers to Serializable.
 */
package com.mysql.merlin.server.agent;

import java.io.Serializable;

public interface PayloadXMLWrapper extends Serializable {

}
