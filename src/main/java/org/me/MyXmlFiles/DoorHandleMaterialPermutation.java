/*
 * Describes one material permutation by a permutation map, a matching chroma map and a name, plus
 * either an RGB colour or a thumbnail path depending on which constructor is used. Each
 * constructor leaves the other's data at its default: colour components of zero, or a null
 * thumbnail path.
 */
package org.me.MyXmlFiles;

public class DoorHandleMaterialPermutation
{
public DoorHandleMaterialPermutation(String permutationMap, String Name, String matchingChromaMap, int red, int green, int blue)
{
	_permutationMap = permutationMap;
	_matchingChromaMap = matchingChromaMap;
	_name = Name;
	_red = red;
	_green = green;
	_blue = blue;
}
String _permutationMap;
String _matchingChromaMap;
String _name;
String _thumbnailImage;
int _red;
int _green;
int _blue;

/**
 * Leaves the colour components at 0, so GetRed, GetGreen and GetBlue return 0 for objects built
 * this way.
 */
public DoorHandleMaterialPermutation(String permutationMap, String Name, String matchingChromaMap, String fullbitmapPath)
{
	_permutationMap = permutationMap;
	_matchingChromaMap = matchingChromaMap;
	_name = Name;
	_thumbnailImage = fullbitmapPath;
}

public int GetRed()
{
	return _red;
}

public int GetGreen()
{
	return _green;
}

public int GetBlue()
{
	return _blue;
}


public String GetThumbnailPath()
{
	return _thumbnailImage;
}

/**
 * Only the name is compared, so two permutations with different maps or colours but the same name
 * count as equal. The other object's name must be non-null.
 */
public boolean Equals(DoorHandleMaterialPermutation doorHandlePermutation)
{
	if( doorHandlePermutation._name.equals( _name))
		return true;
	return false;
}

@Override
public String toString()
{
	return _name;
}

}
