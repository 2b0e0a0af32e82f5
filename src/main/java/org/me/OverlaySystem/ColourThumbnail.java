package org.me.OverlaySystem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

// thumbnail of a material that has a colour and no picture
public class ColourThumbnail implements Icon
{
	Color _colour;

	public ColourThumbnail(int red, int green, int blue)
	{
		_colour = new Color(red, green, blue);
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		g.setColor(_colour);
		g.fillRect(x, y, getIconWidth(), getIconHeight());
	}

	public int getIconWidth()
	{
		return 64;
	}

	public int getIconHeight()
	{
		return 64;
	}
}
