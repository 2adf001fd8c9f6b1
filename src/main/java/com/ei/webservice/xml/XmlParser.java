/*
 * Accumulates SAX character data into a shared protected string buffer that subclasses read and
 * reset, and holds a return code and message that subclass handlers fill and that XmlUtils
 * inspects after parsing. It logs the elapsed time when the document ends and offers helpers for
 * decimal commas and "day hour" strings.
 */
package com.ei.webservice.xml;

import com.ei.utils.Log;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@Deprecated
public class XmlParser extends DefaultHandler{

	@Deprecated
	protected String buffer = null;
	/**
	 * Starts at -1, so a response that never sets it is not treated as success, which requires 0.
	 */
	public int returnCode = -1;
	public String returnMessage = "";

	long timestamp = System.currentTimeMillis();

	/*
	 * This is called once everything is done
	 */
	@Override
	public void endDocument() throws SAXException  {
		// Elapsed time is measured from handler construction, not from the start of the parse.
		Log.d("parse response in " + (System.currentTimeMillis() - this.timestamp ));
	}

	protected String changeCommaToPoint(String elem){
		return elem.replaceAll(",", ".");
	}

	protected String getDayFromDate(String element) throws  StringIndexOutOfBoundsException{
		String[] array = element.split(" ");
		
		// The split is on single spaces, so "a  b" yields three parts and throws.
		if(array.length != 2)
			throw new  StringIndexOutOfBoundsException();
			
		return array[0];
	}
	protected String getHourFromDate(String element) throws  StringIndexOutOfBoundsException{
		String[] array = element.split(" ");
		
		if(array.length != 2)
			throw new  StringIndexOutOfBoundsException();
			
		return array[1];
	}

	/*
	 * This is called everytime there is character data
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException  {

		String s = new String(ch, start, length);
			
		// A text node may arrive in several chunks, so each chunk is appended to the existing
		// text.
		if(buffer == null)
			buffer = s;
		else
			buffer += s;
	}
	

}
