/*
 * Tests that door ranges from the thumbnail bar repaint the room, checked pixel by pixel against
 * reference renderings. Each test opens the range bar by clicking a door, then clicks a range
 * thumbnail and waits on the panel's worker future. Only then does it read the overlay's doors or
 * room-elements layer at fixed points. The first test covers the left and right buttons on every
 * door. The second ticks the door selection box and moves single doors between the main and
 * highlight groups, each of which takes its own range. It then checks the highlight layer as the
 * mouse hovers and clicks.
 */
package org.me.MyXmlFiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

// door ranges on all doors, and on doors chosen one by one
class DoorsTest extends WindowTest
{
	/**
	 * Tooltips of the two range thumbnails. OutputsTest reuses them when it chooses a range.
	 */
	static final String SHAKER = "Sample Doors - Shaker in Sage";
	static final String GLOSS = "Sample Doors - Gloss in Red";

	/**
	 * Row 330 is the row on which the tests probe doors at x 90, 200 and 310.
	 */
	int Door(int x)
	{
		return Overlay().GetDoorsImage().getRGB(x, 330);
	}

	/**
	 * The pixel a point should show once the named range is applied.
	 */
	int Range(String name, int x, int y)
	{
		return _window.Picture("Renderings/Ranges/" + name + ".png").getRGB(x, y);
	}

	/**
	 * A left click on the door at 90,330 opens the range bar. The method returns once the bar
	 * holds three buttons.
	 */
	List<JButton> RangeBar() throws Exception
	{
		_window.Click(90, 330, MouseEvent.BUTTON1);
		return _window.Bar(3);
	}

	@Test
	void ARangeGoesOnDoorsCarcassAndPlinthAndARightClickOnTheDoorsOnly() throws Exception
	{
		List<JButton> bar = RangeBar();
		RoomWindow.ClickButton(RoomWindow.ByTip(bar, SHAKER), MouseEvent.BUTTON1);
		// The range is applied on a worker, so the layers are compared only after its future
		// completes and the event thread has caught up.
		_window.WaitFor(_window._panel._rangeProcessingTask);
		assertEquals(Range("Shaker", 90, 330), Door(90));
		assertEquals(Range("Shaker", 310, 330), Door(310));
		// The carcass at 380,300 takes the sage carcass rendering, not the range rendering. The
		// plinth point 300,375 takes the range rendering.
		int sageCarcass = _window.Picture("Renderings/RoomElements/CarcassSage.png").getRGB(380, 300);
		assertEquals(sageCarcass, Overlay().GetRoomElementsImage().getRGB(380, 300));
		assertEquals(Range("Shaker", 300, 375), Overlay().GetRoomElementsImage().getRGB(300, 375));
		assertEquals("Shaker Sage", _window._panel.GetRoomElementsReader().GetMyRoomElement("Carcass")._currentMaterialEntry._Name);
		assertEquals("Shaker", _window._panel._primaryDoorRange._rangeName);

		// A right click changes only the doors. The carcass and plinth points must keep their
		// Shaker values.
		RoomWindow.ClickButton(RoomWindow.ByTip(bar, GLOSS), MouseEvent.BUTTON3);
		_window.WaitFor(_window._panel._rangeProcessingTask);
		assertEquals(Range("Gloss", 200, 330), Door(200));
		assertEquals(sageCarcass, Overlay().GetRoomElementsImage().getRGB(380, 300));
		assertEquals(Range("Shaker", 300, 375), Overlay().GetRoomElementsImage().getRGB(300, 375));
	}

	// whether a range's thumbnail carries the white "1" or "2" box
	boolean Marked(JButton button)
	{
		// The icon is drawn into a 64x64 image with no alpha, so a white pixel reads back as
		// 0xffffffff. The mark is sought at 5,5.
		BufferedImage icon = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = icon.createGraphics();
		button.getIcon().paintIcon(button, g, 0, 0);
		g.dispose();
		return icon.getRGB(5, 5) == 0xffffffff;
	}

	void SelectDoor(int x) throws Exception
	{
		_window.Click(x, 330, MouseEvent.BUTTON1);
	}

	@Test
	void DoorsChosenOneByOneTakeTheHighlightRange() throws Exception
	{
		List<JButton> bar = RangeBar();
		RoomWindow.ClickButton(RoomWindow.ByTip(bar, SHAKER), MouseEvent.BUTTON1);
		_window.WaitFor(_window._panel._rangeProcessingTask);

		// With selection mode on, each door click adds that door's chroma key colour to
		// _individualchromaKeyColours and paints it on the highlight layer. The unselected door at
		// 310 stays 0, fully transparent.
		RoomWindow.Press(_window._panel._doorSelectionBox);
		assertTrue(_window._panel.GetDoorSelectionMode());
		SelectDoor(90);
		SelectDoor(200);
		BufferedImage highlight = _window.Canvas().GetHighlightLayer();
		assertEquals(2, _window._panel._individualchromaKeyColours.size());
		assertNotEquals(0, highlight.getRGB(90, 330));
		assertNotEquals(0, highlight.getRGB(200, 330));
		assertEquals(0, highlight.getRGB(310, 330));

		// The popup moves the selected doors into the highlight group and empties the selection.
		// Index 2 marks the highlight group and 1 the main group, as the return to main at 157
		// shows.
		_window.Click(90, 330, MouseEvent.BUTTON3);
		RoomWindow.Press(RoomWindow.PopupItem("Set to Highlight Colour"));
		_window.WaitFor(_window._panel._westernHomesThread);
		ChromaKeyColour door1 = new ChromaKeyColour("Doors", 200, 0, 0, false);
		ChromaKeyColour door3 = new ChromaKeyColour("Doors", 0, 0, 200, false);
		assertEquals(2, _window._panel.ChromaColourHighlightIndex(door1));
		assertEquals(1, _window._panel.ChromaColourHighlightIndex(door3));
		assertEquals(0, _window._panel._individualchromaKeyColours.size());

		// one highlight door selected, the second range goes on the highlight doors
		SelectDoor(90);
		// Choosing from the bar while a highlight door is selected sets the secondary range. Both
		// highlight doors, 90 and 200, change, and 310 keeps the primary Shaker.
		bar = _window.Bar(3);
		RoomWindow.ClickButton(RoomWindow.ByTip(bar, GLOSS), MouseEvent.BUTTON1);
		_window.WaitFor(_window._panel._westernHomesThread);
		assertEquals(Range("Gloss", 90, 330), Door(90));
		assertEquals(Range("Gloss", 200, 330), Door(200));
		assertEquals(Range("Shaker", 310, 330), Door(310));
		bar = _window.Bar(3);
		assertTrue(Marked(RoomWindow.ByTip(bar, SHAKER)));
		assertTrue(Marked(RoomWindow.ByTip(bar, GLOSS)));
		assertTrue(_window._panel.IsPrimary(_window._panel.GetRoomElementsReader().GetDoorRange("Shaker Sage")));
		assertTrue(_window._panel.IsSecondary(_window._panel.GetRoomElementsReader().GetDoorRange("Gloss Red")));

		SelectDoor(90);
		SelectDoor(200);
		_window.Click(200, 330, MouseEvent.BUTTON3);
		RoomWindow.Press(RoomWindow.PopupItem("Set to Main Colour"));
		_window.WaitFor(_window._panel._westernHomesThread);
		assertEquals(Range("Shaker", 90, 330), Door(90));
		assertEquals(Range("Shaker", 200, 330), Door(200));
		assertEquals(1, _window._panel.ChromaColourHighlightIndex(door1));

		// a second click deselects a door
		SelectDoor(90);
		SelectDoor(90);
		assertEquals(0, _window._panel._individualchromaKeyColours.size());
		assertEquals(0, highlight.getRGB(90, 330));

		// the walls' hover highlight goes when the mouse moves onto a door
		_window.Move(300, 100);
		RoomWindow.WaitFor(() -> highlight.getRGB(300, 100) != 0, "the walls highlight");
		_window.Move(200, 330);
		BufferedImage chroma = _window.Picture("Renderings/Chroma.png");
		for (int y = 0; y < 480; y++)
		{
			for (int x = 0; x < 640; x++)
			{
				assertTrue(chroma.getRGB(x, y) != chroma.getRGB(300, 100) || highlight.getRGB(x, y) == 0, "highlight at " + x + "," + y);
			}
		}

		// a hovered door is highlighted until the mouse leaves it; a selected one stays
		SelectDoor(310);
		_window.Move(200, 330);
		RoomWindow.WaitFor(() -> highlight.getRGB(200, 330) != 0, "the hovered door");
		_window.Move(300, 100);
		assertEquals(0, highlight.getRGB(200, 330));
		assertNotEquals(0, highlight.getRGB(310, 330));

		// unticking the box deselects the doors
		RoomWindow.Press(_window._panel._doorSelectionBox);
		assertEquals(0, _window._panel._individualchromaKeyColours.size());
		assertEquals(0, highlight.getRGB(310, 330));
	}
}
