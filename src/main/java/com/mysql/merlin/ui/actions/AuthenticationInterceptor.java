package com.mysql.merlin.ui.actions;

import com.mysql.merlin.exception.PermissionDeniedException;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.config.entities.ActionConfig;
import com.opensymphony.xwork2.interceptor.Interceptor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
 * Intercepts calls to user-only actions and returns a login page if an anonymous
 * (not logged in) user tries to access them. Logged in users are checked against
 * the ACLs an action requires.
 */
public class AuthenticationInterceptor implements Interceptor
{
	private static final long serialVersionUID = 1L;

	public void destroy()
	{

	}

	public void init()
	{

	}

	public String intercept(ActionInvocation actionInvocation) throws Exception
	{
		// Every action this interceptor guards must extend BaseAction, or this cast throws.
		BaseAction action = (BaseAction) actionInvocation.getAction();
		Map<String, Object> session = actionInvocation.getInvocationContext().getSession();
       
		// check if there is a user logged in
		Integer user = (Integer) session.get("userId");
		// "userId" must hold an Integer, and any non-null value counts as logged in.
		boolean isAuthenticated = null != user;
		
		if (!isAuthenticated) {
			// JSON actions return "jsonLogin" before anything is written, so no requestedUrl is
			// stored for them.
			if (action instanceof BaseJSONAction) {
                            // return json to caller, because we were aiming at a json
                            // catcher action.
                            return "jsonLogin";
                        }
                        
                        // normal action: remember the requested path and send the user to login
                        action.setSession(session);
                        action.addActionError(action.getTxt("error.authRequired"));
				
                        HttpServletRequest request = ServletActionContext.getRequest();
                        String path = request.getServletPath();
                        String queryString = request.getQueryString();
                        // An empty query string adds no "?". For example, "/About.action" with
                        // "id=3" becomes "/About.action?id=3".
                        if (queryString != null && queryString.length() != 0) {
                            path = path + "?" + queryString;
                        }
                        session.put("requestedUrl", path);
                        return "login";
			
		} else {
			// user provided - extract user ACL data here to see if user can access this content
			
			ActionConfig config = actionInvocation.getProxy().getConfig();
                        
                        // The action's "ACLs" parameter holds a comma-separated listing of
                        // ACL's. The current user must have every one of them, otherwise bounce.
                        Map params = config.getParams();
                        String ACLsString = (String) params.get("ACLs");
                        
                        // Without an "ACLs" parameter, any logged-in user passes.
                        if (ACLsString != null) {
                            // get all the ACLs listed, separated by the comma.
                            String[] ACLs = ACLsString.split(",");
                            
                            action.setSession(session);
				
                            try {
                                // Loop all ACLs defined; the user must have each of them to proceed.
                                    for (String ACL : ACLs) {
									// Entries are used as written, so "a, b" checks " b" with its
									// leading space. The first missing ACL stops the loop.
									if (!action.getProductInfo().getAccountStatus().isACL(ACL)) {
										// missing required ACL
										throw new PermissionDeniedException(action.getTxt("error.illegalAccess"));
									}
                                    }
                                    
                               } catch (Exception e) {
                                // Any exception here, including one from getProductInfo(), is
                                // recorded and turned into "illegalAccess".
                                action.setException(e);
                                return "illegalAccess";
                            }
                        }
			
			// success, continue onto the action
			return actionInvocation.invoke();
		}
	}
}
