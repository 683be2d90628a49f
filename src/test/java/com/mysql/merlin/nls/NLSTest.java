/*
 * Tests NLS lookup and formatting. Two tests build an instance directly from in-memory Properties
 * and bypass the singleton; one uses getInstance and reads the default en_us resource.
 */
package com.mysql.merlin.nls;

import com.mysql.merlin.TestUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;

import junit.framework.TestCase;

public class NLSTest extends TestCase
{
    public void testVarReplace()
    {

        Properties props = new Properties();
        props.setProperty("foo", "fooba");
        props.setProperty("one", "zero {0}");
        // Double quotes are plain text to MessageFormat, so {1} inside them is still replaced.
        props.setProperty("two", "zero {0} one \"{1}\"");
        props.setProperty( "AgentDeserialization", "E1033: ver {0} or greater." );
        // A doubled apostrophe is MessageFormat's escape for a literal quote, so Foob''s comes out
        // as Foob's.
        props.setProperty( "BreakMe", "E1033:  Foob''s request.  Bar {0} bang.");

        NLS nls = new NLS(props);
        // With no extra arguments Java picks the one-argument getString, which returns the raw
        // value unformatted.
        assertEquals("fooba", nls.getString("foo"));
        assertEquals("zero WOW", nls.getString("one", "WOW"));
        assertEquals("zero FOO one \"BAR\"", nls.getString("two", "FOO", "BAR"));
        assertEquals("E1033: ver XXX or greater.", nls.getString( "AgentDeserialization", "XXX" ) );
        assertEquals( "E1033:  Foob's request.  Bar XXX bang.", nls.getString( "BreakMe", "XXX" ) );
    }

    public void testPropertiesLoadFromStream() throws Exception
    {

        // Same lookups as above, but the values go through Properties.load, which splits the lines
        // at CRLF and trims the spaces around "=".
        String propvals = "" +
                "foo = fooba\r\n" +
                "one = zero {0}\r\n" +
                "two = zero {0} one {1}\r\n" +
                "four = zero {0} one {1} two {2} three {3}\r\n";
        Properties props = new Properties();
        InputStream is = new ByteArrayInputStream(propvals.getBytes("UTF-8"));
        props.load(is);
        is.close();

        NLS nls = new NLS(props);
        assertEquals("fooba", nls.getString("foo"));
        assertEquals("zero WOW", nls.getString("one", "WOW"));
        assertEquals("zero FOO one BAR", nls.getString("two", "FOO", "BAR"));
        assertEquals("zero FOO one BAR", nls.getString("two", "FOO", "BAR"));
    }
    
    public void testSomeRealOnes() 
    {
        final String val = "FAUX0";
        // Passes only if the en_us resource defines these keys, because an undefined key gives
        // "NOT DEFINED - key", which lacks the argument.
        String out = NLS.getInstance().getString("AgentDeserialization",val);
        TestUtil.assertContainsIgnoreCase(out,val);
        
        out = NLS.getInstance().getString("InternalError",val);
        TestUtil.assertContainsIgnoreCase(out,val);
    
        out = NLS.getInstance().getString( "InvalidUserRole",val);
        TestUtil.assertContainsIgnoreCase(out,val);
        // The InvalidUserRole text must name every role in single quotes.
        TestUtil.assertContainsIgnoreCase(out,"'manager'");
        TestUtil.assertContainsIgnoreCase(out,"'dba'");
        TestUtil.assertContainsIgnoreCase(out,"'agent'");
    }
}
