/*
 * Holds one door handle permutation as four strings set once by the constructor, and exposes the
 * light mask and chroma map through getters.
 */
package org.me.MyXmlFiles;

import java.util.ArrayList;
import java.util.List;

public class DoorHandlePermutation
{
	String _bitmapName;
	String _name;
	String _matchingChroma;
	String _lightMask;
	int _red;
	int _green;
	int _blue;
	
	/**
	 * Starts empty and is public, so callers add material permutations here directly.
	 */
	public List<DoorHandleMaterialPermutation> _permutationList = new  ArrayList<DoorHandleMaterialPermutation>();
	

	public DoorHandlePermutation(String bitmapName, String name, String matchingChroma, String lightMask)
	{
		_bitmapName = bitmapName;
		_name = name;
		_matchingChroma = matchingChroma;
		_lightMask = lightMask;
	}
	
	public String GetLightMask()
	{
		return _lightMask;
	}
	
	public String GetChromaMap()
	{
		return _matchingChroma;
	}
	
	/**
	 * Returns only the name, so any text shown for this object is just that name.
	 */
	public String toString() 
	{
	    return _name;
	}
}
