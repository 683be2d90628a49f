/*
 * Tests ResponseHeaderFilter with an in-memory config holding two plain headers and two date
 * offsets: Expires at 12345 seconds and Last-Modified at 67890 seconds. The filter runs once
 * against the mock request and response with a chain that does nothing. The test then checks that
 * both encodings were forced to UTF-8 and that the plain headers were copied verbatim. Each date
 * header, parsed back, must be within one second of now plus its offset.
 */
package com.mysql.merlin.ui.actions;

import com.mysql.util.DateUtil;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ResponseHeaderFilterTest extends ActionBaseTestCase {

    private ResponseHeaderFilter filter;

    private FilterConfig config = new TestFilterConfig();
    
    /**
     * Hashtable.keys supplies the name enumeration the filter walks, and getInitParameter returns
     * null for any name not put here.
     */
    private class TestFilterConfig implements FilterConfig {
        private Hashtable<String, String> parameters = new Hashtable<String, String>();
        TestFilterConfig() {
            this.parameters.put("dummy name 1", "dummy value 1");
            this.parameters.put("Expires",      "12345");
            this.parameters.put("dummy name 2", "dummy value 2");
            this.parameters.put("Last-Modified","67890");
        }
        
        public String getFilterName() {
            return "TestFitlerConfig";
        }

        public String getInitParameter(String name) {
            return this.parameters.get(name);
        }

        @SuppressWarnings("unchecked")
        public Enumeration getInitParameterNames() {
            return this.parameters.keys();
        }

        public ServletContext getServletContext() {
            return ActionBaseTestCase.servletContext;
        }  
    }
    
    /**
     * Does nothing, so the response holds only what the filter itself set.
     */
    private class TestFilterChain implements FilterChain {
        public void doFilter(ServletRequest req, ServletResponse res) throws IOException,
                ServletException {
        }
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        this.filter = new ResponseHeaderFilter(); 
        this.filter.init(this.config);
        createAction(About.class, "", "About");
    }

    public void testFilter() throws Exception {

        // A different encoding is set first, so the UTF-8 assertions show that the filter changed
        // it.
        response.setCharacterEncoding("iso8810-9");
        request.setCharacterEncoding("iso8810-9");
        
        FilterChain chain = new TestFilterChain();
        filter.doFilter(this.request, this.response, chain);

        assertEquals("UTF-8", response.getCharacterEncoding());
        assertEquals("UTF-8", request.getCharacterEncoding());
        
        // now is taken after the filter ran, so the expected dates are slightly later than the
        // filter's; for example, Expires is expected at now plus 12345 × 1000 = 12345000 ms. The
        // 1000 ms tolerance absorbs that gap and any rounding in the GMT string round trip.
        Date now = new Date();
        Date expiresExpected = new Date (now.getTime()+12345000L);
        Date lastModifiedExpected = new Date (now.getTime()+67890000L);

        assertEquals("dummy value 1", 
                     this.response.getHeader("dummy name 1"));
        assertEquals("dummy value 2", 
                     this.response.getHeader("dummy name 2"));     

        String value = (String) this.response.getHeader("Expires");
        Date expiresActual = DateUtil.fromGMTString(value);
        value = (String) this.response.getHeader("Last-Modified");
        Date lastModifiedActual = DateUtil.fromGMTString(value);
        
        assertTrue (Math.abs(expiresExpected.getTime()-expiresActual.getTime())<1000L);
        assertTrue (Math.abs(lastModifiedExpected.getTime()-lastModifiedActual.getTime())<1000L);
    }
}
