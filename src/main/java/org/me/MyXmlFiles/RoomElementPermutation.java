/*
 * Wraps one material entry and reads its flags, name and, via its constant entry, thumbnail path
 * through to it; that entry must be non-null first.
 */
package org.me.MyXmlFiles;

public class RoomElementPermutation {
	
	public MaterialEntry				_materialEntry = null;

	public RoomElementPermutation(MaterialEntry materialEntry)
	{
		_materialEntry = materialEntry;
	}
	
	public boolean IsRangeGenerated()
	{
		return _materialEntry._rangeGenerated;
	}
	
	public boolean IsBackgroundGenerated()
	{
		return _materialEntry._bgGenerated;
	}
	
	public String GetThumbnailPath()
	{
		return _materialEntry._constantEntry.GetThumbnailPath();
	}
	
	public String GetName()
	{
		return _materialEntry._Name;
	}

}
