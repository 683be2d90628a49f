/*
 * XML builds markup fragments by plain string concatenation. escapeXML and addCDATATag rely on
 * Str.replace.
 */
package com.mysql.util;

public class XML {

    public static final String escapeXML(Str str, String s) {
        // '&' must go first. Done later, it would turn the '&' of the entities already inserted
        // into "&amp;".
        s = str.replace(s, "&", "&amp;");
        s = str.replace(s, "\"", "&quot;");
        s = str.replace(s, "'", "&apos;");
        s = str.replace(s, ">", "&gt;");
        s = str.replace(s, "<", "&lt;");
        return s;
    }

    public static final String startTag(String tag){
        return "<"+tag+">";
    }

    public static final String startTag(String tag, String name, String value){
        // The attribute name and value are inserted as given, without escaping.
        return "<"+tag+ " "+name+"=\""+value+"\">";
    }

    public static final String stopTag(String tag) {
        return "</"+tag+">";
    }
    public static final String addTag(String tag, int value) {
        return startTag(tag)+value+stopTag(tag);
    }

    public static final String addTag(String tag, Object value) {
        return startTag(tag)+value+stopTag(tag);
    }

    public static final String addCDATATag(Str str, String tag, String value) {
        // Each "]]>" in the value is split across two CDATA sections. "a]]>b" becomes
        // "<![CDATA[a]]]]><![CDATA[>b]]>", which parses back to the same text.
        return startTag(tag)+"<![CDATA[" + str.replace(value, "]]>", "]]]]><![CDATA[>") + "]]>"
                + stopTag(tag);
    }
}
