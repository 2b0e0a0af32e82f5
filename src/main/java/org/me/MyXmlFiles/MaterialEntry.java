/*
 * Describes one material entry: its index, IDs of its constant and light mask entries, its door
 * range index, name and base unit codes, plus public slots for the linked objects and a colour.
 */
package org.me.MyXmlFiles;

import java.awt.Color;

public class MaterialEntry {

	int _index = -1;
	int _ConstantEntryID = -1;
	int _LightMaskEntryID = -1;
	int _DoorRangeIndex = -1;
	public String _Name = null;
	/**
	 * The empty default is always replaced by the constructor argument, which may be null.
	 */
	public String BaseUnitID = "";
	public String BaseUnitCode = "";
	boolean _rangeGenerated = false;
	boolean _bgGenerated = false;
	
	/**
	 * The constructor does not fill these links from the IDs above, so they stay null until
	 * assigned from outside.
	 */
	public DoorRange _doorRange = null;
	public ConstantEntry _constantEntry = null;
	public LightMaskEntry _lightmaskEntry = null;
 	public String _customName = null;

 	/**
 	 * Stays null until SetColor is called, so GetColor can return null.
 	 */
 	Color _colorApplied = null;
 	
	public MaterialEntry(int index, int constantEntryID, int lightMaskEntryID, int doorRangeIndex, String name, boolean rangeGenerated, boolean bgGenerated, String baseUnitID, String baseUnitCode) {
		_index = index;
		_ConstantEntryID = constantEntryID;
		_LightMaskEntryID = lightMaskEntryID;
		_DoorRangeIndex = doorRangeIndex;
		_Name = name;
		_rangeGenerated = rangeGenerated;
		_bgGenerated = bgGenerated;
		BaseUnitID = baseUnitID;
		BaseUnitCode = baseUnitCode;		
	}
	
	public boolean IsBackgroundGenerated()
	{
		return _bgGenerated;
	}
	
	public Color GetColor()
	{
		return _colorApplied;
	}
	
	public void SetColor(Color color)
	{
		_colorApplied = color;
	}

}
