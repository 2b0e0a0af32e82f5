/*
 * Reads a materials-setup XML document through SAX callbacks and pushes what it finds into a
 * ControlPanel. startElement records the parser's position by setting boolean flags, creating a
 * ChromaKeyColour or looking up the current room element. characters sends text to the one target
 * those flags pick, and endElement clears them and passes a finished colour to MapHighlightColour.
 * These flags are state shared by the three callbacks, so one instance should follow one document
 * in parser order.
 */
package org.me.MyXmlFiles;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MaterialSetupReader  extends DefaultHandler {

	ControlPanel _controlPanel = null;

	public MaterialSetupReader(ControlPanel controlPanel)
	{
		_controlPanel = controlPanel;
	}

	/**
	 * Text goes to the first flag that is set, in this order: status, handles, chroma colour,
	 * primary door, highlight door, then room element. SAX may split one text node into several
	 * calls, so a target can receive several chunks.
	 */
	public void characters (char []ch, int start, int length) throws SAXException {

		if (_status)
		{
			String Str = new String(ch, start, length);
			_controlPanel.SetStatusString(Str);
		}
		else if (_handles)
		{
			String Str = new String(ch, start, length);
			_controlPanel.GetDoorHandlesReader().SetCurrentHandlesPermutation(Str);
		}
		else if (_currentChromaColour != null)
		{
			if (_setRed)
			{
				String Str = new String(ch, start, length).trim(); 
				// For example, if _red already holds 2 and the next chunk is "55", the text "255"
				// parses to 255. A chunk that is not digits makes parseInt throw
				// NumberFormatException.
				int val = Str.isEmpty() ? _currentChromaColour._red : Integer.parseInt(_currentChromaColour._red + Str); // the digits may come in several chunks
				_currentChromaColour._red = val;
			}
			else if (_setGreen)
			{
				String Str = new String(ch, start, length).trim(); 
				int val = Str.isEmpty() ? _currentChromaColour._green : Integer.parseInt(_currentChromaColour._green + Str); // the digits may come in several chunks
				_currentChromaColour._green = val;
			}
			else if (_setBlue)
			{

				String Str = new String(ch, start, length).trim(); 
				int val = Str.isEmpty() ? _currentChromaColour._blue : Integer.parseInt(_currentChromaColour._blue + Str); // the digits may come in several chunks
				_currentChromaColour._blue = val;

			}
		}
		else if (_doorRangePrimary)
		{
			String Str = new String(ch, start, length); 
			_controlPanel.SetPrimaryDoorRangeByName(Str);
		}
		else if (_doorRangeSecondary)
		{
			String Str = new String(ch, start, length); 
			_controlPanel.SetSecondaryDoorRangeByName(Str);
		}
		else
		{
			String Str = new String(ch, start, length); 
			// Whitespace between tags still has a length above zero, so it reaches the current
			// room element unless an end tag has already cleared it.
			if (Str.length() > 0 && _currentRoomElement != null)
			{
				// Read current entry
				_currentRoomElement.SetCurrentMaterialEntry(Str);
			}
		} 
	}

	MyRoomElement				_currentRoomElement = null;
	DoorRange		_doorRange = null;
	boolean			_doorRangePrimary = false;
	boolean			_doorRangeSecondary = false;
	ChromaKeyColour _currentChromaColour = null;
	boolean			_setRed = false;
	boolean			_setGreen = false;
	boolean			_setBlue = false;

	public void startElement (String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException
	{

		String eName = sName; // element name
		if ("".equals (eName)) eName = qName; // namespaceAware = false

		if (eName.equals("Status"))
		{
			_status = true;
		}
		else if (eName.equals("MaterialsSetup"))
		{
		}
		else if (eName.equals("handles"))
		{
			_handles = true;
		}

		else if (eName.equals("DoorPrimary"))
		{
			_doorRangePrimary = true;
			int poo = 1;
		}
		else if (eName.equals("DoorHighlight"))
		{
			_doorRangeSecondary = true;
		}
		else if (eName.equals("Highlight2Doors"))
		{
		}
		else if (eName.equals("ChromaColour"))
		{
			_currentChromaColour = new ChromaKeyColour();
		}
		else if (eName.equals("Red"))
		{
			_setRed = true;
		}
		else if (eName.equals("Green"))
		{
			_setGreen = true;
		}
		else if (eName.equals("Blue"))
		{
			_setBlue = true;
		}
		else
		{
			// Any element name not matched above is looked up as a room element name.
			_currentRoomElement = _controlPanel._roomElementsReader.GetMyRoomElement(eName);

			if (_currentRoomElement == null)
			{
				System.out.println("Cannot find a room element with the name " + eName);
				return;
			}
		}
	}

	boolean		_handles = false;
	boolean 	_status = false;

	public void endElement (String uri, String localName, String qName) throws SAXException {

		if (_doorRangeSecondary)
		{
			_doorRangeSecondary = false;
		}
		if (_doorRangePrimary)
		{
			_doorRangePrimary = false;
		}
		if (_currentRoomElement != null)
		{
			_currentRoomElement = null;
		}
		if (_currentChromaColour != null)
		{
			// The end tag of a channel element is checked here before its flag is cleared below.
			// So the colour is only mapped when the ChromaColour end tag arrives with no channel
			// flag set.
			if (!_setRed && !_setBlue && !_setGreen)
			{
				_controlPanel.MapHighlightColour(_currentChromaColour);
				_currentChromaColour = null;
			}
		}
		if (_status)
		{
			_status = false;
		}
		if (_setRed)
		{
			_setRed = false;
		}
		if (_setGreen)
		{
			_setGreen = false;
		}
		if (_setBlue)
		{
			_setBlue = false;
		}
		if (_handles)
		{
			_handles = false;
		}

	}
}
