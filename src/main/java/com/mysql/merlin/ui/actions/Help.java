/*
 * Serves the help page by fixing the language key to "en" and deriving two paths from it: the JSP
 * the page includes, and an image folder URL prefixed with the request's context path. Both are
 * read through the getters after execute returns "success".
 */
package com.mysql.merlin.ui.actions;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;

/**
 * This class is for the help page
 * 
 */
public class Help extends BaseAction {
    private static final long serialVersionUID = 1L;

    private String internationalizedBody;

    private String helpImgPath;

    public String getInternationalizedBody() {
        return internationalizedBody;
    }

    public String getHelpImgPath() {
        return helpImgPath;
    }

    public String execute() {

        // set the body jsp to be included
        String languageKey = "en";
        HttpServletResponse response = ServletActionContext.getResponse();
        System.out.println(response.getCharacterEncoding());
        internationalizedBody = "/WEB-INF/pages/help/" + languageKey + ".jsp";
        String basePath = ServletActionContext.getRequest().getContextPath();
        // With context path "/app" this gives "/app/web/resources/images/help/en/", ending in a
        // slash so an image file name can follow directly.
        helpImgPath = basePath + "/web/resources/images/help/" + languageKey + "/";
        return "success";
    }
}
