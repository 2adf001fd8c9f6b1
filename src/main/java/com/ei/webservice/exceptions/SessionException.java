package com.ei.webservice.exceptions;

/**
 * SessionException is given by analyze the return code and comparing it to the
 * expireReturnCode. If this two return code are the same, we return this exception.
 */
public class SessionException extends WebServiceException
{
	/**
	 * Stays empty when built with the no-argument constructor, so getMessage then returns ""
	 * rather than null.
	 */
	String message = "";
	public SessionException()
	{
		super(null);
	}
	public SessionException(String message)
	{
		super(null);
		this.message = message;
	}
	public SessionException(String message, Exception originalException)
	{
		super(originalException);
		this.message = message;
	}

	@Override
	public String getMessage(){
		return message;
	}
}
