/*
 * Base class for serializable advisor-job events. Each event records the current time as
 * milliseconds since the epoch when it is constructed.
 */
package com.mysql.merlin.server.event;

import java.io.Serializable;
import java.util.Date;

public abstract class AdvisorJobEvent implements Serializable{
	private static final long serialVersionUID = 1L;
	private long eventTimeUTC;
    
    public AdvisorJobEvent(){
        super();
        eventTimeUTC = (new Date()).getTime();
    }
    
    public long getTimeUTC(){
        return eventTimeUTC;   
    }

}
