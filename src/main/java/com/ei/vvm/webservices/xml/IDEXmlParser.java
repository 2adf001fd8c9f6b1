package com.ei.vvm.webservices.xml;

import com.ei.vvm.bo.CIdentificationData;
import com.ei.webservice.xml.XmlParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for the identification response; version fields are taken only while inside a ver
 * element, so same-named tags elsewhere are ignored.
 */
public class IDEXmlParser extends XmlParser  
{
	/** Objet d'identification. */
    public CIdentificationData userData= null;

	/**
	 * Verification de version
	 */
	  public int ver_status = -1;
	  public String ver_msg = null;
	  public String ver_url = null;
	
	/**
	 * Set by the ver start tag and cleared by its end tag; gates the three version fields.
	 */
	public boolean in_ver = false;
	
    /**
     * Débute le document.
     */
    public void startDocument() throws SAXException
    {
        // A fresh object per document, so a parser reused for a second response does not keep the
        // previous user data.
        this.userData= new CIdentificationData();
    }
    
    /**
     * Commence un tag (premier caractère de la balise).
     * 
     * @param namespaceURI
     *            URI d'espace de noms.
     * @param localName
     *            Nom local de la balise.
     * @param qName
     *            Nom qualifié de la balise.
     * @param atts
     *            Les attributs de la balise.
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
    {
        // Clearing the buffer here means an element containing children ends with no text of its
        // own, and endElement skips it.
        this.buffer= null;
        if ("ver".equals(localName)) {
        	in_ver = true;
        }
    }
    
    /**
     * Termine une balise (première lettre de la balise suivante).
     * 
     * @param namespaceURI
     *            URI d'espace de noms.
     * @param localName
     *            Nom local de la balise.
     * @param qName
     *            Nom qualifié de la balise.
     */
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
        // Elements with no text collected are skipped, so empty tags leave the previous values in
        // place.
        if (this.buffer != null)
        {
            if ("code_retour".equals(localName))
            {
                try
                {
                    this.returnCode= Integer.parseInt(this.buffer);
                }
                catch (NumberFormatException e)
                {
                    // A non-numeric return code aborts the whole parse instead of leaving a
                    // default code.
                    throw new SAXException("Error while parsing return code " + this.buffer);
                }
            }
            else if ("msg_retour".equals(localName))
            {
				// il cherche des commentaires dans la réponse et s'il y en a, il prend tout ce qui suit les -->
                if (this.buffer.indexOf("<!--") != -1)
                {
                    // Keeps only the text after the first closing marker; for "<!-- x -->Hello"
                    // the message becomes "Hello".
                    int fin= this.buffer.indexOf("-->");
                    this.buffer= this.buffer.substring(fin + 3);
                }
                returnMessage= this.buffer;
            }
			
			//traitement ver
			else if ("ver".equals(localName)) {
				// Leaving ver stops later ver_status, ver_msg or ver_url tags from overwriting the
				// version fields.
				in_ver = false;
			}
			else if ("ver_status".equals(localName)) {
				if (in_ver) {
					try 
					{
						this.ver_status= Integer.parseInt(this.buffer);
					}
					catch (NumberFormatException e)
					{
						throw new SAXException("Error while parsing ver_status field " + this.buffer);
					}
				}
			}
			else if ("ver_msg".equals(localName)) {
				if (in_ver) {
					this.ver_msg = this.buffer;
				}
			}
			else if ("ver_url".equals(localName)) {
				if (in_ver) {
					this.ver_url = this.buffer;
				}
			}
		
        }
    }
    
    
}
