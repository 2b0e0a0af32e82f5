/*
 * Swing icon that draws its ID string in bold 12-point Arial at a fixed point, with no image.
 */
package org.me.MyXmlFiles;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

public class HandlePermutationThumbnail implements Icon 
{
	private int width = 64;
	private int height = 64;
	String _ID = null;

	public HandlePermutationThumbnail(String ID) 
	{
		_ID = ID;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) 
	{
		Font newFont = new Font("Arial", Font.BOLD, 12);
		FontMetrics fm = g.getFontMetrics(newFont);   
		Rectangle2D rect = fm.getStringBounds(_ID, g);
		// Each paint sets the width to the measured text width, so getIconWidth returns 64 until
		// the first paint. The height stays 64.
		width = (int)rect.getWidth();
		g.setFont(newFont);
		g.drawString(_ID, 10, 25);
	}

	public int getIconWidth() 
	{
		return width; 
	}

	public int getIconHeight() 
	{
		return height; 
	}
}
