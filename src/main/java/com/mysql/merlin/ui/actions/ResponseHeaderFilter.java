package com.mysql.merlin.ui.actions;

import com.mysql.util.DateUtil;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * This class will add the headers specified as filter init parameters
 * as headers to the response object.
 * 
 * The date fields, "Expires" and "Last-Modified", are given
 * as offsets in seconds from the current time and translated into GMT strings.
 * 
 * In addition, the character encoding is always set to UTF-8.
 */
public class ResponseHeaderFilter implements Filter {

    private FilterConfig config;

    public void destroy() {
        config = null;
    }

    /**
     * Reads the parameter as whole seconds from now; for example "12345" gives now plus 12345000
     * ms. A non-numeric value throws NumberFormatException.
     */
    private String getModifiedDate(String headerName) {
        int offset = Integer.parseInt(config.getInitParameter(headerName));
        long timestamp = new Date().getTime();

        // Multiplying by 1000L keeps the product in long, so large second counts do not overflow
        // int.
        Date expires = new Date(timestamp + offset * 1000L);
        return DateUtil.toGMTString(expires);
    }

    public void doFilter(ServletRequest request, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {

        HttpServletResponse response = (HttpServletResponse) servletResponse;
        // Encodings are set before the chain runs, since the request encoding must be set before
        // parameters are read.
        response.setCharacterEncoding("UTF-8");
        request.setCharacterEncoding("UTF-8");

        // Every init parameter becomes a response header; init must have set config before this
        // runs.
        Enumeration<?> e = config.getInitParameterNames();
        while (e.hasMoreElements()) {

            String headerName = (String) e.nextElement();
            if (headerName.equals("Expires") || headerName.equals("Last-Modified")) {
                response.addHeader(headerName, getModifiedDate(headerName));
            } else {
                response.addHeader(headerName, config.getInitParameter(headerName));
            }
        }

        // Headers are added before the chain so they are present before any body is committed.
        chain.doFilter(request, response);
    }

    public void init(FilterConfig conf) {
        this.config = conf;
    }

}
