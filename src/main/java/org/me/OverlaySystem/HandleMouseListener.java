/*
 * Reacts to a click on a handle-shape control. The shape it was built with becomes the current
 * one, and the handles are redrawn with the reader's current material permutation. The shared
 * thumbnail bar in ControlPanel is then rebuilt with one button per material of that shape. Only
 * mouseClicked does anything.
 */
package org.me.OverlaySystem;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.me.MyXmlFiles.ControlPanel;
import org.me.MyXmlFiles.DoorHandleMaterialPermutation;
import org.me.MyXmlFiles.DoorHandlePermutation;
import org.me.MyXmlFiles.DoorHandlesReader;

// a click on a handle button makes that handle current and shows its colours
public class HandleMouseListener implements MouseListener
{
	ControlPanel _controlPanel;
	DoorHandlePermutation _doorHandlePermutation;

	public HandleMouseListener(ControlPanel controlPanel, DoorHandlePermutation doorHandlePermutation)
	{
		_controlPanel = controlPanel;
		_doorHandlePermutation = doorHandlePermutation;
	}

	public void mouseClicked(MouseEvent e)
	{
		DoorHandlesReader doorHandlesReader = _controlPanel.GetDoorHandlesReader();
		doorHandlesReader.SetCurrentDoorHandlePermutation(_doorHandlePermutation);

		// redraw the handles in this shape, keeping the current colour
		_controlPanel.DoorHandlesMaterialChange(doorHandlesReader.GetDoorHandleMaterialPermutation());

		// The bar is emptied first so earlier thumbnails do not pile up. A material with a
		// thumbnail path shows that image, found through BitmapManager, and one without shows a
		// 64-pixel square of its RGB colour.
		_controlPanel._panel.removeAll();
		for (int i = 0; i < _doorHandlePermutation._permutationList.size(); i++)
		{
			DoorHandleMaterialPermutation materialPermutation = _doorHandlePermutation._permutationList.get(i);
			Icon icon = null;
			if (materialPermutation.GetThumbnailPath() != null)
			{
				icon = new ImageIcon(_controlPanel.GetBitmapManager().GetUrl(materialPermutation.GetThumbnailPath()));
			}
			else
			{
				icon = new ColourThumbnail(materialPermutation.GetRed(), materialPermutation.GetGreen(), materialPermutation.GetBlue());
			}
			JButton thumbButton = new JButton(new HandleThumbnailAction(_controlPanel, icon, _doorHandlePermutation, materialPermutation));
			thumbButton.setToolTipText(materialPermutation.toString());
			_controlPanel._panel.add(thumbButton);
		}
		// updateUI refreshes the panel so the new buttons show.
		_controlPanel._panel.updateUI();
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
}
