/*
 * Registers chroma-key colours with a ChromaKeyMaterials object while a SAX parser walks the
 * document. Only ChromaColour elements are read, and the other callbacks do nothing.
 */
package org.me.MyXmlFiles;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class ParseChromaKeyColours extends DefaultHandler {


	ChromaKeyMaterials 			_chromaKeyMaterials;

	public ParseChromaKeyColours(ChromaKeyMaterials chromaKeyMaterials)
	{
		_chromaKeyMaterials = chromaKeyMaterials;
	}

	public void startDocument() {
		int poo=1;
	}

	public void endDocument() throws SAXException {
		int poo=1;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {

	}

	//===========================================================
	// SAX DocumentHandler methods
	//===========================================================
	public void startElement(String namespaceURI,
			String sName, // simple name
			String qName, // qualified name
			Attributes attrs)
	throws SAXException {

		String eName = sName; // element name
		if ("".equals(eName)) eName = qName; // not namespaceAware

		if ("ChromaColour".equals(eName)) {

			String getName = attrs.getValue("RoomElement");
			String red = attrs.getValue("ChromaKeyRed");
			String green = attrs.getValue("ChromaKeyGreen");
			String blue = attrs.getValue("ChromaKeyBlue");
			String dummy = attrs.getValue("Dummy");

			// The dummy flag depends only on whether the Dummy attribute is present, so even an
			// empty value sets it.
			boolean dummyFlag = false;
			if (dummy != null)
			{
				dummyFlag = true;
			}
			else
			{
				dummyFlag = false;
			}

			// Integer.parseInt throws NumberFormatException if any channel attribute is missing or
			// is not a whole number. That stops the parse before AddChromaKey is called.
			_chromaKeyMaterials.AddChromaKey(getName, Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue), dummyFlag);
		}
	}	

}
