/*
 * Splits a merlin target string with one anchored regular expression and keeps the five captured
 * groups in final fields. The constructor throws on any text that does not match, and the getters
 * return the captured parts unchanged.
 */
package com.mysql.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mysql.merlin.exception.MerlinURIException;

/**
 * The old agent-task target:
 * "merlin:&lt;namespace&gt;://&lt;server&gt;[/&lt;source&gt;[/&lt;instance&gt;]][?attrib=&lt;name&gt;]".
 * Absent parts are null.
 */
public class MyURI {
    private static final Pattern FORMAT = Pattern
            .compile("merlin:([^:/]+)://([^/?]+)(?:/([^/?]*))?(?:/([^?]*))?(?:\\?attrib=(.*))?");

    private final String namespace;
    private final String serverName;
    private final String attribSource;
    private final String attribInstance;
    private final String attribName;

    public MyURI(String uri) {
        // Surrounding whitespace is ignored. A null uri fails with NullPointerException here, not
        // with MerlinURIException.
        Matcher m = FORMAT.matcher(uri.trim());
        if (!m.matches()) {
            throw new MerlinURIException("Not a merlin URI: " + uri);
        }
        namespace = m.group(1);
        serverName = m.group(2);
        attribSource = m.group(3);
        attribInstance = m.group(4);
        attribName = m.group(5);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getServerName() {
        return serverName;
    }

    public String getAttribSource() {
        return attribSource;
    }

    public String getAttribInstance() {
        return attribInstance;
    }

    public String getAttribName() {
        return attribName;
    }
}
