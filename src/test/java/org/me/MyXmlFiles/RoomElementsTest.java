package org.me.MyXmlFiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.me.OverlaySystem.BitmapManager;
import org.me.OverlaySystem.ColourThumbnail;

// start, hover, materials, oven and colour on the sample room
class RoomElementsTest extends WindowTest
{
	@Test
	void StartShowsTheRoomWithItsDoorsHandlesInstructionAndLogo(@TempDir Path folder) throws Exception
	{
		assertEquals("RoomStudio", _window._frame.getTitle());
		assertEquals(640, _window._panel._width);
		assertTrue(Overlay()._completedInitialisation);
		assertEquals(_window.Picture("Renderings/Background.png").getRGB(300, 100), Overlay().GetRoomElementsImage().getRGB(300, 100));
		assertEquals(_window.Picture("Renderings/DoorsOnly.png").getRGB(90, 330), Overlay().GetDoorsImage().getRGB(90, 330));
		assertEquals(0, Overlay().GetDoorsImage().getRGB(380, 300));
		assertEquals(_window.Picture("Renderings/DoorHandles/Bar.png").getRGB(65, 282), Overlay().GetHandlesImage().getRGB(65, 282));
		assertEquals(0, Overlay().GetHandlesImage().getRGB(90, 287));

		// the canvas is painted into an image of its own size on the event thread, so it can be
		// read pixel by pixel
		BufferedImage shot = new BufferedImage(_window.Canvas().getWidth(), _window.Canvas().getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = shot.createGraphics();
		SwingUtilities.invokeAndWait(() -> _window.Canvas().paint(g));
		boolean instructionWritten = false;
		for (int x = 30; x < 300; x++)
		{
			// a dark blue channel, under 80, along row 25 counts as instruction text
			instructionWritten |= (shot.getRGB(x, 25) & 0xff) < 80;
		}
		assertTrue(instructionWritten, "the instruction line is drawn");
		assertTrue(_window._panel.GetInstructionText().contains("left-click"));
		// the logo, mostly white, in the bottom right corner over the brown floor
		assertTrue((shot.getRGB(shot.getWidth() - 220, shot.getHeight() - 95) & 0xff) > 200, "the logo is drawn");

		// a materials file with no room elements, only a door range and an oven group that names no ovens, is read as it is
		Path materials = folder.resolve("ChromaKeyMaterials.xml");
		Files.writeString(materials, "<MaterialsExport><DoorRanges><DoorRange Index=\"0\" CarcassMaterialIndex=\"1\"/></DoorRanges>"
				+ "<Groups><Group name=\"No ovens\"/></Groups></MaterialsExport>");
		URL materialsUrl = materials.toUri().toURL();
		// every resource name resolves to the temporary file, so the reader loads this file
		// whatever it asks for
		BitmapManager bitmapManager = new BitmapManager(_window._panel.GetImagingLoadBar())
		{
			@Override
			public URL GetUrl(String resStr)
			{
				return materialsUrl;
			}
		};
		RoomElementsReader reader = new RoomElementsReader(_window._panel, bitmapManager, _window._panel.GetImagingLoadBar());
		assertTrue(reader._roomElements.isEmpty());
		assertEquals(1, reader._doorRanges.size());
		assertEquals(1, reader._ovenGroupList.size());
		assertTrue(reader._ovenGroupList.get(0)._materialEntries.isEmpty());
	}

	@Test
	void HoverHighlightsExactlyTheElementOrAllDoors() throws Exception
	{
		BufferedImage highlight = _window.Canvas().GetHighlightLayer();
		BufferedImage chroma = _window.Picture("Renderings/Chroma.png");
		int worktopKey = chroma.getRGB(300, 250);

		_window.Move(300, 250);
		RoomWindow.WaitFor(() -> highlight.getRGB(300, 250) != 0, "the worktop highlight");
		for (int y = 0; y < 480; y++)
		{
			for (int x = 0; x < 640; x++)
			{
				// highlighted exactly where the chroma map holds the worktop key, and clear
				// everywhere else
				assertEquals(chroma.getRGB(x, y) == worktopKey, highlight.getRGB(x, y) != 0, "highlight at " + x + "," + y);
			}
		}
		assertFalse(_window.Canvas().getToolTipText().isEmpty());

		_window.Move(200, 330);
		// hovering any one door highlights every door, but not the worktop or the carcass
		RoomWindow.WaitFor(() -> highlight.getRGB(90, 330) != 0 && highlight.getRGB(310, 330) != 0, "all doors highlighted");
		assertEquals(0, highlight.getRGB(300, 250));
		assertEquals(0, highlight.getRGB(380, 300));
	}

	@Test
	void ClickingAnElementShowsItsMaterialsAndAThumbnailChangesIt() throws Exception
	{
		// a list safe for concurrent writes, since the listener may run on a thread other than the
		// test thread that reads it
		List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
		_window._panel._panel.addContainerListener(new ContainerAdapter()
		{
			@Override
			public void componentAdded(ContainerEvent e)
			{
				onEventThread.add(SwingUtilities.isEventDispatchThread());
			}
		});
		_window.Click(300, 250, MouseEvent.BUTTON1);
		List<JButton> bar = _window.Bar(3);
		assertFalse(onEventThread.contains(false), "the thumbnails are added on the event thread");
		assertTrue(((ImageIcon) RoomWindow.ByTip(bar, "Powered by Brightplan").getIcon()).getDescription().endsWith("Logo.JPG"));
		assertTrue(((ImageIcon) RoomWindow.ByTip(bar, "Granite").getIcon()).getDescription().endsWith("WorktopGranite.jpg"));
		assertTrue(RoomWindow.ByTip(bar, "Red(245) Green(245) Blue(240)").getIcon() instanceof ColourThumbnail);
		assertEquals("Now click a thumbnail to change the current worktop", _window._panel.GetInstructionText());
		assertEquals("Worktop", _window._panel._progressBar.getString());

		RoomWindow.Press(RoomWindow.ByTip(bar, "Granite"));
		int granite = _window.Picture("Renderings/RoomElements/WorktopGranite.png").getRGB(300, 250);
		RoomWindow.WaitFor(() -> Overlay().GetRoomElementsImage().getRGB(300, 250) == granite, "the granite worktop");
		assertEquals("Granite", _window._panel.GetRoomElementsReader().GetMyRoomElement("Worktop")._currentMaterialEntry._Name);
		assertEquals(_window.Picture("Renderings/Background.png").getRGB(300, 100), Overlay().GetRoomElementsImage().getRGB(300, 100));

		RoomWindow.Press(RoomWindow.ByTip(bar, "Red(245) Green(245) Blue(240)"));
		int quartz = _window.Picture("Renderings/RoomElements/WorktopQuartz.png").getRGB(300, 250);
		RoomWindow.WaitFor(() -> Overlay().GetRoomElementsImage().getRGB(300, 250) == quartz, "the quartz worktop");

		// the carcass has no material of its own to choose, and the plinth, which has a key colour here, is no element:
		// neither click changes anything
		_window._panel.GetChromaKeyMaterials().AddChromaKey("Plinth", 0, 0, 0, false);
		_window.Click(380, 300, MouseEvent.BUTTON1);
		_window.Click(300, 375, MouseEvent.BUTTON1);
		// flush so both clicks are fully handled before the bar is counted
		RoomWindow.Flush();
		assertEquals(3, _window._panel._panel.getComponentCount());
		assertEquals("Now click a thumbnail to change the current worktop", _window._panel.GetInstructionText());
	}

	@Test
	void OvenThumbnailsAndOvenGroupsChangeTheOven() throws Exception
	{
		_window.Click(490, 300, MouseEvent.BUTTON1);
		List<JButton> bar = _window.Bar(4);
		RoomWindow.Press(RoomWindow.ByTip(bar, "Steel Single"));
		int steel = _window.Picture("Renderings/RoomElements/OvenSteel.png").getRGB(435, 280);
		// the oven layer can be null until an oven is chosen, so it is checked for null first
		RoomWindow.WaitFor(() -> Overlay().GetOvenImage() != null && Overlay().GetOvenImage().getRGB(435, 280) == steel, "the steel oven");
		// the oven layer stays transparent outside the oven
		assertEquals(0, Overlay().GetOvenImage().getRGB(300, 250));

		_window.Click(490, 300, MouseEvent.BUTTON3);
		RoomWindow.Press(RoomWindow.PopupItem("Double ovens"));
		// the group's bar holds a single thumbnail
		bar = _window.Bar(1);
		assertEquals("Steel Double", bar.get(0).getToolTipText());
		RoomWindow.Press(bar.get(0));
		int inside = _window.Picture("Renderings/RoomElements/OvenDouble.png").getRGB(490, 316);
		RoomWindow.WaitFor(() -> Overlay().GetOvenImage().getRGB(490, 316) == inside, "the double oven");
		assertEquals("Steel Double", _window._panel.GetRoomElementsReader().GetMyRoomElement("Oven")._currentMaterialEntry._Name);
	}

	// the light mask's pixel mixed with the colour, as the chooser's colour reaches the picture
	int Mixed(int x, int y, Color col)
	{
		int mask = _window.Picture("Renderings/LightMask.png").getRGB(x, y) & 0xff;
		// with a mask of 200 and red 220, (int)(200/255 * 220/255 * 255) gives 172; alpha is then
		// forced to ff
		int r = (int) (mask / 255.0f * (col.getRed() / 255.0f) * 255.0f);
		int g = (int) (mask / 255.0f * (col.getGreen() / 255.0f) * 255.0f);
		int b = (int) (mask / 255.0f * (col.getBlue() / 255.0f) * 255.0f);
		return 0xff000000 | r << 16 | g << 8 | b;
	}

	JColorChooser Chooser() throws Exception
	{
		// the chooser shows up after a delay, so wait until it is among the components
		RoomWindow.WaitFor(() -> RoomWindow.AllComponents().stream().anyMatch(c -> c instanceof JColorChooser), "the colour chooser");
		for (Component c : RoomWindow.AllComponents())
		{
			if (c instanceof JColorChooser)
			{
				return (JColorChooser) c;
			}
		}
		return null;
	}

	@Test
	void TheColourChooserRecoloursWallsDoorsAndHandlesThroughTheirLightMasks() throws Exception
	{
		// a right-click where there is no element opens nothing
		_window.Click(300, 375, MouseEvent.BUTTON3);
		RoomWindow.Flush();
		// the plinth point is no element, so no chooser opens
		assertFalse(RoomWindow.AllComponents().stream().anyMatch(c -> c instanceof JColorChooser));

		_window.Click(300, 100, MouseEvent.BUTTON3);
		JColorChooser chooser = Chooser();
		Color blue = new Color(40, 60, 230);
		// the chooser stays open, and each later right click retargets the same chooser to the
		// element clicked
		SwingUtilities.invokeAndWait(() -> chooser.setColor(blue));
		RoomWindow.Flush();
		assertEquals(Mixed(300, 100, blue), Overlay().GetRoomElementsImage().getRGB(300, 100));
		// the worktop is left out of the walls colour
		assertNotEquals(Mixed(300, 250, blue), Overlay().GetRoomElementsImage().getRGB(300, 250));
		assertEquals(blue, _window._panel.GetRoomElementsReader().GetMyRoomElement("Walls").GetColor());

		_window.Click(90, 330, MouseEvent.BUTTON3);
		Color red = new Color(220, 30, 30);
		SwingUtilities.invokeAndWait(() -> chooser.setColor(red));
		RoomWindow.Flush();
		assertEquals(Mixed(310, 330, red), Overlay().GetDoorsImage().getRGB(310, 330));
		// the carcass is not part of the doors layer
		assertEquals(0, Overlay().GetDoorsImage().getRGB(380, 300));
		assertEquals(red, _window._panel.GetRoomElementsReader().GetDoorsColor());

		_window.Click(90, 282, MouseEvent.BUTTON3);
		Color green = new Color(30, 200, 60);
		SwingUtilities.invokeAndWait(() -> chooser.setColor(green));
		RoomWindow.Flush();
		assertEquals(Mixed(200, 282, green), Overlay().GetHandlesImage().getRGB(200, 282));
		// the door point is not part of the handles layer
		assertEquals(0, Overlay().GetHandlesImage().getRGB(200, 330));
		assertEquals(green, _window._panel.GetDoorHandlesReader().GetHandlesColor());
	}

	@Test
	void ChangeColourOnSelectedDoorsRecoloursTheDoors() throws Exception
	{
		RoomWindow.Press(_window._panel._doorSelectionBox);
		_window.Click(90, 330, MouseEvent.BUTTON1);
		_window.Click(90, 330, MouseEvent.BUTTON3);
		RoomWindow.Press(RoomWindow.PopupItem("Change Colour..."));
		JColorChooser chooser = Chooser();
		Color red = new Color(220, 30, 30);
		SwingUtilities.invokeAndWait(() -> chooser.setColor(red));
		RoomWindow.Flush();
		assertEquals(Mixed(90, 330, red), Overlay().GetDoorsImage().getRGB(90, 330));
		assertEquals(red, _window._panel.GetRoomElementsReader().GetDoorsColor());
	}
}
