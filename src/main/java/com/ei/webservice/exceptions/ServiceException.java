package com.ei.webservice.exceptions;

/**
 * Exception Business, which contains the return code and the
 * return message of the WS.
 */
public class ServiceException extends WebServiceException
{
	/**
	 * -1 and empty string are the defaults; both constructors overwrite them.
	 */
	public int resultCode = -1;
	public String resultMessage = "";
	public ServiceException(int resultCode, String resultMessage)
	{
		// No underlying cause: the error comes from the WS return code, not from a thrown
		// exception.
		super(null);
		this.resultCode = resultCode;
		this.resultMessage = resultMessage;
	}
	public ServiceException(int resultCode, String resultMessage, Exception originalException)
	{
		super(originalException);
		this.resultCode = resultCode;
		this.resultMessage = resultMessage;
	}
}
