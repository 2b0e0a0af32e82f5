/*
 * Holds a list of chroma key colours and finds entries either by exact red, green and blue values
 * or by room element name. ParseChromaKeys reads an XML document from a URL with a SAX parser and
 * passes its events to a handler built around this instance, while AddChromaKey appends entries
 * directly. Both lookups scan the list in insertion order, so the first match wins when entries
 * repeat, and both return null when nothing matches.
 */
package org.me.MyXmlFiles;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class ChromaKeyMaterials extends DefaultHandler	
{
	public ChromaKeyColour GetColour(long r, long g, long b)
	{
		for (int i = 0; i < _permutationList.size(); i++)
		{
			ChromaKeyColour chromaColour = _permutationList.get(i);
			if ( chromaColour.Equals(r, g, b))
				return chromaColour;
		}
		return null;
	}
	
	public ChromaKeyColour GetColour(String requiredRoomElement)
	{
		// The name "Oven" never reaches the list: each call builds a new entry coloured 255, 255,
		// 0, so an "Oven" entry loaded from XML is not returned here.
		if ("Oven".equals(requiredRoomElement))
		{
			// make a special dummy chroma key colour
			ChromaKeyColour chromaColour = new ChromaKeyColour();
			chromaColour.SetRoomElementName( "Oven" );
			chromaColour.SetColour(255, 255, 0 );
			return chromaColour;
		}
		
		
		for (int i=0; i<_permutationList.size(); i++)
		{
			ChromaKeyColour chromaColour = _permutationList.get(i);
			// Matches by exact, case-sensitive string equality.
			if (chromaColour._roomElementName.equals(requiredRoomElement))
				 return chromaColour;
		}
		return null;
	}
	
	
	/**
	 * Package-visible list shared by the lookups, AddChromaKey and the parse handler.
	 */
	List<ChromaKeyColour> _permutationList = new ArrayList<ChromaKeyColour>();
	

	private OutputStreamWriter out;

	  public void AddChromaKey(String roomElementName,int red, int green, int blue, boolean dummy)
	  {
		  ChromaKeyColour newChromaKeyColour = new ChromaKeyColour(roomElementName, red, green, blue, dummy );
		  _permutationList.add(newChromaKeyColour);
	  }

	  
	  public void ParseChromaKeys(URL xmlFile )
	  {
	      DefaultHandler handler = new ParseChromaKeyColours(this);
	      // Use the default (non-validating) parser
	      SAXParserFactory factory = SAXParserFactory.newInstance();
	      try {
	          // A null URL returns at once and leaves the list unchanged.
	          if( xmlFile == null)
	        	  {
	        	  return;
	        	  }
              URLConnection yc = xmlFile.openConnection();
              yc.setRequestProperty ("Authorization", "Basic");
	          try (InputStream stream = yc.getInputStream())
	          {
		          // Parse the input without resolving external entities
		          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		          factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		          SAXParser saxParser = factory.newSAXParser();
		          // Blocks until the whole document is read; any failure is caught below and the
		          // method returns normally.
		          saxParser.parse( stream, handler );
	          }
	          catch (IOException e) {}
	      } catch (Throwable t) {
	      }
	  } }
