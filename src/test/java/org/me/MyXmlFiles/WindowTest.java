package org.me.MyXmlFiles;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.me.OverlaySystem.OverlaySystem;

// each test starts the program's window and closes it after
abstract class WindowTest
{
	RoomWindow _window;

	@BeforeEach
	void Start() throws Exception
	{
		_window = RoomWindow.Start();
	}

	@AfterEach
	void Close() throws Exception
	{
		// Runs after every test, even one that fails, so no window outlives its test.
		_window.Close();
	}

	OverlaySystem Overlay()
	{
		return _window._panel.GetOverlaySystem();
	}
}
