/*
 * Builds one button per oven group that has material entries. Each group is first given the "Oven"
 * room element's permutation list and then acts as its own button's action listener.
 */
package org.me.OverlaySystem;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.me.MyXmlFiles.OvenGroup;
import org.me.MyXmlFiles.RoomElementsReader;

// a button for each oven group that has ovens
public class OvenGroupPanel extends JPanel
{
	public OvenGroupPanel(RoomElementsReader roomElementsReader)
	{
		for (int i = 0; i < roomElementsReader._ovenGroupList.size(); i++)
		{
			OvenGroup ovenGroup = roomElementsReader._ovenGroupList.get(i);
			if (!ovenGroup._materialEntries.isEmpty())
			{
				ovenGroup.SetRoomElementPermutations(roomElementsReader.GetRoomElement("Oven")._permutationList);
				JButton groupButton = new JButton(ovenGroup._name);
				groupButton.addActionListener(ovenGroup);
				add(groupButton);
			}
		}
	}
}
