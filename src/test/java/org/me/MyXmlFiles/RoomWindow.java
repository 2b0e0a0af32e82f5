/*
 * Starts the program through ControlPanel.main and finds its window. Tests then drive the window
 * as a user would, with events sent on the event thread. Waits on worker futures or on polled
 * conditions keep each test step in step with background rendering. Mouse positions are given in
 * room-picture coordinates and scaled to the canvas. Helpers find thumbnails, popup items and
 * components across all shown windows. Reference images come from the panel's own bitmap manager.
 */
package org.me.MyXmlFiles;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.me.OverlaySystem.PaintCanvas;

// the program's window, started from main, and what the tests do with the mouse
class RoomWindow
{
	JFrame _frame;
	ControlPanel _panel;

	/**
	 * Takes the visible JFrame whose first content component is a ControlPanel. If there are
	 * several, the last one found wins. The method then waits for the range and handles workers
	 * that the launch starts.
	 */
	static RoomWindow Start() throws Exception
	{
		RoomWindow window = new RoomWindow();
		SwingUtilities.invokeAndWait(() -> ControlPanel.main(new String[0]));
		for (Frame frame : Frame.getFrames())
		{
			if (frame.isVisible() && frame instanceof JFrame && ((JFrame) frame).getContentPane().getComponentCount() > 0
					&& ((JFrame) frame).getContentPane().getComponent(0) instanceof ControlPanel)
			{
				window._frame = (JFrame) frame;
				window._panel = (ControlPanel) window._frame.getContentPane().getComponent(0);
			}
		}
		window.WaitFor(window._panel._rangeProcessingTask);
		window.WaitFor(window._panel._handlesProcessing);
		return window;
	}

	void Close() throws Exception
	{
		DisposeAll();
	}

	static void DisposeAll() throws Exception
	{
		SwingUtilities.invokeAndWait(() ->
		{
			for (Window w : Window.getWindows())
			{
				w.dispose();
			}
		});
	}

	static void Flush() throws Exception
	{
		// Tasks queued by events in the first pass run before the second pass returns.
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
	}

	void WaitFor(Future<?> worker) throws Exception
	{
		// get() blocks until the worker ends. An exception thrown by the worker surfaces here,
		// wrapped in ExecutionException, and fails the test.
		worker.get();
		Thread.sleep(100); // the worker's done() reaches the event thread through a short timer
		Flush();
	}

	static void WaitFor(BooleanSupplier condition, String what) throws Exception
	{
		// Polls up to 200 times, 50 ms apart, which gives about ten seconds before the test fails.
		// A flush before each check makes pending event-thread updates visible.
		for (int i = 0; i < 200; i++)
		{
			Flush();
			if (condition.getAsBoolean())
			{
				Flush();
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	PaintCanvas Canvas()
	{
		return _panel.GetPaintCanvas();
	}

	// a mouse event on the canvas at a point of the room picture
	void Mouse(int id, int x, int y, int button) throws Exception
	{
		PaintCanvas canvas = Canvas();
		// Converts picture coordinates to canvas coordinates, truncating. For example, with a
		// 640-wide picture on a 960-wide canvas, x 90 becomes 135.
		int cx = x * canvas.getWidth() / _panel._width;
		int cy = y * canvas.getHeight() / _panel._height;
		int modifiers = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : 0;
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers, cx, cy, 1, false, button)));
	}

	void Move(int x, int y) throws Exception
	{
		Mouse(MouseEvent.MOUSE_MOVED, x, y, MouseEvent.NOBUTTON);
	}

	void Click(int x, int y, int button) throws Exception
	{
		// The move comes first so the canvas has the pointer at that point before the click
		// arrives.
		Move(x, y);
		Mouse(MouseEvent.MOUSE_CLICKED, x, y, button);
	}

	// a click on a thumbnail's mouse listeners, as the door range and handle buttons take it
	static void ClickButton(Component button, int mouseButton) throws Exception
	{
		// Any button other than BUTTON1 is sent as the right button. Point 5,5 lies inside the
		// thumbnail.
		int modifiers = mouseButton == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		SwingUtilities.invokeAndWait(() -> button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), modifiers, 5, 5, 1, false, mouseButton)));
	}

	static void Press(AbstractButton button) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}

	// the thumbnail bar's buttons, once it holds count of them
	List<JButton> Bar(int count) throws Exception
	{
		// Waits for exactly count thumbnails in the panel's bar. Every child is cast to JButton.
		WaitFor(() -> _panel._panel.getComponentCount() == count, count + " thumbnails");
		List<JButton> buttons = new ArrayList<JButton>();
		for (Component c : _panel._panel.getComponents())
		{
			buttons.add((JButton) c);
		}
		return buttons;
	}

	static JButton ByTip(List<JButton> buttons, String tip)
	{
		for (JButton b : buttons)
		{
			// A button matches on either its tooltip or its text. If none matches, fail throws, so
			// the null return is never reached.
			if (tip.equals(b.getToolTipText()) || tip.equals(b.getText()))
			{
				return b;
			}
		}
		fail("no thumbnail " + tip);
		return null;
	}

	// every component of every shown window
	static List<Component> AllComponents()
	{
		List<Component> all = new ArrayList<Component>();
		for (Window w : Window.getWindows())
		{
			if (w.isShowing())
			{
				Collect(w, all);
			}
		}
		return all;
	}

	static void Collect(Component c, List<Component> all)
	{
		all.add(c);
		if (c instanceof Container)
		{
			for (Component child : ((Container) c).getComponents())
			{
				Collect(child, all);
			}
		}
	}

	static JMenuItem PopupItem(String text) throws Exception
	{
		// Waits until a popup is showing before searching, because the popup may appear after the
		// click returns.
		WaitFor(() -> AllComponents().stream().anyMatch(c -> c instanceof JPopupMenu && c.isShowing()), "a popup");
		for (Component c : AllComponents())
		{
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
			{
				return (JMenuItem) c;
			}
		}
		fail("no popup item " + text);
		return null;
	}

	BufferedImage Picture(String path)
	{
		// Uses the program's own loader, so the expected pixels come from the same images the
		// program draws.
		return _panel.GetBitmapManager().LoadImage(path);
	}
}
