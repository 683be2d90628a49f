package com.mysql.merlin.ui.helper;

import com.mysql.util.NullWriter;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;
import java.util.Date;
import java.util.Map;

/**
 * 
 * This is a helper class that emulates the operation of a JSP tag (via a
 * tagInstance).
 * 
 * It is expected the toString() method will have been called from a JSP file
 * within an OGNL expression. It can also be invoked from a JAVA class.
 * 
 */
public class DateTagAdaptor {
    private static final String DATERESULT = "dateTagInterface_dateResult";
    private static final String DATEVAL    = "dateTagInterface_dateVal";
    private Action              action;
    private String              body;
    private Map<String, Object> context;
    private String              format;
    private Date                date;
    private boolean             nice       = true;
    private String              returnString;
    private ValueStack          stack;
    private Writer              writer;

    public DateTagAdaptor(ValueStack aStack, Action aAction, Date aDate, String aFormat, boolean aNice) {
        stack = aStack;
        action = aAction;
        date = aDate;
        format = aFormat;
        nice = aNice;
        setWriter(new NullWriter());
    }

    void setWriter(Writer aWriter) {
        writer = aWriter;
    }

    @Override
    public String toString() {
        context = stack.getContext();

        context.put(DATEVAL, date);

        stack.push(action);

        org.apache.struts2.components.Date dateTag = new org.apache.struts2.components.Date(stack);

        dateTag.setNice(nice);
        dateTag.setFormat(format);
        dateTag.setName(DATEVAL);
        dateTag.setId(DATERESULT);

        dateTag.end(writer, body);
        returnString = "" + context.get(DATERESULT);

        // housekeeping
        stack.pop();
        context.remove(DATEVAL);
        context.remove(DATERESULT);

        return returnString;
    }

}
