package com.mysql.merlin.ui.actions;

import com.mysql.merlin.ui.helper.SetupInfo;

/**
 * Action for authentication. It sends the user to setup if that is required,
 * reports that no login is needed if a user is already logged in, and otherwise
 * leads to the login page.
 */
public class Auth extends BaseAction
{
	private static final long serialVersionUID = 1L;

	private String username;
	private String password;

	public String getUsername()
	{
		return getDisplayString(username, null, "username");
	}

	public String getPassword()
	{
		return getDisplayString(password, null, "password");
	}

	public String execute() throws Exception
	{
		// Setup is checked before the login state, so a logged-in user is still sent to setup when
		// it is required.
		SetupInfo setupInfo = getSetupInfo(false);
		// First case: setup needed
		if (setupInfo.isRequiresSetup()) {
			return "setup";
		} else if (session.containsKey("userId")) {
			// Second case: shouldn't be here
			return "notNeeded";
		} else {
			// Third case: logging in
			return SUCCESS;
		}
	}
}
