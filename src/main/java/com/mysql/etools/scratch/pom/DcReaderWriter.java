/*
 * Writes a value for a supported attribute, and reads back that attribute's values as strings,
 * longs or doubles, capped by a limit.
 */
package com.mysql.etools.scratch.pom;

import com.mysql.etools.scratch.pom.hib.SupportedAttribute;

import java.util.List;

public interface DcReaderWriter {
    
    void saveAttribute(SupportedAttribute sa, AttributeValue value);

    List<String> getStringAttributes(SupportedAttribute sa, int limit);
    List<Long> getLongAttributes(SupportedAttribute sa, int limit);
    List<Double> getDoubleAttributes(SupportedAttribute sa, int limit);

}
