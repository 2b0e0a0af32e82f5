/*
 * Swing action for one thumbnail button; clicking it makes the control panel apply a room element
 * permutation.
 */
package org.me.OverlaySystem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import org.me.MyXmlFiles.ControlPanel;
import org.me.MyXmlFiles.RoomElement;
import org.me.MyXmlFiles.RoomElementPermutation;

public class ThumbnailAction extends AbstractAction 
{
RoomElement _roomElement;
RoomElementPermutation _roomElementPermutation;
ControlPanel _controlPanel;
		
    public ThumbnailAction(ControlPanel controlPanel, Icon icon, RoomElement roomElement, RoomElementPermutation roomElementPermutation) 
    {
        _controlPanel = controlPanel;
        _roomElement = roomElement;
        _roomElementPermutation = roomElementPermutation;
        // Stored under LARGE_ICON_KEY, which a JButton built from this action shows as its icon.
        putValue(Action.LARGE_ICON_KEY, icon);
   
    }

	@Override
	public void actionPerformed(ActionEvent e) 
	{
    	// The highlight is turned off before the change is applied under the room element's name.
    	_controlPanel.TurnOffHighlight();
    		_controlPanel.RoomElementsChange(_roomElement.GetRoomElementName(), _roomElementPermutation);

	}

 }
