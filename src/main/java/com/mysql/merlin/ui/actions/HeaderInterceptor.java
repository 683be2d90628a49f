package com.mysql.merlin.ui.actions;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;
import com.opensymphony.xwork2.interceptor.PreResultListener;

import org.apache.struts2.ServletActionContext;

/**
 * Sets the content type of the response before the result is written: JSON for the JSON results,
 * HTML for all others.
 */
public class HeaderInterceptor implements Interceptor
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
		actionInvocation.addPreResultListener(new PreResultListener() {
			public void beforeResult(ActionInvocation invocation, String resultCode)
			{
				if (BaseJSONAction.JSON.equals(resultCode) || BaseAction.JSON_LOGIN.equals(resultCode)) {
					ServletActionContext.getResponse().setContentType("application/json; charset=UTF-8");
				} else {
					ServletActionContext.getResponse().setContentType("text/html; charset=UTF-8");
				}
			}
		});
		return actionInvocation.invoke();
	}
}
