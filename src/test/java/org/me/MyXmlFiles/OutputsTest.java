/*
 * Tests the controls around the room picture: the show/hide boxes, the brightness slider, the
 * colour panel and the handles tree. It also covers saving and reopening a design, a design file
 * with an unknown element, CSV export, the saved picture, printing, and the export reminder.
 * Results are read from files that the panel writes into a JUnit temp folder, or from the
 * overlay's layers. Widgets are located by type and by text or tooltip among all shown windows.
 * Each test first waits for the worker that a change starts, then compares pixels with reference
 * renderings.
 */
package org.me.MyXmlFiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.me.OverlaySystem.MyColourChooser;

// the controls on the toolbar and beside the picture
class OutputsTest extends WindowTest
{
	/**
	 * JUnit creates a fresh folder for each test. The saved pictures, designs and CSV files go
	 * there.
	 */
	@TempDir
	Path _folder;

	/**
	 * Returns the first component of the given type, across all shown windows, whose button text
	 * or tooltip equals text. A null text matches any component of that type. The method returns
	 * null when nothing matches.
	 */
	static <T extends Component> T Find(Class<T> kind, String text)
	{
		for (Component c : RoomWindow.AllComponents())
		{
			if (kind.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
					|| text.equals(((javax.swing.JComponent) c).getToolTipText())))
			{
				return kind.cast(c);
			}
		}
		return null;
	}

	/**
	 * The picture is checked as SavePicture writes it, not as it appears on screen.
	 */
	BufferedImage Picture() throws Exception
	{
		File file = _folder.resolve("room.png").toFile();
		_window._panel.SavePicture(file);
		return ImageIO.read(file);
	}

	// a material from the bar of the element at x, y
	void Choose(int x, int y, int materials, String tip, String rendering) throws Exception
	{
		_window.Click(x, y, MouseEvent.BUTTON1);
		List<JButton> bar = _window.Bar(materials);
		RoomWindow.Press(RoomWindow.ByTip(bar, tip));
		int rendered = _window.Picture("Renderings/RoomElements/" + rendering).getRGB(x, y);
		RoomWindow.WaitFor(() -> Overlay().GetRoomElementsImage().getRGB(x, y) == rendered, tip);
	}

	void ChooseRange(String tip) throws Exception
	{
		_window.Click(90, 330, MouseEvent.BUTTON1);
		RoomWindow.ClickButton(RoomWindow.ByTip(_window.Bar(3), tip), MouseEvent.BUTTON1);
		_window.WaitFor(_window._panel._rangeProcessingTask);
	}

	void SelectInTree(String text) throws Exception
	{
		// The tree is read and changed on the event thread. Only visible rows are counted, and
		// each row whose last node's text matches is selected in turn, so the last match wins. The
		// method then waits for the handles worker.
		JTree tree = Find(JTree.class, null);
		SwingUtilities.invokeAndWait(() ->
		{
			for (int row = 0; row < tree.getRowCount(); row++)
			{
				if (tree.getPathForRow(row).getLastPathComponent().toString().equals(text))
				{
					tree.setSelectionRow(row);
				}
			}
		});
		_window.WaitFor(_window._panel._handlesProcessing);
	}

	@Test
	void HiddenDoorsShowTheCarcassAndTakeTheHandlesWithThem() throws Exception
	{
		// Hiding the doors must show the background both at the door point and at the handle point
		// 65,282. This shows that the handles are hidden along with the doors.
		int door = Picture().getRGB(90, 330);
		RoomWindow.Press(Find(JCheckBox.class, "Doors"));
		assertFalse(Overlay().RenderDoors());
		BufferedImage hidden = Picture();
		assertEquals(_window.Picture("Renderings/Background.png").getRGB(90, 330), hidden.getRGB(90, 330));
		assertEquals(_window.Picture("Renderings/Background.png").getRGB(65, 282), hidden.getRGB(65, 282));
		RoomWindow.Press(Find(JCheckBox.class, "Doors"));
		assertEquals(door, Picture().getRGB(90, 330));

		RoomWindow.Press(Find(JCheckBox.class, "Handles"));
		assertFalse(Overlay().RenderHandles());
		// With only the handles hidden, the handle point shows the same colour as the door at
		// 90,330. Ticking the box again brings the handle back.
		assertEquals(door, Picture().getRGB(65, 282));
		RoomWindow.Press(Find(JCheckBox.class, "Handles"));
		assertNotEquals(door, Picture().getRGB(65, 282));
	}

	@Test
	void TheBrightnessSliderBrightensThePicture() throws Exception
	{
		// The blue channel is used as the measure of brightness.
		int before = Picture().getRGB(90, 330) & 0xff;
		RoomWindow.Press(Find(JButton.class, "Brightness..."));
		JSlider slider = Find(JSlider.class, "Adjust the amount the colour is mixed");
		SwingUtilities.invokeAndWait(() ->
		{
			// The value is set and then a drag event is sent, as a user's drag would produce. The
			// canvas must take 320 as its brightness.
			slider.setValue(320);
			slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 10, 10, 0, false));
		});
		assertEquals(320, _window.Canvas()._brightness);
		assertTrue((Picture().getRGB(90, 330) & 0xff) > before);

		// the keyboard and a click on the track set the value without a drag
		SwingUtilities.invokeAndWait(() -> slider.setValue(400));
		assertEquals(400, _window.Canvas()._brightness);
	}

	@Test
	void TheColourPanelRecoloursTheSelectedElement() throws Exception
	{
		// Clicking the worktop selects it and enables the preview button whose tooltip names it.
		_window.Click(300, 250, MouseEvent.BUTTON1);
		MyColourChooser colourPanel = Find(MyColourChooser.class, null);
		JButton preview = Find(JButton.class, "Worktop");
		assertTrue(preview.isEnabled());
		SwingUtilities.invokeAndWait(() -> colourPanel.SetColour(new Color(200, 40, 10)));
		RoomWindow.Press(preview);
		int mask = _window.Picture("Renderings/LightMask.png").getRGB(300, 250) & 0xff;
		// The expected red channel is mask/255 × 200/255 × 255, truncated. For example, a mask of
		// 255 gives 200, and a mask of 128 gives 100.39, which becomes 100. The walls point
		// 300,100 must keep the background.
		int red = (int) (mask / 255.0f * (200 / 255.0f) * 255.0f);
		assertEquals(red, (Overlay().GetRoomElementsImage().getRGB(300, 250) >> 16) & 0xff);
		assertEquals(_window.Picture("Renderings/Background.png").getRGB(300, 100), Overlay().GetRoomElementsImage().getRGB(300, 100));
	}

	@Test
	void TheHandlesTreeChoosesShapeColourAndDefault() throws Exception
	{
		SelectInTree("Knob");
		assertEquals(_window.Picture("Renderings/DoorHandles/Knob.png").getRGB(90, 287), Overlay().GetHandlesImage().getRGB(90, 287));
		SelectInTree("Brass");
		assertEquals(_window.Picture("Renderings/DoorHandles/KnobBrass.png").getRGB(90, 287), Overlay().GetHandlesImage().getRGB(90, 287));
		// "Default" drops the chosen colour and goes back to the plain Knob rendering.
		SelectInTree("Default");
		assertEquals(_window.Picture("Renderings/DoorHandles/Knob.png").getRGB(90, 287), Overlay().GetHandlesImage().getRGB(90, 287));
	}

	@Test
	void OpeningASavedDesignGivesBackItsChoicesAndPicture() throws Exception
	{
		// Builds a design before saving it. The worktop is granite and the primary range is
		// Shaker. The handles are Knob, door 90 is moved to the highlight group, and Gloss goes on
		// that group. The box is unticked before saving.
		Choose(300, 250, 3, "Granite", "WorktopGranite.png");
		ChooseRange(DoorsTest.SHAKER);
		SelectInTree("Knob");
		RoomWindow.Press(_window._panel._doorSelectionBox);
		_window.Click(90, 330, MouseEvent.BUTTON1);
		_window.Click(90, 330, MouseEvent.BUTTON3);
		RoomWindow.Press(RoomWindow.PopupItem("Set to Highlight Colour"));
		_window.WaitFor(_window._panel._westernHomesThread);
		_window.Click(90, 330, MouseEvent.BUTTON1);
		RoomWindow.ClickButton(RoomWindow.ByTip(_window.Bar(3), DoorsTest.GLOSS), MouseEvent.BUTTON1);
		_window.WaitFor(_window._panel._westernHomesThread);
		RoomWindow.Press(_window._panel._doorSelectionBox);
		File design = _folder.resolve("design.xml").toFile();
		_window._panel.SaveDesign(design);
		BufferedImage saved = Picture();
		assertEquals(_window.Picture("Renderings/Ranges/Gloss.png").getRGB(90, 330), saved.getRGB(90, 330));

		// Every choice is changed. The check at 432 makes sure the picture really differs, so that
		// reopening the design has something to undo.
		Choose(300, 250, 3, "Red(245) Green(245) Blue(240)", "WorktopQuartz.png");
		Choose(300, 100, 2, "Sage", "WallsSage.png");
		ChooseRange(DoorsTest.GLOSS);
		SelectInTree("Bar");
		assertNotEquals(saved.getRGB(200, 330), Picture().getRGB(200, 330));

		// Opening starts both the range worker and the handles worker, so the test waits for both.
		// The picture must then equal the saved one at every one of the 640x480 pixels.
		_window._panel.OpenDesign(design);
		_window.WaitFor(_window._panel._westernHomesThread);
		_window.WaitFor(_window._panel._handlesProcessing);
		assertEquals("Granite", _window._panel.GetRoomElementsReader().GetMyRoomElement("Worktop")._currentMaterialEntry._Name);
		assertEquals("Shaker Sage", _window._panel._primaryDoorRange._customName);
		assertEquals("Gloss Red", _window._panel._secondaryDoorRange._customName);
		assertEquals("Knob", _window._panel.GetCurrentHandlePermutation().toString());
		BufferedImage opened = Picture();
		for (int y = 0; y < 480; y++)
		{
			for (int x = 0; x < 640; x++)
			{
				assertEquals(saved.getRGB(x, y), opened.getRGB(x, y), "picture at " + x + "," + y);
			}
		}
	}

	@Test
	void TheStatusOfAnOpenedDesignBecomesTheInstructionAndAnUnknownElementIsPassedOver() throws Exception
	{
		File design = _folder.resolve("status.xml").toFile();
		// The Cupboards element matches nothing and must be skipped without stopping the rest of
		// the file. The Status text becomes the instruction, and the Oak floor is still applied.
		Files.writeString(design.toPath(), "<MaterialsSetup><Status>Designed for the Smiths</Status><Cupboards>Pine</Cupboards><Floor>Oak</Floor></MaterialsSetup>");
		_window._panel.OpenDesign(design);
		_window.WaitFor(_window._panel._westernHomesThread);
		assertEquals("Designed for the Smiths", _window._panel.GetInstructionText());
		assertEquals(_window.Picture("Renderings/RoomElements/FloorOak.png").getRGB(100, 430), Overlay().GetRoomElementsImage().getRGB(100, 430));
	}

	@Test
	void ExportListsEveryChoiceAndAColourAsRGB() throws Exception
	{
		ChooseRange(DoorsTest.SHAKER);
		// A right click on the walls, followed by ChangeColour, gives them a free colour. The
		// export writes that colour as RGB(40, 60, 230). The door manufacturer and range are
		// joined by a comma with no space. Elements left unchosen are written as Background.
		_window.Click(300, 100, MouseEvent.BUTTON3);
		_window._panel.ChangeColour(new Color(40, 60, 230));
		File csv = _folder.resolve("room.csv").toFile();
		_window._panel.ExportCSV(csv);
		assertEquals("Handles, Door Manufacturer, Door Range, Walls, Floor, Oven, Carcass, Worktop\n"
				+ "Bar, Sample Doors,Shaker, Painted Walls in RGB(40, 60, 230), Background, Background, Shaker Sage, Background\n",
				Files.readString(csv.toPath()));
	}

	@Test
	void TheSavedPictureIsTheRoomWithoutHighlightOrCaptions() throws Exception
	{
		// The worktop is hovered until the highlight shows on the canvas. The saved picture must
		// still show the plain background there and at the corner 15,15.
		_window.Move(300, 250);
		RoomWindow.WaitFor(() -> _window.Canvas().GetHighlightLayer().getRGB(300, 250) != 0, "the worktop highlight");
		BufferedImage picture = Picture();
		assertEquals(640, picture.getWidth());
		assertEquals(480, picture.getHeight());
		assertEquals(_window.Picture("Renderings/Background.png").getRGB(300, 250), picture.getRGB(300, 250));
		assertEquals(_window.Picture("Renderings/Background.png").getRGB(15, 15), picture.getRGB(15, 15));
		// With nothing chosen, the doors match the DoorsOnly rendering and the handles match the
		// Bar rendering.
		assertEquals(_window.Picture("Renderings/DoorsOnly.png").getRGB(90, 330), picture.getRGB(90, 330));
		assertEquals(_window.Picture("Renderings/DoorHandles/Bar.png").getRGB(65, 282), picture.getRGB(65, 282));
	}

	@Test
	void APrintedPageHoldsThePictureAndTheChoicesUnderIt() throws Exception
	{
		ChooseRange(DoorsTest.SHAKER);
		PageFormat page = PrinterJob.getPrinterJob().defaultPage(); // a paper with margins
		// The paper is filled white first, so anything print leaves untouched reads back as
		// 0xffffffff.
		BufferedImage paper = new BufferedImage((int) page.getWidth(), (int) page.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = paper.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, paper.getWidth(), paper.getHeight());
		int[] answer = new int[2];
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				// Printing runs on the event thread, and checked exceptions are wrapped so
				// invokeAndWait can rethrow them. Page 0 exists and page 1 does not.
				answer[0] = _window.Canvas().print(g, page, 0);
				answer[1] = _window.Canvas().print(paper.createGraphics(), page, 1);
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		});
		assertEquals(Printable.PAGE_EXISTS, answer[0]);
		assertEquals(Printable.NO_SUCH_PAGE, answer[1]);
		// the whole 4:3 picture fills the imageable width from the imageable corner; the margins stay white
		int left = (int) page.getImageableX();
		int top = (int) page.getImageableY();
		int right = (int) (page.getImageableX() + page.getImageableWidth());
		// The picture's height is three quarters of the imageable width. For example, an imageable
		// width of 468 points gives a picture 351 points tall below the imageable top.
		int bottom = (int) (page.getImageableY() + page.getImageableWidth() * 3 / 4);
		int middleX = (left + right) / 2;
		int middleY = (top + bottom) / 2;
		assertTrue(left > 0 && top > 0);
		// Each edge is probed a pixel or two inside and outside, at the middle of the opposite
		// side, which allows for rounding.
		assertEquals(0xffffffff, paper.getRGB(left - 2, middleY));
		assertNotEquals(0xffffffff, paper.getRGB(left + 1, middleY));
		assertNotEquals(0xffffffff, paper.getRGB(right - 2, middleY));
		assertEquals(0xffffffff, paper.getRGB(right + 1, middleY));
		assertEquals(0xffffffff, paper.getRGB(middleX, top - 2));
		assertNotEquals(0xffffffff, paper.getRGB(middleX, top + 1));
		assertNotEquals(0xffffffff, paper.getRGB(middleX, bottom - 2));
		assertEquals(0xffffffff, paper.getRGB(middleX, bottom + 2));
		// The caption area is 300 by 80 canvas pixels under the picture, scaled to the page. Any
		// pixel there whose blue value is under 60 counts as written text.
		double scale = page.getImageableWidth() / _window.Canvas().getWidth();
		boolean captioned = false;
		for (int y = bottom; y < bottom + (int) (80 * scale); y++)
		{
			for (int x = left; x < left + (int) (300 * scale); x++)
			{
				captioned |= (paper.getRGB(x, y) & 0xff) < 60;
			}
		}
		assertTrue(captioned, "the choices are written under the picture");
	}

	@Test
	void ExportRemindsWhatHasNotBeenChosenFirst() throws Exception
	{
		// invokeLater is used because the click opens a modal dialog. That dialog would block
		// invokeAndWait until it closed.
		SwingUtilities.invokeLater(() -> Find(JButton.class, "Export...").doClick());
		RoomWindow.WaitFor(() -> Find(JOptionPane.class, null) != null, "the reminder");
		String message = Find(JOptionPane.class, null).getMessage().toString();
		assertTrue(message.contains("Walls") && message.contains("Worktop") && message.contains("Primary Door Range"), message);
		// Disposing the reminder's window lets the export go on to the file chooser, which is then
		// cancelled.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(Find(JOptionPane.class, null)).dispose());
		RoomWindow.WaitFor(() -> Find(JFileChooser.class, null) != null, "the file chooser");
		SwingUtilities.invokeAndWait(() -> Find(JFileChooser.class, null).cancelSelection());
	}
}
