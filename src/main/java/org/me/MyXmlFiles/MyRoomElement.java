/*
 * Holds one room element's name, custom background name, colour and three entry lists (constants,
 * light masks, materials), which callers fill through the Add methods. Each lookup walks its list
 * in insertion order and returns the first entry whose index, name or background flag matches, or
 * null when none does. One material entry can be marked current by index or by name.
 */
package org.me.MyXmlFiles;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class MyRoomElement {

	public String _eName = null;
	String _customBackgroundName = null;
	/**
	 * Set only through SetCurrentMaterialEntry; a failed lookup there leaves it null.
	 */
	public MaterialEntry _currentMaterialEntry = null;

	/**
	 * Null until SetColor is called; GetColor returns it as stored.
	 */
	Color _colorSet = null;

	public List<ConstantEntry> _constantEntries = null;
	public List<LightMaskEntry> _lightmaskEntries = null;
	public List<MaterialEntry> _materialEntries = null;

	public MyRoomElement(String name, String customName)
	{
		_customBackgroundName = customName;
		_eName = name;
		_constantEntries = new ArrayList<ConstantEntry>();
		_lightmaskEntries = new ArrayList<LightMaskEntry>();
		_materialEntries = new ArrayList<MaterialEntry>();
	}

	public void SetColor(Color col)
	{
		_colorSet = col;
	}

	public Color GetColor()
	{
		return _colorSet;
	}

	/**
	 * Linear scan; with duplicate indices the earliest added entry wins.
	 */
	ConstantEntry GetConstantEntry(int index)
	{
		int num = _constantEntries.size();
		for (int i = 0; i < num; ++i)
		{
			ConstantEntry con = _constantEntries.get(i);
			if (con._index == index)
			{
				return con;
			}
		}
		return null;
	}

	LightMaskEntry GetLightMaskEntry(int index)
	{
		int num = _lightmaskEntries.size();
		for (int i = 0; i < num; ++i)
		{
			LightMaskEntry con = _lightmaskEntries.get(i);
			if (con._index == index)
			{
				return con;
			}
		}
		return null;
	}

	/**
	 * An index with no match sets the current entry to null rather than keeping the previous one.
	 */
	public void SetCurrentMaterialEntry(int index)
	{
		_currentMaterialEntry = GetMaterialEntry(index);
	}

	public void SetCurrentMaterialEntry(String materialEntry)
	{
		_currentMaterialEntry = GetMaterialEntry(materialEntry);
	}

	MaterialEntry GetMaterialEntry(int index)
	{
		int num = _materialEntries.size();
		for (int i = 0; i < num; ++i)
		{
			MaterialEntry con = _materialEntries.get(i);
			if (con._index == index)
			{
				return con;
			}
		}
		return null;
	}

	/**
	 * Compares each entry's name with the argument using equals, so the match is case-sensitive.
	 */
	MaterialEntry GetMaterialEntry(String name)
	{
		int num = _materialEntries.size();
		for (int i = 0; i < num; ++i)
		{
			MaterialEntry con = _materialEntries.get(i);
			if (con._Name.equals(name))
			{
				return con;
			}
		}
		return null;
	}

	/**
	 * Returns the first material entry flagged as background-generated, or null if none is.
	 */
	public MaterialEntry GetBackgroundMaterialEntry()
	{
		int num = _materialEntries.size();
		for (int i = 0; i < num; ++i)
		{
			MaterialEntry con = _materialEntries.get(i);
			if (con._bgGenerated)
			{
				return con;
			}
		}
		return null;
	}

	/**
	 * The constructor already creates the list, so the null branch only runs if the public field
	 * was set to null elsewhere.
	 */
	public void AddConstantEntry(ConstantEntry constantEntry)
	{
		if (_constantEntries == null)
		{
			_constantEntries = new ArrayList<ConstantEntry>();
		}

		_constantEntries.add(constantEntry);
	}

	public void AddLightMaskEntry(LightMaskEntry lightMaskEntry)
	{
		if (_lightmaskEntries == null)
		{
			_lightmaskEntries = new ArrayList<LightMaskEntry>();
		}

		_lightmaskEntries.add(lightMaskEntry);
	}

	public void AddMaterialEntry(MaterialEntry materialEntry)
	{
		if (_materialEntries == null)
		{
			_materialEntries = new ArrayList<MaterialEntry>();
		}

		_materialEntries.add(materialEntry);
	}
}
