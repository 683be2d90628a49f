package com.mysql.etools.exception;

public class IncompatibleAdvisorBundleException extends CodedException
{
	private static final long serialVersionUID = 1L;

	public IncompatibleAdvisorBundleException(String advisor,String computedVersion)
	{
		// Arguments go advisor first, then computedVersion; callers must not swap them.
		super(ExceptionCode.IncompatibleAdvisorBundle,advisor,computedVersion);
	}
}
