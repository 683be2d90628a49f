/*
 * A wiki filter fixed to HTML output; all of the rendering is done by the base class.
 */
package com.mysql.etools.util;

import com.mysql.merlin.server.ResourceContainer;

public class HtmlWikiFilter extends AbstractWikiFilter {
    
    public HtmlWikiFilter(ResourceContainer rc) {
        super(rc, OUTPUT_FORMAT_HTML);
    }
}
