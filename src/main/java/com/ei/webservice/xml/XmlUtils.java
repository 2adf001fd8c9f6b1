/*
 * Builds SAX readers that carry a given handler, parses an input source with them, and wraps that
 * parse so that any failure is turned into an XmlParserException sent through
 * webService.notifyErrorToListener, with false returned. The second wrapper also reads the
 * handler's returnCode and returnMessage after a clean parse and maps them to success, a
 * SessionException or a ServiceException. A new reader is created for each parse.
 */
package com.ei.webservice.xml;

import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.exceptions.ServiceException;
import com.ei.webservice.exceptions.SessionException;
import com.ei.webservice.exceptions.XmlParserException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlUtils {

	public static XMLReader getNewXMLReaderInstance(XmlParser xmlParser) throws ParserConfigurationException, SAXException{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		
        XMLReader xr = sp.getXMLReader();
        try {
            // External entity resolution is turned off. If the parser rejects a feature, the
            // exception is swallowed and the reader is still returned with its defaults.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // feature not supported by this parser
        }
        xr.setContentHandler(xmlParser);
        return xr ;
	}
	
	public static void parseInputSource(XmlParser xmlParser, InputSource inputSource) throws ParserConfigurationException, SAXException, IOException {
		XMLReader xr = getNewXMLReaderInstance(xmlParser);
		xr.parse(inputSource);
	}
	
	public static boolean parseInputSourceAndHandleErrors(XmlParser xmlParser, InputSource inputSource, WebServiceListener listener, WebService webService) {
		// Set to true only when the parse completes without an exception. The handler's returnCode
		// is not checked here.
		boolean succes = false;
		try {
            XmlUtils.parseInputSource(xmlParser, inputSource);
            succes = true;
        } catch (ParserConfigurationException e) {
        	webService.notifyErrorToListener(new XmlParserException(e.getMessage(), e), webService);
        } catch (SAXException e) {
        	webService.notifyErrorToListener(new XmlParserException(e.getMessage(), e), webService);
        } catch (IOException e) {
        	webService.notifyErrorToListener(new XmlParserException(e.getMessage(), e), webService);
        } catch (Exception e) {
        	// The catch-all also turns runtime exceptions thrown from handler callbacks into the
        	// same XmlParserException.
        	webService.notifyErrorToListener(new XmlParserException(e.getMessage(), e), webService);
        }
		return succes;
	}
	
	public static boolean parseInputSourceAndHandleErrorsAndDefaultMessages(XmlParser xmlParser, InputSource inputSource, WebServiceListener listener, WebService webService) {
		boolean succes = false;
		try {
            parseInputSource(xmlParser, inputSource);
        } catch (ParserConfigurationException e) {
        	// Unlike the first wrapper, each failure is logged, and the method returns false at
        	// once, so returnCode is never inspected.
        	Log.e(e);
        	webService.notifyErrorToListener(new XmlParserException(e.getMessage(), e), webService);
        	return succes;
        } catch (SAXException e) {
        	Log.e(e);
        	webService.notifyErrorToListener(new XmlParserException(e.getMessage(), e), webService);
        	return succes;
        } catch (IOException e) {
        	Log.e(e);
        	webService.notifyErrorToListener(new XmlParserException(e.getMessage(), e), webService);
        	return succes;
        } catch (Exception e) {
        	Log.e(e);
        	webService.notifyErrorToListener(new XmlParserException(e.getMessage(), e), webService);
        	return succes;
        }
		
		// For example, if the handler never set returnCode, it stays at -1. Unless -1 equals the
		// expire code, this reports ServiceException(-1, "").
		if(xmlParser.returnCode == 0) {
			succes = true;
		}
		else if(xmlParser.returnCode == webService.getExpireReturnCode()) {
			// The session error carries only the server message, with no cause.
			webService.notifyErrorToListener(new SessionException(xmlParser.returnMessage, null), webService);
		}
		else{
			webService.notifyErrorToListener(new ServiceException(xmlParser.returnCode, xmlParser.returnMessage, null), webService);
		}
		
		return succes;
	}
}
