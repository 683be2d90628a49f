/*
 * Tests DateTagAdaptor against an OGNL value stack, using an empty anonymous BaseAction. The
 * plain-format case compares the result with SimpleDateFormat output for a fixed instant. The two
 * "nice" cases build the expected relative text with MessageFormat from an Interval over the same
 * span, and compare it with what the adaptor renders.
 */
package com.mysql.merlin.ui.helper;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.util.DateUtil;
import com.mysql.util.Interval;
import com.opensymphony.xwork2.util.OgnlValueStack;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTagAdaptorTest extends ActionBaseTestCase {

    private BaseAction action;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // An anonymous subclass gives the adaptor an action to push onto the stack without any
        // other setup.
        action = new BaseAction() {
            private static final long serialVersionUID = 1L;
        };
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testToStringNormal() {
        String formatString = "yyyy-MM-dd HH:mm:ss";

        // The instant is parsed from a UTC timestamp, but SimpleDateFormat formats it in the
        // default time zone, so the adaptor must use that zone too.
        Date jan31_2007 = DateUtil.toDateNotNull("2007-01-31T13:30:02.123Z");

        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        String expected = sdf.format(jan31_2007);

        OgnlValueStack stack = new OgnlValueStack();
        // With nice set to false, the adaptor should apply the format pattern directly.
        DateTagAdaptor dateTag = new DateTagAdaptor(stack, action, jan31_2007, formatString, false);

        // A StringWriter receives whatever the tag writes, but the test checks only the string
        // returned by toString.
        dateTag.setWriter(new StringWriter());
        String actual = dateTag.toString();
        assertEquals(expected, actual);
    }

    public void testToStringNicePast() {
        int daysDistance = 140;
        int hoursDistance = 7;
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        // The date is set 140 days and 7 hours in the past.
        calendar.add(Calendar.DAY_OF_MONTH, -daysDistance);
        calendar.add(Calendar.HOUR, -hoursDistance);
        Date then = calendar.getTime();

        Interval interval = new Interval(then, now);
        // The Interval is built over the same span, and its day and hour counts fill the expected
        // message.
        interval.setExtendedMode(true);

        // A choice pattern gives "1 day" for 1 and "{0} days" above it. It gives nothing for 0
        // hours, ", 1 hour" for 1, and ", {1} hours" above it, so 140 and 7 yield "140 days, 7
        // hours ago".
        String formatString = "{0,choice,1#1 day|1<{0} days}{1,choice,0#|1#, 1 hour|1<, {1} hours} ago";
        String expected = MessageFormat.format(formatString, new Object[] { interval.getDays(), interval.getHours() });

        OgnlValueStack stack = new OgnlValueStack();
        // The same pattern is passed to the adaptor with nice enabled.
        DateTagAdaptor dateTag = new DateTagAdaptor(stack, action, then, formatString, true);
        StringWriter sw = new StringWriter();
        dateTag.setWriter(sw);

        String actual = dateTag.toString();
        assertEquals(expected, actual);
    }

    public void testToStringNiceFuture() {
        int daysDistance = 140;
        int hoursDistance = 7;
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, daysDistance);
        calendar.add(Calendar.HOUR, hoursDistance);
        // Moving the target one second below the exact 140-day, 7-hour mark keeps the expected and
        // rendered hour counts on the same side of that boundary.
        calendar.add(Calendar.SECOND, -1);
        Date then = calendar.getTime();

        Interval interval = new Interval(now, then);
        interval.setExtendedMode(true);

        // For a future date the pattern reads "in 140 days, 6 hours" or similar, with "in" in
        // front and no "ago".
        String formatString = "in {0,choice,1#1 day|1<{0} days}{1,choice,0#|1#, 1 hour|1<, {1} hours}";
        String expected = MessageFormat.format(formatString, new Object[] { interval.getDays(), interval.getHours() });

        OgnlValueStack stack = new OgnlValueStack();
        // An empty format is passed here, so the rendered text must come from the tag's own nice
        // output rather than from this pattern.
        DateTagAdaptor dateTag = new DateTagAdaptor(stack, action, then, "", true);
        StringWriter sw = new StringWriter();
        dateTag.setWriter(sw);

        String actual = dateTag.toString();
        assertEquals(expected, actual);
    }
}
