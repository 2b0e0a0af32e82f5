/*
 * Swing action that carries a door range and control panel and shows the given icon as its large
 * icon.
 */
package org.me.OverlaySystem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import org.me.MyXmlFiles.ControlPanel;
import org.me.MyXmlFiles.DoorRange;

public class DoorThumbnail extends AbstractAction
{
    DoorRange _doorRange = null;
    ControlPanel _controlPanel = null;
    
    public DoorThumbnail(ControlPanel controlPanel, Icon icon, DoorRange doorRange)
    {
        _doorRange = doorRange;
        _controlPanel = controlPanel;
        // A null icon is skipped, leaving the large icon key unset.
        if(icon!=null)
            putValue(Action.LARGE_ICON_KEY, icon);
    }
    
	public void actionPerformed(ActionEvent e)
    {
	}
}
