/*
 * A wiki filter fixed to plain-text output; all of the rendering is done by the base class.
 */
package com.mysql.etools.util;

import com.mysql.merlin.server.ResourceContainer;

public class PlainWikiFilter extends AbstractWikiFilter {
    
    public PlainWikiFilter(ResourceContainer rc) {
        super(rc, OUTPUT_FORMAT_TEXT);
    }

}
