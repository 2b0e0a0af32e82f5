/*
 * Reads a settings XML document through SAX and writes recognised element attributes straight onto
 * the ControlPanel given to the constructor. Only startElement acts; character data and end tags
 * are ignored. Settings are therefore applied in document order, and a later element of the same
 * name overwrites an earlier one. An absent attribute leaves the panel's existing value untouched.
 */
package org.me.MyXmlFiles;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseSettings extends DefaultHandler {

	ControlPanel			_controlPanel = null;

	public ParseSettings(ControlPanel panel)
	{
		_controlPanel = panel;
	}

	//===========================================================
	// SAX DocumentHandler methods
	//===========================================================
	public void characters (char [] ch, int start, int length) throws SAXException
	{


	}	

	public void startElement(String namespaceURI,
			String sName, // simple name
			String qName, // qualified name
			Attributes attrs)
	throws SAXException {

		String eName = sName; // element name
		// A parser that is not namespace-aware passes an empty simple name, so the qualified name
		// is used instead.
		if ("".equals(eName)) eName = qName; // not namespaceAware

		if (eName.equals("DatabaseConnection"))
		{
			String url = attrs.getValue("url");
			if (!(url == null))
			{
				_controlPanel._databaseConnection = url;
			}
		}
		else if (eName.equals("ChangeColour"))
		{
			// "auto" is treated like "on"; any other value leaves the flag unchanged.
			String state = attrs.getValue("state");
			if (!(state == null))
			{
				if (state.equals("on"))
				{
					_controlPanel._allowChangeColour = true;					
				}
				else if (state.equals("auto"))
				{
					_controlPanel._allowChangeColour = true;
				}
				else if (state.equals("off"))
				{
					_controlPanel._allowChangeColour = false;					
				}
			}
		}
		else if (eName.equals("DoorHighlightColour"))
		{
			String state = attrs.getValue("state");
			if (!(state == null))
			{
				if (state.equals("off"))
				{
					_controlPanel._highlightIndividualDoors = false;					
				}
				else if (state.equals("on"))
				{
					_controlPanel._highlightIndividualDoors = true;					
				}
				else if (state.equals("auto"))
				{
					_controlPanel._highlightIndividualDoors = true;					
				}
			}
		}

		else if (eName.equals("ShowHideFeature"))
		{
			String doors = attrs.getValue("Doors");
			if (!(doors == null))
			{
				// Unlike the other elements, any value other than "auto" or "on", e.g. "yes",
				// turns the feature off.
				if (doors.equals("auto") || doors.equals("on"))
				{
					_controlPanel._showHideDoors = true;					
				}
				else
				{
					_controlPanel._showHideDoors = false;					
				}
			}
			String handles = attrs.getValue("Handles");
			if (!(handles == null))
			{
				if (handles.equals("auto") || handles.equals("on"))
				{
					_controlPanel._showHideHandles = true;					
				}
				else
				{
					_controlPanel._showHideHandles = false;					
				}
			}
		}

		else if (eName.equals("SelectionReminder"))
		{
			// Only "on" and "off" are recognised here; "auto" leaves the flag as it was.
			String state = attrs.getValue("state");
			if (!(state == null))
			{
				if (state.equals("off"))
				{
					_controlPanel._selectionReminder = false;					
				}
				else if (state.equals("on"))
				{
					_controlPanel._selectionReminder = true;					
				}
			}
		}
	}

	public void endElement (String uri, String localName, String qName) throws SAXException {

	}


}
