package com.mysql.etools.util;

import com.mysql.merlin.server.ResourceContainer;

import java.util.Locale;

import org.radeox.api.engine.context.InitialRenderContext;
import org.radeox.engine.BaseRenderEngine;
import org.radeox.engine.context.BaseInitialRenderContext;
import org.radeox.engine.context.BaseRenderContext;

/** Abstract base class for WikiFilter */ 
public abstract class AbstractWikiFilter {
    /** 
     * property key for the radeox output format,
     * see constants OUTPUT_FORMAT_HTML and OUTPUT_FORMAT_TEXT
     */
    public static final String WIKI_OUTPUT_FORMAT = "WikiOutputFormat";
    /**
     * Values for WIKI_OUTPUT_FORMAT, passed straight into the render context.
     */
    public static final String OUTPUT_FORMAT_HTML = "html";
    public static final String OUTPUT_FORMAT_TEXT = "plain";

    private final ResourceContainer rc;
    private final String outputFormat;

    /** 
     * Constructor for subclasses. subclass should call this constructor with the right output
     * format 
     * @param rc the ResourceContainer used for string checks
     * @param outputFormat the output format, either OUTPUT_FORMAT_HTML or OUTPUT_FORMAT_TEXT
     */
    AbstractWikiFilter(ResourceContainer rc, String outputFormat) {
        this.rc = rc;
        this.outputFormat = outputFormat;
    }

    /**
     * Filters the wiki text, with the previously set output type
     * @param wikiText the wiki text
     * @return the filtered output (formatted), null for null or empty input
     */
    public String filter(String wikiText) {
        // Null or empty input gives null, not an empty string.
        if (rc.str().nullOrEmpty(wikiText)) {
            return null;
        }
        try {
            // Any Throwable from rendering, Errors included, makes this return the input
            // unchanged.
            return filter(wikiText, outputFormat);
        } 
        catch (Throwable t) {
            return wikiText; // if the wiki text is malformed
        }
    }
    
    /**
     * Formats a simple wiki text into the given format, or plain text
     * @param wikiText the wiki text
     * @param outputFormat the output type, {@link #OUTPUT_FORMAT_HTML} or {@link #OUTPUT_FORMAT_TEXT}
     */
    private static synchronized String filter(String wikiText, String outputFormat) {
        // Static synchronized: renders from all instances run one at a time on the class lock. A
        // fresh context and engine are built for each call.
        InitialRenderContext context = new BaseInitialRenderContext(); 
        // The format name is used as both language and country of the locale set for input and
        // output.
        Locale locale=new Locale(outputFormat,outputFormat);
        context.set("RenderContext.input_locale",locale);
        context.set("RenderContext.output_locale",locale);
        context.set(WIKI_OUTPUT_FORMAT,outputFormat);          
        BaseRenderEngine engine = new BaseRenderEngine(context); 
        return engine.render(wikiText,new BaseRenderContext());
    }
}
