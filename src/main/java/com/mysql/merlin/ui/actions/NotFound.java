package com.mysql.merlin.ui.actions;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.interceptor.ServletRequestAware;

/**
 * This class shows a message when a resource is not found.
 * 
 */
public class NotFound extends BaseAction implements
        ServletRequestAware {

    private static final long serialVersionUID = 1L;

    /**
     * Set through setServletRequest before execute; execute throws NullPointerException if it was
     * never set.
     */
    private HttpServletRequest request;

    private String message;

    /**
     * 
     * @see org.apache.struts2.interceptor.ServletRequestAware#setServletRequest(javax.servlet.http.HttpServletRequest)
     */
    public void setServletRequest(HttpServletRequest request) {
        this.request = request;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Construct a message based on what was requested, including the requested URI.
     */
    public String execute() {
        // The requested URI is passed as the message argument; an empty URI yields the message
        // with an empty argument.
        String requestUrl = this.request.getRequestURI();
        this.message = getTxt("notFound.text.notFound", requestUrl);
        return "success";
    }

}
