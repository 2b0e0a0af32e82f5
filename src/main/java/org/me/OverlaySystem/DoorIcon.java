/*
 * Paints the door's image and, when the control panel is in door selection mode and reports this
 * door range as primary or secondary, overlays a white bordered box labelled "1" or "2". Panel
 * state is queried on every paint, so the overlay follows the panel without the icon storing
 * selection itself.
 */
package org.me.OverlaySystem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.net.URL;

import javax.swing.ImageIcon;

import org.me.MyXmlFiles.ControlPanel;
import org.me.MyXmlFiles.DoorRange;

@SuppressWarnings("serial")
public class DoorIcon extends ImageIcon 
{
	private BasicStroke stroke = new BasicStroke(4.0f);
	/**
	 * The box is drawn from these fixed sizes, not the loaded image's size, inset one pixel on
	 * each side (30x30 for 32).
	 */
	private int width = 32;
	private int height = 32;
	ControlPanel _panel = null;
	DoorRange _doorRange = null;
	
    public DoorIcon(ControlPanel controlPanel, URL imageURL, DoorRange doorRange)
	{
        super(imageURL);
        _panel = controlPanel;
        _doorRange = doorRange;
    }
 
    // Draw in your component, label, button, etc. 
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) 
    {
    	// Overlay font and colours go to this copy, so the caller's Graphics keeps its settings.
    	Graphics2D g2d = (Graphics2D)g.create();
        super.paintIcon(c, g, x, y);
        if (_panel.GetDoorSelectionMode())
        {
	        boolean drawPrimary = _panel.IsPrimary(_doorRange);
	        boolean drawSecondary = _panel.IsSecondary(_doorRange);
	        
	        if (drawPrimary || drawSecondary)
	        {
	        	 Font font = new Font("arial", Font.BOLD, 16);
	        	 g2d.setFont(font);
	        	 g2d.setColor(Color.WHITE);
	    		 g2d.fillRect(x+1, y+1, width-2, height-2);
	    		 
	    		 g2d.setColor(Color.BLACK);	
	    		 g2d.drawRect(x+1, y+1, width-2, height-2);
	    		 // Primary wins when the panel reports both.
	    		 if (drawPrimary)
	    		 {
	    			 g2d.drawString("1", x+10, y+20);
	    		 }
	    		 else if (drawSecondary)
	    		 {
	    			 g2d.drawString("2", x+10, y+20);
	    		 }
	        }
        }
        g2d.dispose();
    }
}
