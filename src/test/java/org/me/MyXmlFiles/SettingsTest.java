/*
 * Tests that Settings.xml turns features on or off. One test feeds a settings string straight to
 * the ParseSettings handler and reads the panel's flags. The other loads ControlPanel through a
 * fresh class loader whose path puts a temp folder holding a Settings.xml first. It builds the
 * panel by reflection and checks that the door selection box is absent. It also checks that a
 * right click on the walls opens no colour chooser.
 */
package org.me.MyXmlFiles;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Settings.xml decides which controls the window has
class SettingsTest
{
	/**
	 * Searches every shown window for the door selection box by its text.
	 */
	static boolean HasDoorSelectionBox()
	{
		return RoomWindow.AllComponents().stream().anyMatch(c -> c instanceof JCheckBox && "Select individual doors".equals(((JCheckBox) c).getText()));
	}

	static boolean HasColourChooser()
	{
		return RoomWindow.AllComponents().stream().anyMatch(c -> c instanceof JColorChooser);
	}

	@Test
	void AutoSwitchesOnAndOffSwitchesOff() throws Exception
	{
		RoomWindow window = RoomWindow.Start();
		ControlPanel panel = window._panel;
		String settings = "<Settings><ChangeColour state=\"auto\"/><DoorHighlightColour state=\"off\"/>"
				+ "<ShowHideFeature Doors=\"auto\" Handles=\"no\"/><SelectionReminder state=\"off\"/></Settings>";
		// The flag is cleared first, so the assertion that follows shows the parse itself set it.
		panel._allowChangeColour = false;
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(settings.getBytes()), new ParseSettings(panel));
		// "auto" turns the change-colour and door show/hide flags on. "off" and "no" turn the
		// primary/secondary door system, handle show/hide and the selection reminder off.
		assertTrue(panel._allowChangeColour);
		assertFalse(panel.UsingPrimarySecondarySystem());
		assertTrue(panel._showHideDoors);
		assertFalse(panel._showHideHandles);
		assertFalse(panel._selectionReminder);
		window.Close();
	}

	@Test
	void SwitchedOffTheresNoDoorSelectionBoxAndNoColourChooser(@TempDir Path settingsFolder) throws Exception
	{
		RoomWindow window = RoomWindow.Start();
		assertTrue(HasDoorSelectionBox());
		window.Close();

		// the same program, loaded with a Settings.xml that switches both off
		Files.writeString(settingsFolder.resolve("Settings.xml"),
				"<Settings><ChangeColour state=\"off\"/><DoorHighlightColour state=\"off\"/></Settings>");
		URL classes = ControlPanel.class.getProtectionDomain().getCodeSource().getLocation();
		// The parent is null, so only platform classes are shared and ControlPanel is loaded anew.
		// A lookup of Settings.xml on this class path reaches the temp folder before the built
		// classes.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { settingsFolder.toUri().toURL(), classes }, null))
		{
			Class<?> panelClass = loader.loadClass(ControlPanel.class.getName());
			JFrame frame = new JFrame("RoomStudio");
			SwingUtilities.invokeAndWait(() ->
			{
				try
				{
					// The panel's class comes from the other loader, so it is built by reflection.
					// It is cast only to JPanel, a platform type both loaders share.
					frame.getContentPane().add((JPanel) panelClass.getConstructor().newInstance());
				}
				catch (Exception ex)
				{
					throw new RuntimeException(ex);
				}
				frame.pack();
				frame.setVisible(true);
			});
			// The canvas is reached through the private field by reflection, because this
			// ControlPanel is a different type from the test's own.
			Field canvasField = panelClass.getDeclaredField("_paintCanvas");
			canvasField.setAccessible(true);
			Component canvas = (Component) canvasField.get(frame.getContentPane().getComponent(0));
			assertFalse(HasDoorSelectionBox());

			// a right-click on the walls, which opens the chooser when the colour is on
			int x = 300 * canvas.getWidth() / 640, y = 100 * canvas.getHeight() / 480;
			SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false, 0)));
			SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(
					new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON3)));
			// The flush lets any chooser the click would open appear before the check.
			RoomWindow.Flush();
			assertFalse(HasColourChooser());
			RoomWindow.DisposeAll();
		}
	}
}
