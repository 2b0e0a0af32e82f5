/*
 * Pairs a MyRoomElement with a list of permutations and a colour. Permutations are kept newest
 * first. AtleastOneSetupChoice checks whether any of them is a real choice rather than one
 * generated from a range or background. SetTexture only clears the colour.
 */
package org.me.MyXmlFiles;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class RoomElement {

	Color								_colour = null;
	
	public List<RoomElementPermutation> _permutationList = null;
	public MyRoomElement				_roomElement = null;

	public RoomElement(MyRoomElement roomElement)
	{
		_roomElement = roomElement;
		_permutationList = new ArrayList<RoomElementPermutation>();
	}
	
	//***********************************************************************************************************************************************************
	//* AddPermutation
	//***********************************************************************************************************************************************************
	void AddPermutation(RoomElementPermutation permutationToAdd)
	{
		// Inserting at index 0 keeps the list newest first, so adding A and then B gives the order
		// B, A.
		_permutationList.add(0, permutationToAdd);
	}

	//***********************************************************************************************************************************************************
	//* GetRoomElementName
	//***********************************************************************************************************************************************************
	public String GetRoomElementName()
	{
		// The element given to the constructor must not be null, or this throws
		// NullPointerException.
		return _roomElement._eName;
	}

	//***********************************************************************************************************************************************************
	//* AtleastOneSetupChoice
	//***********************************************************************************************************************************************************
	public boolean AtleastOneSetupChoice()
	{
		// Returns true at the first permutation that is generated from neither a range nor a
		// background. An empty list gives false.
		for (int i = 0; i < _permutationList.size(); ++i)
		{
			RoomElementPermutation myRoomElementPermutation = _permutationList.get(i);
			if (!(myRoomElementPermutation.IsRangeGenerated() || myRoomElementPermutation.IsBackgroundGenerated()))
			{
				return true;
			}
		}
		return false;
	}

	//***********************************************************************************************************************************************************
	//* SetTexture
	//***********************************************************************************************************************************************************
	public void SetTexture()
	{
		// Clearing the colour is the whole effect of this method, and no texture is loaded here.
		_colour = null;
	}
}
