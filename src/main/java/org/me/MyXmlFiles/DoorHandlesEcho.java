/*
 * Handles SAX start-element events while door handle XML is parsed, and forwards two element kinds
 * to the DoorHandlesReader given at construction. A DoorHandleMaterialPermutations element becomes
 * a permutation added from four attributes. A Bitmap element becomes a material registration using
 * either a full bitmap path or red, green and blue values. All other elements are ignored.
 */
package org.me.MyXmlFiles;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class DoorHandlesEcho extends DefaultHandler 
{
	DoorHandlesReader _doorHandlesDataStore;
	
	public DoorHandlesEcho(DoorHandlesReader dataStore) 
	{
		super();
		_doorHandlesDataStore = dataStore;
	}

	@Override
	public void startElement(String namespaceURI,
							 String sName, 
							 String qName,
							 Attributes attrs)
									throws SAXException 
	{
	// A parser that is not namespace-aware passes an empty local name, so the qualified name is
	// used in its place.
	String eName = sName; 								// element name
	if ("".equals(eName)) 
		eName = qName; 									// not namespace-aware

	if("DoorHandleMaterialPermutations".equals(eName)) 
	{

		// Attributes.getValue returns null for a missing attribute, so absent values reach the
		// reader as null.
		String bitmapName = attrs.getValue("BitmapName");

		String name = attrs.getValue("Name");
				
		String matchingChroma = attrs.getValue("MatchingChroma");
		
		String lightMask =  attrs.getValue("LightMask");
		
		_doorHandlesDataStore.AddDoorHandlePermutation(bitmapName, name, matchingChroma, lightMask);
		}
	if ("Bitmap".equals(eName)) 
	{
		int red = -1;
		int green = -1;
		int blue = -1;

		String bitmapName = attrs.getValue("BitmapName");

		String name = attrs.getValue("Name");
				
		String matchingChroma = attrs.getValue("MatchingChroma");
		
		String fullBitmapPath =  attrs.getValue("FullBitmapPath");
		
		// Red, Green and Blue are read only when FullBitmapPath is absent. Integer.parseInt throws
		// NumberFormatException if any of them is missing or not a whole number, and that ends the
		// parse.
		if (fullBitmapPath == null)
		{
		
			String redAttr = attrs.getValue("Red");
			String greenAttr = attrs.getValue("Green");
			String blueAttr = attrs.getValue("Blue");
			
			red = Integer.parseInt(redAttr);
			green = Integer.parseInt(greenAttr);
			blue = Integer.parseInt(blueAttr);
		}
		// With a path, the colour values stay at -1 and are not passed; without one, the parsed
		// integers go to the colour overload.
		if (fullBitmapPath != null)
			_doorHandlesDataStore.RegisterDoorHandleMaterialPermutation(bitmapName, name, matchingChroma, fullBitmapPath);
		else
			_doorHandlesDataStore.RegisterDoorHandleMaterialPermutation(bitmapName, name, matchingChroma, red, green, blue);
	}
}
}
