package com.ei.webservice.xml;

import org.xml.sax.SAXException;

/**
 * XML parser that is useful when parsing responses from the server, uses buffered data and flushes only when needed
 *
 */
public class EIXmlParser extends XmlParser  {

	/**
	 * Null until the first character chunk arrives and again after resetBuffer, so getBuffer and
	 * getStringBuilder return null for an element with no text.
	 */
	private StringBuilder bufferBuilder = null;

	/*
	 * This is called everytime there is character data
	 * We just create a new buffer to contains character data
	 * and add it each time we have characters
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException  {
		
		if(this.bufferBuilder == null)
			this.bufferBuilder = new StringBuilder();
		
		// SAX may split one text node into several calls, so chunks are appended rather than
		// replaced.
		this.bufferBuilder.append(ch, start, length);
		
		//force reset buffer (we don't want the old data do we ;p)
		this.buffer = null;
	}
	
	protected void resetBuffer(){
		this.bufferBuilder = null;
		this.buffer=null;
	}
	
	/**
	 * Builds the string lazily and caches it in buffer until the next characters call clears it.
	 */
	protected String getBuffer(){
		//the buffer is null since new characters arrived, we update it
		if(buffer==null && bufferBuilder!=null)
			buffer = bufferBuilder.toString();

		return buffer;
	}
	
	protected StringBuilder getStringBuilder(){
		return bufferBuilder;
	}

}
