package com.mysql.merlin.ui.actions;

/**
 * Action for the about page.
 */
public class About extends BaseAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * A dummy method making this action executable.
	 * 
	 * @return always success
	 */
	public String execute()
	{
		// No input or state is read, so this result never varies.
		return SUCCESS;
	}
}
