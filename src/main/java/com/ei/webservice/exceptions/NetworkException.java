package com.ei.webservice.exceptions;

/**
 * Indicates a network issue while calling a WS
 */
public class NetworkException extends WebServiceException
{
	/**
	 * Empty default so getMessage never returns null; only the cause goes to the super
	 * constructor.
	 */
	String message = "";
	public NetworkException(String message, Exception originalException)
	{
		super(originalException);
		this.message = message;
	}

	@Override
	public String getMessage(){
		return message;
	}
}
