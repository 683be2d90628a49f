/*
 * Base for request handlers: a subclass turns the requesting user and a string parameter map into
 * a Serializable result, using the Str helper given at construction.
 */
package com.mysql.merlin.server;

import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.util.Str;

import java.io.Serializable;
import java.util.Map;

public abstract class CommandProcessor 
{
    public static final String USAGE = "usage";
    public static final String COMMAND = "command";

    protected Str str;

    public CommandProcessor(Str str)
    {
        this.str = str;
    }
    
    public abstract Serializable processRequest( UserEntry user, Map<String, String> commandMap ) throws Exception;
}
