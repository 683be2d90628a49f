package com.mysql.etools.exception;

public class IncompatibleAdvisorBundleException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public IncompatibleAdvisorBundleException(String bundleVersion,String serverVersion)
	{
		// Arguments go bundleVersion first, then serverVersion; callers must not swap them.
		super(ExceptionCode.IncompatibleAdvisorBundle,bundleVersion,serverVersion);
	}
}
