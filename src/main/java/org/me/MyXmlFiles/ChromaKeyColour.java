/*
 * Holds an RGB key colour tied to a room element name, plus a dummy flag, and compares it with
 * other colours component by component. The int fields and the optional Color object stay in step
 * only through SetColour. The five-argument constructor sets the ints but leaves the Color null,
 * and SetTexture clears the Color while keeping the ints, so GetCurrentColour can return null
 * while Red, Green and Blue still hold values.
 */
package org.me.MyXmlFiles;

import java.awt.Color;

public class ChromaKeyColour
{
public void SetRoomElementName(String name)
{
	_roomElementName = name;
}

public int Red()
{
	return _red;
}

public int Green()
{
	return _green;
}

public int Blue()
{
	return _blue;
}

public boolean IsDummy()
{
	return _dummyFlag;
}

public String GetRoomElementName()
{
	return _roomElementName;
}


/**
 * The int components widen to long before comparing, so any argument outside int range can never
 * match.
 */
boolean Equals(long red, long green, long blue)
{
	boolean redCheck = (red == Red());
	boolean greenCheck = (green == Green());
	boolean blueCheck = (blue == Blue());
	return (redCheck && greenCheck && blueCheck);
}

public boolean Equals(ChromaKeyColour chromaKeyColour)
{
	boolean redCheck = (chromaKeyColour.Red() == Red());
	boolean greenCheck = (chromaKeyColour.Green() == Green());
	boolean blueCheck = (chromaKeyColour.Blue() == Blue());
	return (redCheck && greenCheck && blueCheck);
}

Color _colour = null;
String _roomElementName;
public int _red;
public int _green;
public int _blue;
boolean _dummyFlag = false;

public ChromaKeyColour()
{
}

/**
 * Same test as the long overload, but it reads the fields directly instead of going through the
 * accessors.
 */
public boolean Equals(int red, int green, int blue)
{
	return (red == _red && green == _green && blue == _blue);
}

public ChromaKeyColour(String roomElementname, int red, int green, int blue, boolean dummyflag)
{
	_dummyFlag = dummyflag;
	_red = red;
	_green = green;
	_blue = blue;
	_roomElementName = roomElementname;
}

public void SetTexture()
{
	_colour = null;
}

public Color GetCurrentColour()
{
	return _colour;
}

public void SetColour(int red, int green, int blue)
{
	_colour = new Color(red, green, blue);
	_red = red;
	_green = green;
	_blue = blue;
}

}
