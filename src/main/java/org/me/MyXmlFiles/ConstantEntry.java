/*
 * Carries one constant-material record parsed from XML: its index, the indices of its rendered
 * constant and chroma images, a thumbnail path, a range-generated flag and an optional predefined
 * colour. The public rendered-object fields start null and are never assigned inside this class.
 */
package org.me.MyXmlFiles;

import java.awt.Color;

public class ConstantEntry
{
	int _index = -1;
	int _ConstantRenderedIndex = -1;
	int _ConstantChromaIndex = -1;
	boolean _rangeGenerated = false;
	String _thumbnailPath = null;
	public RenderedConstant _renderedConstant = null;
	public RenderedChroma _renderedChroma = null;

	public ConstantEntry(int index, int constantRenderedIndex, int chromaRenderedIndex, String thumbnailPath, boolean rangeGenerated)
	{
		_index = index;
		_thumbnailPath = thumbnailPath;
		_ConstantRenderedIndex = constantRenderedIndex;
		_ConstantChromaIndex = chromaRenderedIndex;
		_rangeGenerated = rangeGenerated;
	}

	public void SetColor(Color col) 
	{
		_predefinedcolor = col;
	}
	/**
	 * Stays null unless SetColor is called, which the parser does only when all three colour
	 * attributes are present.
	 */
	Color _predefinedcolor = null; 

	/**
	 * Needs a colour set through SetColor first, because the getters read straight from the colour
	 * object.
	 */
	public int GetRed() 
	{
		return _predefinedcolor.getRed();
	}
	
	public int GetGreen() 
	{
		return _predefinedcolor.getGreen();
	}
	
	public int GetBlue() 
	{
		return _predefinedcolor.getBlue();
	}
	
	public String GetThumbnailPath() 
	{
		return _thumbnailPath;
	}
}
