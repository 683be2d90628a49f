/*
 * Unchecked exception whose message may carry a numeric code. The constructors that take a message
 * read the digits after an E and before a colon into code, and getMessage returns the stored
 * message; the no-argument form leaves both null.
 */
package com.mysql.merlin.exception;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MerlinException extends RuntimeException 
{
    private static final long serialVersionUID = 1L;
    private String error = null;
    private Integer code = null;
    
    public MerlinException()
    {
        this.error = null;
    }
    
    private void setCode( String error )
    {
        // Only the first match counts: for "E1033: ver 2 or greater." code becomes 1033, and a
        // message without the pattern leaves code null.
        Pattern pattern = Pattern.compile("E(\\d+):");
        Matcher matcher = pattern.matcher(error);
        if (matcher.find()){
        	String codeString = matcher.group(1);
        	if( codeString != null )
        		this.code = Integer.parseInt(codeString);
        	
        }
    }

    public MerlinException (String error)
    {
        super(error);
        setCode( error );
        this.error = error;
    }

    public MerlinException (String error, Throwable cause)
    {
        super(error, cause);
        setCode( error );
        this.error = error;
    }

    
    @Override
    public String getMessage()
    {   
        return error;
    }
    
    public Integer getCode (){
    	return code;
    }
}
