package com.mysql.merlin.ui.actions;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.interceptor.ServletRequestAware;

/**
 * Action to select a particular server.
 */
public class SelectServers extends BaseAction implements ServletRequestAware {
    private static final long serialVersionUID = 1L;

    // objects related to this action
    protected HttpServletRequest request;

    protected String redirectURL;

    /**
     * These stay null unless the matching HTTP parameter is present.
     */
    private Integer groupId;

    private Integer serverId;

    private Integer parentGroupId;

    /**
     * A HTTP parameter specifying the group id with which to load the dashboard display
     */
    public void setGroup(Integer groupId) {
        this.groupId = groupId;
    }

    /**
     * A HTTP parameter specifying the parent group id to select
     */
    public void setParentGroup(Integer groupId) {
        this.parentGroupId = groupId;
    }

    /**
     * A HTTP parameter specifying the server id to select
     */
    public void setServer(Integer serverId) {
        this.serverId = serverId;
    }

    /**
     * A HTTP parameter specifying the url with which to redirect back after the selection user has
     * made the selection
     */
    public void setRetAction(String redirectURL) {
        this.redirectURL = redirectURL;
    }

    /**
     * @return HTTP parameter specifying the URL to redirect back to; null means nothing specified.
     */
    public String getRedirectURL() {
        return this.redirectURL;
    }

    public void setServletRequest(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * Applies only the parameters that were given; a null leaves the current selection unchanged.
     * Order matters: SelectServersTest expects selecting a server to clear the selected group, so
     * if both are given the later server call drops the group.
     */
    public String execute() throws Exception {
        if (this.groupId != null)
            setGroupId(this.groupId);
        if (this.serverId != null)
            setServerId(this.serverId);
        if (this.parentGroupId != null)
            setParentGroupId(this.parentGroupId);

        return "success";
    }
}
