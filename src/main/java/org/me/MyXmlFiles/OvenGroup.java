/*
 * Holds a named group of ovens, given as a comma-separated string. Link resolves those names to
 * MaterialEntry objects, and GetRoomElementPermutation finds the permutation for an entry. As a
 * click listener, it asks the control panel to show oven thumbnails for the current room element.
 */
package org.me.MyXmlFiles;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class OvenGroup implements ActionListener
{

	public String _name = null;

	String values[] = new String[0]; // no ovens until a value string is given
	ControlPanel _controlPanel = null;
	public List<RoomElementPermutation> _roomElementPermutations = null;
	public List<MaterialEntry> _materialEntries = new ArrayList<MaterialEntry>();

	public OvenGroup(ControlPanel controlPanel, String name, String value)
	{
		_controlPanel = controlPanel;
		_name = name;
		if (value != null)
		{
			// For example, "A, B" splits into "A" and " B", and the trim leaves "A" and "B".
			values = value.split(",");
			for (int i = 0; i < values.length; ++i)
			{
				values[i] = values[i].trim();
			}
		}
	}

	public void SetRoomElementPermutations(List<RoomElementPermutation> list)
	{
		_roomElementPermutations = list;
	}

	public void Link(RoomElementsReader reReader)
	{
		// Resolve each oven name to its material entry; unknown names are skipped
		for (int i = 0; i < values.length; ++i)
		{
			values[i] = values[i].trim();
			MaterialEntry materialEntry = reReader.GetOvenMaterial(values[i]);

			if (materialEntry != null)
			{
				// A name that is listed twice adds its entry twice.
				_materialEntries.add(materialEntry);
			}
		}
	}

	public RoomElementPermutation GetRoomElementPermutation(MaterialEntry matEntry)
	{
		for (int i = 0; i < _roomElementPermutations.size(); ++i)
		{
			RoomElementPermutation perm = _roomElementPermutations.get(i);
			// Entries are matched by identity, and the list must be set through
			// SetRoomElementPermutations first. The first match wins.
			if (perm._materialEntry == matEntry)
			{
				return perm;
			}
		}

		return null;
	}

	public void actionPerformed(ActionEvent e)
	{
		_controlPanel.GetRoomHighlightingListener().ShowOvenThumbnails(_controlPanel.GetRoomElementsReader()._currentRoomElement, this);
	}
}
