/*
 * Adapts a legacy DCScheduleEntry to the DcSchedule interface. Only the frequency is supported,
 * and it is taken from the entry's interval; getAttribute and getInstance throw
 * NotImplementedException.
 */
package com.mysql.merlin.server.graph;

import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.DcSchedule;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.merlin.exception.NotImplementedException;
import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.util.Interval;

/**
 * 
 * Data collection schedule bridge between old and new merlin implementations.
 *
 */
class LegacyDcScheduleBridge implements DcSchedule
{
    private final DCScheduleEntry dcSchedule;

    LegacyDcScheduleBridge( final DCScheduleEntry dcSchedule )
    {
        this.dcSchedule = dcSchedule;
    }

    DCScheduleEntry get()
    {
        // Gives back the wrapped entry for code that needs the legacy type.
        return dcSchedule;
    }

    @Override
    public Attribute getAttribute()
    {
        throw new NotImplementedException();
    }

    @Override
    public Interval getFrequency()
    {
        return dcSchedule.getInterval();
    }

    @Override
    public InventoryObject getInstance()
    {
        throw new NotImplementedException();
    }
}
