/*
 * Parse-failure exception whose getMessage returns only its own message field, so the no-argument
 * and cause-only constructors report an empty string.
 */
package com.ei.webservice.exceptions;

/**
 * Exception Parsing of WS response
 */
public class XmlParserException extends WebServiceException
{
	String message = "";

	public XmlParserException()
	{
		super(null);
	}

	public XmlParserException(Exception originalException)
	{
		super(originalException);
	}

	public XmlParserException(String message, Exception originalException)
	{
		super(originalException);
		this.message = message;
	}

	@Override
	public String getMessage(){
		return message;
	}
}
