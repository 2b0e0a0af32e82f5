/*
 * Routes clicks on a door range button into the control panel. A left click in door selection mode
 * either applies the range already set as primary or secondary, or assigns the range to one of
 * them. Outside that mode, a left click clears highlights and makes the range both primary and
 * secondary. A right click in door selection mode opens a two-item popup whose choices return
 * through actionPerformed on this same object; otherwise it applies the range to doors only. All
 * shared state lives in the control panel.
 */
package org.me.OverlaySystem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.me.MyXmlFiles.ChromaKeyColour;
import org.me.MyXmlFiles.ControlPanel;
import org.me.MyXmlFiles.DoorRange;

/**
 * One instance is both the button's mouse listener and the action listener for the popup items it
 * creates, so a menu choice acts on the same range as the click.
 */
public class DoorRangeMouseListener implements MouseListener, ActionListener
{
    DoorRange _doorRangePermutation = null;
    ControlPanel _controlPanel;
    JButton _button = null;

    public DoorRangeMouseListener(ControlPanel controlPanel, DoorRange doorRange, JButton component)
    {
        _button = component;
        _controlPanel = controlPanel;
        _doorRangePermutation = doorRange;
    }

    public void mouseClicked(MouseEvent e)
    {        
        if (SwingUtilities.isLeftMouseButton(e))
        {
            // Both the primary/secondary system and door selection mode must be on; otherwise the
            // plain range change in the else branch runs.
            if( _controlPanel.UsingPrimarySecondarySystem() && _controlPanel.GetDoorSelectionMode())
            {
                // The current primary and secondary ranges are checked before any assignment, so
                // clicking one of them applies that set and clears door selection instead of
                // reassigning it.
                if(_controlPanel.IsPrimary(_doorRangePermutation))
                {
                    _controlPanel.ApplyPrimaryDoors();
                    // Showing primary unmaps the individual highlight colours, while showing
                    // secondary maps them.
                    _controlPanel.UnMapHighlightColour(_controlPanel._individualchromaKeyColours);
                    _controlPanel.UpdateDoorsOnly();

                    _controlPanel.DeSelectAllDoors();
                    _controlPanel.GetPaintCanvas().updateUI();
                }
                else if(_controlPanel.IsSecondary(_doorRangePermutation))
                {
                    _controlPanel.ApplySecondaryDoors();
                    _controlPanel.MapHighlightColour(_controlPanel._individualchromaKeyColours);

                    _controlPanel.UpdateSecondaryRange(0, 100);
                    
                    _controlPanel.DeSelectAllDoors();
                    _controlPanel.GetPaintCanvas().updateUI();
                }
                else
                {
                    // With an empty colour list the click changes nothing, as get(0) needs at
                    // least one entry.
                    if(_controlPanel._individualchromaKeyColours.size()>0)
                    {
                        ChromaKeyColour chromaKey = null;

                        chromaKey = _controlPanel._individualchromaKeyColours.get(0);

                        // Only the first colour's highlight index decides. Index 1 makes this
                        // range primary with colours unmapped; any other value, such as 0, makes
                        // it secondary with colours mapped.
                        int index = _controlPanel.ChromaColourHighlightIndex(chromaKey);

                        if(index!=1)
                        {
                            _controlPanel.MapHighlightColour(_controlPanel._individualchromaKeyColours);

                            _controlPanel.SetAsSecondaryDoorRange(_doorRangePermutation);
                            _controlPanel.UpdateSecondaryRange(0, 100);
                            _controlPanel.GetPaintCanvas().updateUI();
                            _controlPanel._panel.updateUI();
                        }
                        else
                        {
                            _controlPanel.UnMapHighlightColour(_controlPanel._individualchromaKeyColours);

                            _controlPanel.SetAsPrimaryDoorRange(_doorRangePermutation);
                            _controlPanel.UpdatePrimaryRange(0, 100);
                            _controlPanel.GetPaintCanvas().updateUI();
                            _controlPanel._panel.updateUI();
                        }
                    }
                }
            }
            else
            {   
                _controlPanel.ClearAllHighlight();
                _controlPanel.TurnOffHighlight();

                _controlPanel.SetAsPrimaryDoorRange(_doorRangePermutation);
                _controlPanel.SetAsSecondaryDoorRange(_doorRangePermutation);

                // The monochrome map may be null, so it is reset only when present.
                if( _controlPanel.GetRoomHighlightingListener().GetMonochromaMap() != null )
                    _controlPanel.GetRoomHighlightingListener().GetMonochromaMap().SetAllDoorsToPrimary();

                _controlPanel.RangeSetChange(_doorRangePermutation);
            }
        }
        else if (SwingUtilities.isRightMouseButton(e))
        {
            if( _controlPanel.UsingPrimarySecondarySystem() && _controlPanel.GetDoorSelectionMode())
            {
                JPopupMenu popupMenu = new JPopupMenu("Our popup menu");
                JMenuItem     mainOption = popupMenu.add("Set as Main");
                JMenuItem     highlightOption = popupMenu.add("Set as Highlight");

                // These command strings are the keys actionPerformed compares against, so both
                // places must change together.
                mainOption.setActionCommand("mainOption");
                mainOption.addActionListener(this);

                highlightOption.setActionCommand("highlightOption");
                highlightOption.addActionListener(this);

                popupMenu.show(_button, e.getPoint().x, e.getPoint().y);
            }
            else
            {
                _controlPanel.TurnOffHighlight();
                _controlPanel.DoorsOnlyRangeChange(_doorRangePermutation, false);
            }
        }

    }

    public void mousePressed(MouseEvent e)
    {
      
    }

    public void mouseReleased(MouseEvent e)
    {
   
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {

    }

	/**
	 * The main option assigns this range as primary and the highlight option as secondary, each
	 * updating over 0 to 100, clearing door selection and refreshing panel and canvas; other
	 * commands are ignored.
	 */
	public void actionPerformed(ActionEvent e)
    {
        if( e.getActionCommand().compareTo("mainOption")==0 )
        {
            _controlPanel.SetAsPrimaryDoorRange(_doorRangePermutation);
            _controlPanel.UpdatePrimaryRange(0, 100);
            _controlPanel.DeSelectAllDoors();
            _controlPanel._panel.updateUI();
            _controlPanel.GetPaintCanvas().updateUI();
        }
        else if( e.getActionCommand().compareTo("highlightOption")==0 )
        {
            _controlPanel.SetAsSecondaryDoorRange(_doorRangePermutation);
            _controlPanel.UpdateSecondaryRange(0, 100);
            _controlPanel.DeSelectAllDoors();
            _controlPanel._panel.updateUI();
            _controlPanel.GetPaintCanvas().updateUI();
        }
	}
}
