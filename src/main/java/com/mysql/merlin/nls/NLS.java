/*
 * Looks up message text in a properties bundle and fills MessageFormat placeholders. The shared
 * instance is created lazily by whichever getInstance call comes first, loading <lang>.properties
 * as a resource; later calls return that instance whatever language they pass.
 */
package com.mysql.merlin.nls;

import com.mysql.util.Files;

import java.text.MessageFormat;
import java.util.Properties;

/**
 * National Language Support
 *
 */
public class NLS
{
    static NLS nls = null;
    private Properties bundle = null;

    public static NLS getInstance()
    {
        if (nls == null) nls = new NLS(loadProperties("en_us"));
        return nls;
    }

    public static NLS getInstance(String lang)
    {
        if (nls == null) nls = new NLS(loadProperties(lang));
        return nls;
    }

    private static Properties loadProperties(String lang)
    {
        String fileName = lang + ".properties";
        return Files.loadPropertiesFromResource(NLS.class, fileName);
    }

    NLS(Properties bundle)
    {
        this.bundle = bundle;
    }

    public String getString(String key, Object... args)
    {
        // A null or empty key returns an empty string without any lookup.
        if (key == null || key.equals("")) return "";
        String val = getString(key);
        
        if (args != null) return MessageFormat.format(val, args);
        else return val;
    }

    public String getString(String key)
    {
        // A missing key yields "NOT DEFINED - " plus the key, never null, so formatting always has
        // a pattern.
        return bundle.getProperty(key, "NOT DEFINED - " + key);
    }

    

}
