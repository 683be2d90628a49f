package com.mysql.merlin.ui.helper;

import com.mysql.util.NullWriter;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.struts2.components.Text;

/**
 * This class's sole purpose is to provide a way to access the results of
 * rendering the &lt;s:text&gt;..&lt;/s:text&gt;
 * tag.  By default, the tag just outputs the results of the internationalized
 * string lookup instead of returning the value.
 *
 */
public class TextTagAdaptor {

    private static final String TEXT_VAL = "textTagInterface_textVal";
    private static final String TEXT_RESULT = "textTagInterface_textResult";

    private ValueStack stack;
    private Action action;
    private List<Object> values = new ArrayList<Object>();
    private Map<String, Object> context;
    private String name;
    private Writer writer;
    private String body;
    private String returnString;

    public void addParameter(Object value) {
        values.add(value);
    }

    public void setName(String name) {
        this.name = name;
    }

    void setWriter(Writer writer) {

        this.writer = writer;
    }

    @Override
    public String toString()  {
        context = stack.getContext();

        stack.push(action);
        Text text = new Text(stack);
        for (Object value : values) {
            text.addParameter(value);
        }
        text.setName(name);
        text.setId(TEXT_RESULT);

        text.end(writer, body);
        stack.pop();
        returnString = "" + context.get(TEXT_RESULT);

        context.remove(TEXT_VAL);
        context.remove(TEXT_RESULT);

        return returnString;
    }

    public TextTagAdaptor(ValueStack stack, Action action) {
        this.stack = stack;
        this.action = action;

        setWriter(new NullWriter());
    }

}
