/*
 * Tests the handle bar. A click on a handle lists the two handle shapes. Choosing one renders it
 * and replaces the bar with that shape's two colours. A colour then recolours the handles, and the
 * colour is kept when the shape changes. The test ends with a shape whose chroma map is missing
 * and checks that the overlay then has no handles image.
 */
package org.me.MyXmlFiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.me.OverlaySystem.ColourThumbnail;

// handle shapes and colours
class HandlesTest extends WindowTest
{
	/**
	 * Reads the overlay's handles layer, where 0 means no handle is drawn at that point.
	 */
	int Handle(int x, int y)
	{
		return Overlay().GetHandlesImage().getRGB(x, y);
	}

	@Test
	void AHandleShowsTheShapesAShapeItsColoursAndAColourGoesOnTheHandles() throws Exception
	{
		// Clicking the handle at 90,282 opens the shape bar.
		_window.Click(90, 282, MouseEvent.BUTTON1);
		List<JButton> shapes = _window.Bar(2);

		RoomWindow.ClickButton(RoomWindow.ByTip(shapes, "Knob"), MouseEvent.BUTTON1);
		_window.WaitFor(_window._panel._handlesProcessing);
		assertEquals(_window.Picture("Renderings/DoorHandles/Knob.png").getRGB(90, 287), Handle(90, 287));
		// The Knob shape leaves 65,282 empty. That is where the Bar shape draws, as checked
		// further down.
		assertEquals(0, Handle(65, 282));
		assertEquals("Knob", _window._panel.GetCurrentHandlePermutation().toString());

		List<JButton> colours = _window.Bar(2);
		// The Chrome colour has a picture thumbnail whose description names its file. The Brass
		// colour is a plain ColourThumbnail.
		assertTrue(((ImageIcon) RoomWindow.ByTip(colours, "Chrome").getIcon()).getDescription().endsWith("Chrome.jpg"));
		assertTrue(RoomWindow.ByTip(colours, "Brass").getIcon() instanceof ColourThumbnail);
		RoomWindow.Press(RoomWindow.ByTip(colours, "Brass"));
		_window.WaitFor(_window._panel._handlesProcessing);
		assertEquals(_window.Picture("Renderings/DoorHandles/KnobBrass.png").getRGB(90, 287), Handle(90, 287));

		// another shape keeps the colour
		_window.Click(90, 287, MouseEvent.BUTTON1);
		shapes = _window.Bar(2);
		RoomWindow.ClickButton(RoomWindow.ByTip(shapes, "Bar"), MouseEvent.BUTTON1);
		_window.WaitFor(_window._panel._handlesProcessing);
		assertEquals(_window.Picture("Renderings/DoorHandles/BarBrass.png").getRGB(65, 282), Handle(65, 282));
		assertEquals(0, Handle(90, 287));

		// a shape whose chroma map is missing takes the handles away
		_window._panel.GetDoorHandlesReader().AddDoorHandlePermutation("Renderings/DoorHandles/Bar.png", "Lost", "Renderings/DoorHandles/Lost.png", null);
		_window._panel.DoorHandlesMaterialChange(null);
		_window.WaitFor(_window._panel._handlesProcessing);
		assertNull(Overlay().GetHandlesImage());
	}
}
