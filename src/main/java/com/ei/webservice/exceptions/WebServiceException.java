package com.ei.webservice.exceptions;

/**
 * Base of the errors reported to a WebServiceListener; keeps the original exception as its cause.
 */
public class WebServiceException extends Exception
{
	public WebServiceException(Throwable originalException)
	{
		// The message becomes originalException.toString(), or null when it is null.
		super(originalException);
	}
}
