/*
 * Connection error whose getMessage returns the message given at construction; the original
 * throwable is handed to the parent.
 */
package com.ei.webservice.exceptions;

/**
 * Generic Exception Connection issues 
 */
public class ConnectionException extends WebServiceException
{
	String message = "";
	public ConnectionException(String message, Throwable originalException)
	{
		super(originalException);
		this.message = message;
	}

	@Override
	public String getMessage(){
		return message;
	}
}
