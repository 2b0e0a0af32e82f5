/*
 * Swing action for a door handle material thumbnail. When fired, it turns off highlighting and
 * then passes its stored material permutation to the control panel. The icon is stored as the
 * action's large icon, so a button built from the action shows the thumbnail.
 */
package org.me.OverlaySystem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import org.me.MyXmlFiles.ControlPanel;
import org.me.MyXmlFiles.DoorHandleMaterialPermutation;
import org.me.MyXmlFiles.DoorHandlePermutation;

public class HandleThumbnailAction extends AbstractAction
{
    DoorHandleMaterialPermutation _doorHandleMaterialPermutation;
    ControlPanel _controlPanel;

    public HandleThumbnailAction(ControlPanel controlPanel,Icon icon, DoorHandlePermutation doorHandle, DoorHandleMaterialPermutation thumbnailPermutation)
    {
        _controlPanel = controlPanel;
        _doorHandleMaterialPermutation = thumbnailPermutation;
        
        putValue(Action.LARGE_ICON_KEY, icon);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        _controlPanel.TurnOffHighlight();

        _controlPanel.DoorHandlesMaterialChange(_doorHandleMaterialPermutation);
    }
}
