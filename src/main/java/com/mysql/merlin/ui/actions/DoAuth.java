/*
 * Handles a login form submission and either sends the user on to a saved URL or to the default
 * success result. Username and password are checked first. Then the application service
 * authenticates them and the user id is stored in the session under "userId". An unknown user or a
 * wrong password returns INPUT with an error, and the entered values are echoed back. Any other
 * exception is stored with setException and returns ERROR.
 */
package com.mysql.merlin.ui.actions;

import com.mysql.etools.exception.IncorrectPasswordException;
import com.mysql.etools.exception.UserDoesNotExistException;
import com.mysql.merlin.server.security.dao.UserEntry;

import java.io.File;

import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.apache.struts2.ServletActionContext;

public class DoAuth extends BaseAction {

	private static final long serialVersionUID = 1L;
	private String username;
	private String password;
	/**
	 * Set only on the redirect path. It stays null when the login goes to SUCCESS or fails.
	 */
	public String redirectURL;

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public String execute() throws Exception {
		try {
			if (getStr().nullOrEmpty(username)) {
				addActionError(getTxt("requiredstring", getTxt("auth.usernameLabel")));
			}
			if (getStr().nullOrEmpty(password)) {
				addActionError(getTxt("requiredstring", getTxt("auth.passwordLabel")));
			}
			// Both field checks run before this test, so a form with both fields empty reports two
			// errors at once.
			if (hasErrors()) {
				pushBackUserInput();
				return INPUT;
			}

			UserEntry user = getApplicationService().authenticate(username, password);
			session.put("userId", user.getUserId());
			// The saved URL is read and then removed, so it is used once. A later login with no
			// new "requestedUrl" takes the SUCCESS branch.
			redirectURL = (String)session.get("requestedUrl");
			session.remove("requestedUrl");
			if (redirectURL != null) {
				return "doRedirect";
			} else {
				ServletContext servletContext = 
					ServletActionContext.getServletContext();
			
				// For example, a real path of "/app" gives "/app/web/graphs/" on a system whose
				// separator is '/'.
				String path = servletContext.getRealPath("/") + File.separatorChar + "web" + File.separatorChar + "graphs" + File.separatorChar;
				File directory = new File(path);
				// Removes the directory with its contents, which the success test checks. A
				// failure here is caught by the generic handler and returns ERROR.
				FileUtils.deleteDirectory(directory);
				return SUCCESS;
			}
		} catch (UserDoesNotExistException e) {
			pushBackUserInput();
			addActionError(getTxt("auth.noUser", username));
	    	return INPUT;
		} catch (IncorrectPasswordException e) {
			pushBackUserInput();
			addActionError(getTxt("auth.loginFailed"));
			return INPUT;
		} catch (Exception e) {
			setException(e);
			return ERROR;
		}
	}

	private void pushBackUserInput() {
		addActionUserInput("username", username);
		addActionUserInput("password", password);
	}

}
