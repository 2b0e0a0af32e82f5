/*
 * Turns mouse activity over a rendered room into hover highlights, tooltips and selections by
 * sampling hidden chroma-key images at the pointer position. The constructor loads the main,
 * doors, individual-doors and oven chroma layers into int pixel arrays and sizes a transparent
 * highlight layer. The control panel's width becomes the row stride for every pixel lookup.
 * mouseMoved calls HighlightCurrent, which resolves the hovered ChromaKeyColour through
 * DetectArea, sets the tooltip and starts a 500 ms Swing timer; when the timer fires,
 * actionPerformed runs PerformAction to draw the highlight. Clicks go through SelectButtonPressed
 * to select elements and load thumbnails, and right-clicks can open a door popup, an oven group
 * menu or a colour chooser. Every mouse and action handler except drag, press and release does
 * nothing until the overlay system reports completed initialisation.
 */
package org.me.OverlaySystem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import org.me.MyXmlFiles.ChromaKeyColour;
import org.me.MyXmlFiles.ChromaKeyMaterials;
import org.me.MyXmlFiles.ControlPanel;
import org.me.MyXmlFiles.DoorRange;
import org.me.MyXmlFiles.IndividualMonochromeMap;
import org.me.MyXmlFiles.MyRoomElement;
import org.me.MyXmlFiles.OvenGroup;
import org.me.MyXmlFiles.RoomElement;
import org.me.MyXmlFiles.RoomElementsReader;

/**
 * Registered as motion, click and action listener at once, so the same instance receives pointer
 * events from the paint canvas, ticks from its own hover timers and commands from the popup menu
 * items it builds.
 */
public final class RoomHighlightingListener implements MouseMotionListener, MouseListener, ActionListener {

	protected JColorChooser tcc;
	/**
	 * Colour chooser window, reused while it is still visible and replaced by a new frame once it
	 * has been closed and disposed.
	 */
	JFrame _colorFrame = null;
	JFrame _ovenGroupingFrame = null;
	/**
	 * Hover timer created by HighlightCurrent; a Swing Timer repeats by default, so StopOldTimer
	 * must run before a new one is created and after it fires.
	 */
	Timer _hoverDelay = null;
	ChromaKeyMaterials _chromaKeys;
	BitmapManager _bitmapManager;
	BufferedImage _bufferedOvenImage = null;
	public BufferedImage _originalOvenBufferedImage = null;
	BufferedImage _bufferedChromaOvenImage = null;
	public BufferedImage _originalChromaOvenBufferedImage = null;
	BufferedImage _bufferedImage;
	/**
	 * The "original" arrays and images are the ones DetectArea and the highlight calls read from;
	 * the non-original copies are loaded separately from the same files.
	 */
	public BufferedImage _originalBufferedImage;
	BufferedImage _doorsBufferedImage;
	public BufferedImage _originalDoorsBufferedImage;
	// holds the individual doors chroma image; this image is released after initialisation and its data is kept in _individualDoorsBufferData.
	BufferedImage _individualDoorsBufferedImage;
	public BufferedImage _originalindividualDoorsBufferedImage;
	IndividualMonochromeMap _monochromaIndividuality; // monochrome map for the individual doors
	// pixel data of the relevant images
	int _bufferData[] = null;
	/**
	 * Row-major ARGB pixels of the main chroma image; index is y * _controlPanel._width + x.
	 */
	public int _originalBufferData[] = null;
	int _doorsBufferData[] = null;
	public int _originalDoorsBufferData[] = null;
	int _handlesBufferData[] = null;
	/**
	 * Stays null until SetNewHandlesChromaBuffer is called; until then the handles lookup in
	 * DetectArea works on a null buffer.
	 */
	public int _originalHandlesBufferData[] = null;
	int _individualDoorsBufferData[] = null;
	public int _originalindividualDoorsBufferData[] = null;
	int _ovenBufferData[] = null;
	public int _originalovenBufferData[] = null;
	/**
	 * Pixel data of the oven chroma rendering, sampled by DetectArea to find the yellow oven area.
	 */
	public int _originalchromaovenBufferData[] = null;

	// image layer for drawing highlights
	public BufferedImage _highlightImage = null;

	/**
	 * A cloned, zeroed copy of the highlight image pixels, so writing to it does not change
	 * _highlightImage.
	 */
	int[] _highlightLayerData = null;

	/**
	 * The element under the pointer as last resolved by HighlightCurrent; null means nothing is
	 * hovered, and PerformAction and SelectButtonPressed then do nothing.
	 */
	ChromaKeyColour _currentlyHoveredChromaColour = null;

	ShowImageSlideTask _slidertask;
	RoomElementsReader _roomElementsReader;
	ControlPanel _controlPanel;
	OvenGroupPanel _ovenGroupingDialog = null;
	ColourChooser _colorChooserDialog = null;
	/**
	 * Packed colour with the alpha byte in bits 24 to 31 and RGB in the low 24 bits, as read by
	 * GetAlphaColourValue and written by SetAlphaColourValue.
	 */
	long _alphaColourValueToUse = -1892614352L;
	JProgressBar _progressBar = null;
	Point _popupPoint = null; // where the door selection popup was opened

	/**
	 * The progress bar must be non-null because it is updated from 32 to 39 during loading, and
	 * chromaToUse must load, since its width and height size the control panel and the highlight
	 * layer.
	 */
	public RoomHighlightingListener(ControlPanel controlPanel, RoomElementsReader roomElementsReader, ChromaKeyMaterials chromaKeyMaterials,
			BitmapManager bitmapManager, String chromaToUse, String doorsChromaToUse, ShowImageSlideTask slidertask, JProgressBar progressBar) {
		_progressBar = progressBar;
		_controlPanel = controlPanel;
		_roomElementsReader = roomElementsReader;
		_slidertask = slidertask;
		_chromaKeys = chromaKeyMaterials;
		_bitmapManager = bitmapManager;

		// Read first only to get the width and height for the monochrome map; its pixels are
		// copied further down and the image is then released.
		_individualDoorsBufferedImage = _bitmapManager.LoadImage("Renderings/RoomElements/MultiDoorsChroma.png");
		if (_individualDoorsBufferedImage != null) {
			InitialiseIndividualDoorMonochrome(_individualDoorsBufferedImage.getWidth(), _individualDoorsBufferedImage.getHeight());// we obtain the x,y
																																	// from this image itself!
		}
		// load chroma image of oven

		MyRoomElement roomElement = roomElementsReader.GetMyRoomElement("Oven");
		// the oven chroma must be loaded so that ovens can correctly highlight.
		if (roomElement != null) {
			// Only the first material entry's constant chroma and rendering are used for oven
			// hover detection; an element without entries leaves both oven buffers null.
			if (roomElement._materialEntries.size() > 0) {
				_originalChromaOvenBufferedImage = _bitmapManager.LoadImage(roomElement._materialEntries.get(0)._constantEntry._renderedChroma._renderedChroma);
				_originalchromaovenBufferData = _bitmapManager.GetBufferData(_originalChromaOvenBufferedImage);

				_originalOvenBufferedImage = _bitmapManager.LoadImage(roomElement._materialEntries.get(0)._constantEntry._renderedConstant._renderedConstant);
				_originalovenBufferData = _bitmapManager.GetBufferData(_originalOvenBufferedImage);
			}
		}

		// Loaded a second time from the same path because the first image is flushed and nulled
		// after its data is copied.
		this._originalindividualDoorsBufferedImage = _bitmapManager.LoadImage("Renderings/RoomElements/MultiDoorsChroma.png");

		progressBar.setValue(32);

		this._originalBufferedImage = _bitmapManager.LoadImage(chromaToUse);
		this._bufferedImage = _bitmapManager.LoadImage(chromaToUse);

		progressBar.setValue(34);
		this._doorsBufferedImage = _bitmapManager.LoadImage(doorsChromaToUse);
		this._originalDoorsBufferedImage = _bitmapManager.LoadImage(doorsChromaToUse);
		progressBar.setValue(36);

		_doorsBufferData = _bitmapManager.GetBufferData(_doorsBufferedImage);
		_originalDoorsBufferData = _bitmapManager.GetBufferData(_originalDoorsBufferedImage);

		_bufferData = _bitmapManager.GetBufferData(_bufferedImage);
		_originalBufferData = _bitmapManager.GetBufferData(_originalBufferedImage);

		if (_individualDoorsBufferedImage != null) {
			// Cloned before flush so the copy stays usable after the image is released.
			this._individualDoorsBufferData = _bitmapManager.GetBufferData(_individualDoorsBufferedImage).clone();
			_individualDoorsBufferedImage.flush();
			_individualDoorsBufferedImage = null;
			this._originalindividualDoorsBufferData = _bitmapManager.GetBufferData(_originalindividualDoorsBufferedImage);
		}

		// These dimensions become the stride and the scale target for every GetPixelColour and
		// DetectArea lookup, so all chroma layers are expected to share the main image's width.
		this._controlPanel._width = _originalBufferedImage.getWidth();
		this._controlPanel._height = _originalBufferedImage.getHeight();

		progressBar.setValue(38);
		_highlightImage = new BufferedImage(_originalBufferedImage.getWidth(), _originalBufferedImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		
		// The clone separates this array from the image's own raster.
		_highlightLayerData = _bitmapManager.GetBufferData(_highlightImage).clone();
		int len = _highlightLayerData.length;
		// initialise the highlight layer data to transparent
		for (int i = 0; i < len; i++) {
			// Zero is fully transparent black in ARGB.
			_highlightLayerData[i] = 0;
		}
		progressBar.setValue(39);
		// The lookup only checks that a "Doors" chroma colour is configured; the result is
		// otherwise unused, and a missing colour just prints a message.
		ChromaKeyColour c = _chromaKeys.GetColour("Doors"); // get a sample primary door colour!
		if (c == null) {
			System.out.println("Could not find chroma colour for doors in order to set all doors to primary colour initially");
		}
	}

	/*
	 * this handles the loading of oven thumbnails when using the oven only
	 */
	public void ShowOvenThumbnails(RoomElement roomElement, OvenGroup og) {
		// Delegates to the slide task with both the element and the oven group, so the thumbnails
		// are limited to that group.
		this._slidertask.PerformTask(roomElement, og);
	}

	public IndividualMonochromeMap GetMonochromaMap() {
		return this._monochromaIndividuality;
	}

	/* initialises the doors monochrome map. */
	void InitialiseIndividualDoorMonochrome(int width, int height) {
		// Created with the size of the individual-doors chroma image, not the main image.
		_monochromaIndividuality = new IndividualMonochromeMap(this._controlPanel, width, height);
	}

	public long GetAlphaColourValue() {
		// Masks off the RGB bits and shifts the alpha byte down. For example 0xFFFFFFFF80123456L
		// becomes 0xFFFFFFFF80000000L, and the signed shift gives -128.
		long alpha = (_alphaColourValueToUse & ~0xffffffL) >> 24;
		// the shift is signed, so bring a negative result back into the 0..255 range
		if (alpha < 0L) {
			// Continuing the example, -128 + 256 gives 128; a positive stored value such as
			// 0x80123456L already yields 128 and skips this.
			alpha += 256L;
		}
		return alpha;
	}

	public void SetAlphaColourValue(long alpha) {
		// Keeps the current RGB and replaces every bit from 24 up with alpha; 128 gives
		// 0x80000000L plus the RGB, which GetAlphaColourValue reads back as 128. Values outside 0
		// to 255 spill into higher bits.
		this._alphaColourValueToUse = (_alphaColourValueToUse & 0xffffffL) | (alpha << 24);
	}

	public void ShowOvenGroupings(String roomElementName, int X, int Y) {
		// A closed frame is disposed and no longer visible, so the else branch builds a fresh
		// frame and panel instead of reusing it.
		if (_ovenGroupingFrame != null && _ovenGroupingFrame.isVisible()) {
			_ovenGroupingFrame.toFront();

		}

		else

		{
			_ovenGroupingFrame = new JFrame("i-Choose Colour");
			_ovenGroupingFrame.toFront();
			_ovenGroupingFrame.setLayout(new BorderLayout());
			_ovenGroupingFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			_ovenGroupingFrame.setLocation(X, Y);
			// Undecorated, so the frame has no title bar, and it opens at the given screen
			// position.
			_ovenGroupingFrame.setPreferredSize(new Dimension(400, 600));
			_ovenGroupingFrame.setUndecorated(true);
			_ovenGroupingFrame.setResizable(true);
			_ovenGroupingDialog = new OvenGroupPanel(this._controlPanel.GetRoomElementsReader());

			_ovenGroupingDialog.setOpaque(true);

			JPanel contentPane = new JPanel(new BorderLayout());
			_ovenGroupingFrame.setContentPane(contentPane);
			contentPane.add(_ovenGroupingDialog, BorderLayout.CENTER);
			_ovenGroupingFrame.pack();
			_ovenGroupingFrame.setVisible(true);
		}

	}

	/* shows colour chooser dialog */
	public void ShowColorChooser(String roomElementName, int X, int Y) {
		// Same reuse rule as the oven grouping frame: only a visible chooser is brought forward.
		if (_colorFrame != null && _colorFrame.isVisible()) {
			_colorFrame.toFront();

		} else

		{
			_colorFrame = new JFrame("i-Choose Colour");
			_colorFrame.toFront();
			_colorFrame.setLayout(new BorderLayout());
			_colorFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			_colorFrame.setLocation(X, Y);
			_colorFrame.setPreferredSize(new Dimension(610, 210));
			_colorFrame.setUndecorated(true);
			_colorFrame.setResizable(false);
			// The chooser is bound to the element name given here; reopening while visible keeps
			// the previous name.
			_colorChooserDialog = new ColourChooser(this._controlPanel);

			_colorChooserDialog.SetRoomElementName(roomElementName);

			_colorChooserDialog.setOpaque(true);
			JPanel contentPane = new JPanel(new BorderLayout());

			_colorFrame.setContentPane(contentPane);

			contentPane.add(_colorChooserDialog, BorderLayout.WEST);

			HSBGradient hsbBar = new HSBGradient(this._controlPanel);
			// The gradient bar handles its own mouse events, and the chooser is linked to it so
			// the two can work together.
			hsbBar.addMouseListener(hsbBar);
			contentPane.add(hsbBar);
			_colorChooserDialog.SetGradientBar(hsbBar);

			_colorFrame.pack();
			_colorFrame.setVisible(true);
		}

	}

	/**
	 * Updates the handle chroma data used for hover detection.
	 * 
	 * @param handlesChroma
	 */
	public void SetNewHandlesChromaBuffer(BufferedImage handlesChroma) {
		int data[] = _bitmapManager.GetBufferData(handlesChroma);
		// Copied so later changes to the handles image do not alter the hover lookup buffer.
		this._originalHandlesBufferData = data.clone();

		System.gc();
	}

	/**
	 * Maps the pointer from canvas space to image space and checks the layers in priority order:
	 * handles, then doors if rendered, then the yellow oven area, then the main chroma. The first
	 * match is returned, and null means no known chroma key.
	 */
	ChromaKeyColour DetectArea(MouseEvent e, int bufferDataCopy[], int doorsBufferDataCopy[], int individualdoorsBufferDataCopy[],
			int handlesBufferDataCopy[], int ovenBufferDataCopy[]) {
		PaintCanvas source = (PaintCanvas) (e.getComponent());
		int widthCanvas = source.getWidth(), heightCanvas = source.getHeight();
		int x = e.getX(), y = e.getY();

		// Scaling by fractions lets the canvas be any size. For example, a canvas 800 wide over a
		// 1600-wide image and x = 401 gives 0.50125, then 802.0 + 0.5, which truncates to pixel
		// 802.
		float fFactorX = (float) x / (float) widthCanvas;
		float fFactorY = (float) y / (float) heightCanvas;

		int offsX = (int) ((float) this._controlPanel._width * fFactorX + 0.5f);
		int offsY = (int) ((float) this._controlPanel._height * fFactorY + 0.5f);
		

		if (_controlPanel.GetOverlaySystem().RenderDoors()) {

			// The same image pixel is read from the doors, individual-doors and handles layers, so
			// handles win over doors where they overlap.
			long c = this.GetPixelColour(offsX, offsY, doorsBufferDataCopy);
			long d = this.GetPixelColour(offsX, offsY, individualdoorsBufferDataCopy);
			long h = this.GetPixelColour(offsX, offsY, handlesBufferDataCopy);
			// next, we check at the chroma layer for a door handle
			ChromaKeyColour kc = this._chromaKeys.GetColour((c & 0x00ff0000) >> 16, (c & 0x0000ff00) >> 8, (c & 0x000000ff));

			ChromaKeyColour kh = this._chromaKeys.GetColour((h & 0x00ff0000) >> 16, (h & 0x0000ff00) >> 8, (h & 0x000000ff));
			if (kh != null)
			{
				if (kh.GetRoomElementName().equals("Handles")) {
					return kh;
				}
			}

			if (kc != null)
			{
				if (kc.GetRoomElementName().equals("Doors")) {
					// In door selection mode each door is told apart by its colour in the
					// individual-doors layer, so a new key is built from that pixel while keeping
					// the "Doors" element name.
					if (this._controlPanel.GetDoorSelectionMode()) {
						int red = (int) ((d & 0x00ff0000) >> 16);
						int green = (int) ((d & 0x0000ff00) >> 8);
						int blue = (int) (d & 0x000000ff);
						ChromaKeyColour convertedKC = new ChromaKeyColour("Doors", red, green, blue, false);

						return convertedKC;

					} else {
						return kc;
					}
				}

			}
		}

		// Reached when doors are not rendered or when no handle or door key matched at this pixel.
		long o = this.GetPixelColour(offsX, offsY, ovenBufferDataCopy);
		int oR = (int) ((o & 0x00ff0000) >> 16);
		int oG = (int) ((o & 0x0000ff00) >> 8);
		int oB = (int) (o & 0x000000ff);

		// yellow in the oven chroma marks the oven; return a synthetic chroma colour for it.
		if (oR == 255 && oG == 255 && oB == 0) {
			ChromaKeyColour fake = new ChromaKeyColour();
			fake.SetColour(255, 255, 0);
			fake.SetRoomElementName("Oven");
			return fake;
		}

		// the eventual case.
		long e2 = this.GetPixelColour(offsX, offsY, bufferDataCopy);
		ChromaKeyColour k2 = this._chromaKeys.GetColour((e2 & 0x00ff0000) >> 16, (e2 & 0x0000ff00) >> 8, (e2 & 0x000000ff));

		if (k2 != null)
		{
			return k2;
		}

		return k2;
	}

	/**
	 * Returns the packed pixel at the given image coordinates using _controlPanel._width as the
	 * row stride, or -1 when the buffer is null; the callers' channel masks turn -1 into 255, 255,
	 * 255.
	 */
	long GetPixelColour(int Xpos, int Ypos, int bufferDataHere[]) {
		if (bufferDataHere != null) {
			long c = bufferDataHere[Ypos * this._controlPanel._width + Xpos];
			return c & 0xFFFFFFFF;
		}

		return -1;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * Runs when the hover timer fires and after a click. It draws or updates the highlight for the
	 * hovered element, then stops the repeating timer and repaints.
	 */
	void PerformAction() {
		if (_currentlyHoveredChromaColour == null) {
			return;
		}
		PaintCanvas source = this._controlPanel.GetPaintCanvas();
		BufferedImage mHighImage = source.GetHighlightLayer();
		// Nothing can be drawn without the canvas highlight layer.
		if (mHighImage == null) {
			return;
		}

		// check if we are dealing with doors first!
		if (this._currentlyHoveredChromaColour.GetRoomElementName().equals("Doors")) {
			// remove any handles hilight in such case!
			if (_controlPanel._individualchromaKeyColours.isEmpty()) {		
			this._controlPanel.UnhoverHandles();
			}
			if (this._controlPanel.GetDoorSelectionMode()) {
				// in such case, we are selecting individual doors
				if (!this._controlPanel.ChromaKeyColourIsSelected(this._currentlyHoveredChromaColour)) {
					this._controlPanel.SetCurrentlyHoveredDoor(this._currentlyHoveredChromaColour);
				} else {
					this._controlPanel.UnHoverDoor(); // since the door is already selected
				}
			} else // not selecting individual doors! Select all doors!
			{
				this._controlPanel.GetPaintCanvas().ClearHighlightLayer();
				// The doors layer is passed as both arguments, so every pixel matching the door
				// key is highlighted together.
				this._controlPanel.GetPaintCanvas().AddHighlight(this._currentlyHoveredChromaColour, this._originalDoorsBufferData, this._originalDoorsBufferData);
			}

		} else {


			// Handles and other elements are only highlighted when no individual doors are
			// selected; with a door selection the hover changes nothing here.
			if (this._currentlyHoveredChromaColour.GetRoomElementName().equals("Handles") && _controlPanel._individualchromaKeyColours.isEmpty()) {
				this._controlPanel.GetPaintCanvas().AddHighlight(this._currentlyHoveredChromaColour, this._originalHandlesBufferData, this._originalHandlesBufferData);
			} 
			else if (_controlPanel._individualchromaKeyColours.isEmpty()) {
				// remove the current handles highlight since another room element is being selected.
				if (this._originalHandlesBufferData != null) {
					this._controlPanel.GetPaintCanvas().RemoveHighlight(this._currentlyHoveredChromaColour, this._originalHandlesBufferData);
				}
				this._controlPanel.UnHoverDoor(); // clear highlight of any current door that is being hilighted.
				this._controlPanel.UnhoverHandles();
				this._controlPanel.SetCurrentlyHoveredRoomElement(_currentlyHoveredChromaColour);
			}

		}
		// Stops the Swing timer so this method is not called again every 500 ms for the same
		// hover.
		StopOldTimer();

		source.updateUI();
		System.gc();
	}

	ChromaKeyColour GetMouseHoveredItem(MouseEvent e) {
		// Same lookup as HighlightCurrent but without side effects; it only reports the key under
		// the pointer.
		ChromaKeyColour kc = this.DetectArea(e, this._originalBufferData, this._originalDoorsBufferData, this._originalindividualDoorsBufferData,
				this._originalHandlesBufferData, this._originalchromaovenBufferData);
		if (kc == null) // this event can occasionally happen at boundaries
		{
			return null;

		}
		return kc;

	}

	// check for a lightmask for entry
	// checks the first lightmask entry only
	boolean HasLightmasks(ChromaKeyColour item) {
		if (item.GetRoomElementName() != null && item.GetRoomElementName().compareTo("Doors") == 0) {
			DoorRange dr = this._controlPanel.GetCurrentDoorsOnlyPermutation();
			if (dr != null && dr._renderedLightMask != null && dr._renderedLightMask._renderedLightMask != null)
				return true;

		} else {
			RoomElement re = this._controlPanel.GetRoomElementsReader().GetRoomElement(item.GetRoomElementName());
			if (re != null && re._roomElement != null && re._roomElement._lightmaskEntries.size() > 0 && re._roomElement._lightmaskEntries.get(0)._renderedLightMask != null && re._roomElement._lightmaskEntries.get(0)._renderedLightMask._renderedLightMask != null ) {
				return true;
			}
		}
		return false;
	}

	void HighlightCurrent(MouseEvent e, long alphaColourValue, boolean forceUpdate) {
		// The alpha value passed in becomes the stored packed colour, so each hover resets it.
		this._alphaColourValueToUse = alphaColourValue;
		PaintCanvas source = (PaintCanvas) (e.getComponent());

		ChromaKeyColour kc = this.DetectArea(e, this._originalBufferData, this._originalDoorsBufferData, this._originalindividualDoorsBufferData,
				this._originalHandlesBufferData, this._originalchromaovenBufferData);
		if (kc == null) // this event can occasionally happen at boundaries
		{
			// Moving off every known area clears the door hover, clears handle hover unless doors
			// are selected, and forgets the hovered key, so a timer already running still finds
			// nothing to draw.
			this._controlPanel.UnHoverDoor(); // this resets any currently hilighted door.
			
			if (_controlPanel._individualchromaKeyColours.isEmpty()) {		
				this._controlPanel.UnhoverHandles();
			}
			this._currentlyHoveredChromaColour = null;
			return;

		}
		// Default tooltip. It is replaced below when an element is selected, and blanked for
		// elements with one permutation or no setup choice.
		String helper_text = "Left-click to view available textures. ";
		if (_controlPanel._allowChangeColour && kc != null && this.HasLightmasks(kc)) {
			helper_text += "Right-Click to select a colour.";
		}
		
		this._currentlyHoveredChromaColour = kc;

		String current = _controlPanel.GetCurrentlySelectedRoomElement();
		if (current != null) {
			// Hovering doors while something is selected: the tooltip tells the user to pick a
			// colour if the doors are the current element, or to open door ranges otherwise.
			if (kc.GetRoomElementName().compareTo("Doors") == 0) {
				{
					String extrainstruction = "";
					if (this._currentlyHoveredChromaColour != null && this._currentlyHoveredChromaColour.GetRoomElementName().compareTo(current) == 0) {
						if (_controlPanel._allowChangeColour && this.HasLightmasks(this._currentlyHoveredChromaColour)) {
							extrainstruction = "Right-Click to select a colour";
							
						}
					} else {
						extrainstruction = "Left-click to view available door ranges.";
					}
					String strColourType = "";
					// An index of 1 means the primary door range and any other value the secondary
					// range; the label is set only in primary/secondary selection mode.
					int hti = this._controlPanel.ChromaColourHighlightIndex(kc);
					DoorRange myRange = null;
					if (hti == 1) {
						myRange = _controlPanel._primaryDoorRange;

					} else
					{
						myRange = this._controlPanel._secondaryDoorRange;
					}
					DoorRange dr = this._controlPanel.GetCurrentDoorsOnlyPermutation();
					if (myRange != null)
					{
						if (this._controlPanel.UsingPrimarySecondarySystem() && this._controlPanel.GetDoorSelectionMode()) {
							if (hti == 1) {
								strColourType = "Primary: ";
							} else if (hti == 2) {
								strColourType = "Highlight: ";
							}
						} else {
							if (this._controlPanel.GetCurrentDoorsOnlyPermutation() != null) {
							}
						}
					} else {
						if (this._controlPanel.UsingPrimarySecondarySystem() && this._controlPanel.GetDoorSelectionMode()) {
							if (this._controlPanel.IsPrimary(dr)) {
								strColourType = "Primary ";
							} else if (this._controlPanel.IsSecondary(dr)) {
								strColourType = "Highlight ";
							}
						}
					}
					// The primary or highlight prefix, if any, comes before the instruction; this
					// replaces the default text for doors.
					helper_text = strColourType + extrainstruction;
				}

			}

			else {
				// Hovering the element that is already selected shows only the colour hint, or an
				// empty tooltip when colour changes or lightmasks are unavailable.
				if (this._currentlyHoveredChromaColour != null && this._currentlyHoveredChromaColour.GetRoomElementName().compareTo(current) == 0) {
					helper_text = "";
					if (_controlPanel._allowChangeColour) {
						if (this.HasLightmasks(this._currentlyHoveredChromaColour)) {
							helper_text += ": Right-click to select a colour";
						}
					}
				}
			}
		}

		// In individual door selection the highlight layer is kept so selected doors stay visible,
		// and only the hover state is reset; otherwise the whole layer is cleared before the next
		// highlight.
		if (this._controlPanel.UsingPrimarySecondarySystem() && this._controlPanel.GetDoorSelectionMode()) {
			// in such case, we are using primary and secondary modes of rendering and we are making individual selections
			this._controlPanel.UnHoverDoor();
			this._controlPanel.SetCurrentlyHoveredRoomElement(null);
		} else {
			source.ClearHighlightLayer();
		}

		// The previous hover timer must stop before a new one is created, or both would keep
		// firing PerformAction.
		StopOldTimer();
		if (kc.GetRoomElementName().compareTo("Doors") != 0) {
			RoomElement roomElement = this._controlPanel.GetRoomElementsReader().GetRoomElement(kc.GetRoomElementName());
			// Only elements with more than one permutation and at least one setup choice get a
			// delayed highlight; others get no timer and no tooltip.
			if (roomElement != null && roomElement._permutationList.size() > 1)
			{
				boolean bOneSetup = roomElement.AtleastOneSetupChoice();
				if (bOneSetup == true) // at-least a true is present
				{
					source.updateUI();
					// Fires actionPerformed with a null command after 500 ms, which PerformAction
					// treats as a settled hover.
					_hoverDelay = new Timer(500, this);/* 500 ms */
					_hoverDelay.start();
				}
				else // do not show a tooltip
				{
					helper_text = "";
				}

			}
			else // do not show a tooltip
			{
				helper_text = "";

			}
		} else {
			// Doors always get the delayed highlight, whatever their permutations.
			source.updateUI();
			_hoverDelay = new Timer(500, this);/* 500 ms */
			_hoverDelay.start();
		}
		source.setToolTipText(helper_text);
	}

	/**
	 * Safe to call repeatedly: a timer that is null or already stopped is left alone.
	 */
	void StopOldTimer() {
		if (_hoverDelay != null) {
			if (_hoverDelay.isRunning()) {
				_hoverDelay.stop();
			}
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (this._controlPanel.GetOverlaySystem()._completedInitialisation == false) {
			return;
		}
	
		// Any individually hovered door is cleared before the new position is evaluated.
		if (this._controlPanel.GetChromaIndividualDoor() != null) {
			this._controlPanel.UnHoverDoor();
		}

		// Passes the stored alpha back in, so hovering keeps the current highlight transparency.
		HighlightCurrent(e, _alphaColourValueToUse, false);

	}

	/**
	 * Handles a selection click on the hovered key. Doors toggle individual selection or select
	 * all doors; handles and other elements are selected and their thumbnails loaded. The selected
	 * element name and the instruction text are updated afterwards.
	 */
	void SelectButtonPressed(MouseEvent e) {
		if (_currentlyHoveredChromaColour == null) {// selecting an empty area is not permitted!
			return;
		}
		StopOldTimer();
		this._controlPanel.UnHoverDoor();
		RoomElement re = null;
		// A null element name makes the lookup throw, which is caught here so the click is
		// ignored.
		try// just in case, such as when selecting empty area between ceiling and floor!
		{
			re = this._roomElementsReader.GetRoomElement(_currentlyHoveredChromaColour.GetRoomElementName());

		} catch (NullPointerException npe) {
			return;
		}

		if (_currentlyHoveredChromaColour.GetRoomElementName().equals("Doors")) {
			// In primary/secondary mode each click toggles one door in the selection set instead
			// of selecting every door.
			if (this._controlPanel.UsingPrimarySecondarySystem() && this._controlPanel.GetDoorSelectionMode()) {
				// toggle the selection of the individual door
				if (!this._controlPanel.ChromaKeyColourIsSelected(this._currentlyHoveredChromaColour)) {
					this._controlPanel.SelectIndividualDoor(_currentlyHoveredChromaColour);
				} else {
					this._controlPanel.DeselectIndividualDoor(_currentlyHoveredChromaColour);
				}
				/*
				 * Show the thumbnails only when the first door gets selected.
				 */
				if (this._controlPanel._individualchromaKeyColours.size() == 1) {
					this._slidertask.PerformTask(this._roomElementsReader._currentDoorRange);
				}
				// repaint so that deselected doors update immediately
				this._controlPanel.GetPaintCanvas().updateUI();
			} else {
				// Without individual selection, clicking a door loads the current door range and
				// highlights all doors at once.
				this._slidertask.PerformTask(this._roomElementsReader._currentDoorRange);
				this.PerformAction();// sets up high layer for new selection

			}
			this._controlPanel.UnHoverDoor();
		}

		else

		{
			// when left-mouse clicking a non-door room element, we should clear any door selection in the control panel's controls
			this._controlPanel.DeSelectAllDoors();
			if (_currentlyHoveredChromaColour.GetRoomElementName().equals("Handles")) {
				this._controlPanel.DeSelectAllDoors();
				this._slidertask.PerformTask(this._controlPanel.GetCurrentHandlePermutation());
				this.PerformAction();

			} else

			// for *all* room elements!
			{
				// Elements with one permutation or none, no setup choice, or no matching entry
				// return here and are not marked as selected.
				if (re == null || re._permutationList.size() <= 1)
				{
					return; // no slider task in this case
				}

				boolean bOneSetup = re.AtleastOneSetupChoice();
				if (bOneSetup == false) // all false!
				{
					return;
				}

				if (re != null) {
					// Must be set before PerformAction and the slide task so both work with the
					// clicked element.
					this._roomElementsReader._currentMyRoomElement = re._roomElement; // synchronise current room element with front-end
				}

				this.PerformAction();
				// If the slide task reports failure, the load bar text, layer name, instruction
				// and selected element are left unchanged.
				if (this._slidertask.PerformTask(re) == false) {
					return;
				}
			}
			this._controlPanel.GetImagingLoadBar().SetText(_currentlyHoveredChromaColour.GetRoomElementName());
			this._controlPanel.GetPaintCanvas().SetLayerName(_currentlyHoveredChromaColour.GetRoomElementName());
		}

		String s = _currentlyHoveredChromaColour.GetRoomElementName();
		String name2 = null;
		if (s != null) {
			if (s.equals("Oven")) {
				// The instruction calls the oven "range"; any other name is lowercased as it is,
				// for example "Handles" becomes "current handles".
				name2 = "range";
			}
			else {
				name2 = s;
			}
			this._controlPanel._instructionText = "Now click a thumbnail to change the current " + name2.toLowerCase();
		}

		this._controlPanel.SetCurrentlySelectedRoomElement(_currentlyHoveredChromaColour.GetRoomElementName());

	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (this._controlPanel.GetOverlaySystem()._completedInitialisation == false) {
			return;
		}
		switch (e.getButton()) {

		// Right-click has three modes: a door popup in individual selection mode, an oven group
		// menu when the current element is the oven, and otherwise select and maybe open the
		// colour chooser.
		case MouseEvent.BUTTON3:
			if (this._controlPanel.UsingPrimarySecondarySystem() && this._controlPanel.GetDoorSelectionMode()) {

				// only when at least one door is selected
				if (this._controlPanel._individualchromaKeyColours.size() > 0) {

					JPopupMenu popup = new JPopupMenu("Our popup menu");
					JMenuItem mainOption = popup.add("Set to Main Colour");

					JMenuItem highlightOption = popup.add("Set to Highlight Colour");

					JMenuItem colourOption = null;
					if (_controlPanel._allowChangeColour) {
						colourOption = popup.add("Change Colour...");
						colourOption.setActionCommand("colourOption");
						// The colour option is added only when colour changes are allowed, and its
						// command is handled in actionPerformed like the other two.
						colourOption.addActionListener(this);
					}
					mainOption.setActionCommand("mainOption");
					mainOption.addActionListener(this);

					highlightOption.setActionCommand("highlightOption");
					highlightOption.addActionListener(this);
					// Stored so the "colourOption" command can open the chooser where the popup
					// was shown.
					_popupPoint = e.getPoint();
					popup.show(this._controlPanel.GetPaintCanvas(), e.getPoint().x, e.getPoint().y);
				}
			} else if (this._roomElementsReader._currentMyRoomElement._eName.equals("Oven")) { 
				JPopupMenu popup = new JPopupMenu("Our popup menu");
				for (int i = 0; i < this._controlPanel.GetRoomElementsReader()._ovenGroupList.size(); i++) {
					OvenGroup menuOption = this._controlPanel.GetRoomElementsReader()._ovenGroupList.get(i);

					// only show groups that have entries
					if (!menuOption._materialEntries.isEmpty()) {
						RoomElement re = this._controlPanel.GetRoomElementsReader().GetRoomElement("Oven"); // copy the entire
																										// set of permutations!
						menuOption.SetRoomElementPermutations(re._permutationList);

						JMenuItem posting = new JMenuItem(menuOption._name);

						posting.setMnemonic(KeyEvent.VK_N);
						posting.getAccessibleContext().setAccessibleDescription("This menu does nothing");
						JMenuItem myitem = popup.add(posting);

						myitem.setActionCommand(menuOption._name);
						// The group itself handles the click, so oven menu choices never reach
						// this class's actionPerformed.
						myitem.addActionListener(menuOption);
					}
				}
				popup.show(this._controlPanel.GetPaintCanvas(), e.getPoint().x, e.getPoint().y);
			}
			else
			{

				// Selects first so that _currentMyRoomElement and its material entry match the
				// clicked element before the lightmask checks below.
				this.SelectButtonPressed(e); // select the *current* chroma colour that was hovered over

				if (_controlPanel._allowChangeColour && this._currentlyHoveredChromaColour != null) {// since right-clicking a room element could show a colour chooser
					if (this._roomElementsReader._currentMyRoomElement._currentMaterialEntry._lightmaskEntry != null)
					// request will fail if no lightmask to show!
					{
						String fname = null;
						URL is = null;
						if (this._roomElementsReader._currentMyRoomElement._currentMaterialEntry._lightmaskEntry._renderedLightMask != null) {
							is = getClass().getClassLoader().getResource(
									this._roomElementsReader._currentMyRoomElement._currentMaterialEntry._lightmaskEntry._renderedLightMask._renderedLightMask);

						}

						// The chooser opens only if the current material's lightmask resource
						// exists on the classpath.
						if (is != null) {
							if (this._currentlyHoveredChromaColour.GetRoomElementName().equals("Handles")) {
								// Handles take their lightmask from the current door handle
								// permutation, not from the room element.
								fname = this._controlPanel.GetDoorHandlesReader().GetDoorHandlePermutation().GetLightMask();
								URL foo = getClass().getClassLoader().getResource(fname);
								if (foo != null) {

									if (this._currentlyHoveredChromaColour != null && this._currentlyHoveredChromaColour.GetRoomElementName() != null) {
										ShowColorChooser(this._currentlyHoveredChromaColour.GetRoomElementName(), e.getX(), e.getY());
									}
								}
							} else {
								RoomElement re = this._roomElementsReader.GetRoomElement(this._currentlyHoveredChromaColour.GetRoomElementName());
								if (re != null) // while incorrect classifications can occur, this sanity check avoids crashing!
								{
									if (re._roomElement != null && re._roomElement._lightmaskEntries != null && re._roomElement._lightmaskEntries.size() > 0)
									{
										if (this._currentlyHoveredChromaColour != null && this._currentlyHoveredChromaColour.GetRoomElementName() != null) {
											ShowColorChooser(this._currentlyHoveredChromaColour.GetRoomElementName(), e.getX(), e.getY());
										}
									}
								} else {

									// No room element matched the name, which is the doors path;
									// the doors-only lightmask is used, taken from the current
									// doors-only range if one is set.
									if (this._roomElementsReader._currentDoorsOnly == null) {
										fname = this._roomElementsReader._doorsOnlyLightMask;
									} else {
										fname = this._roomElementsReader._currentDoorsOnly._renderedLightMask._renderedLightMask;
									}
									URL foo = getClass().getClassLoader().getResource(fname);
									if (foo != null) {
										if (this._currentlyHoveredChromaColour != null && this._currentlyHoveredChromaColour.GetRoomElementName() != null) {
											ShowColorChooser(this._currentlyHoveredChromaColour.GetRoomElementName(), e.getX(), e.getY());
										}
									}
								}
							}
						}
					}
				}

			}
			break;

		case MouseEvent.BUTTON1:
			// Always true at this point, since the method returns earlier when initialisation is
			// incomplete.
			if (this._controlPanel.GetOverlaySystem()._completedInitialisation == true) {
				this.SelectButtonPressed(e);
			}
			break;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (this._controlPanel.GetOverlaySystem()._completedInitialisation == false) {
			return;
		}

		// A Swing Timer's default action command is null, so a null command marks a hover timer
		// tick rather than a popup choice.
		if (e.getActionCommand() == null) // ie., timer events
		{

			this.PerformAction();
		} else if (e.getActionCommand().compareTo("mainOption") == 0) {
			// Marks the selected doors as primary, removes their highlight colour mapping, resets
			// the primary range to 0 to 100, then clears the selection and repaints both panel and
			// canvas.
			this._controlPanel.ApplyPrimaryDoors();
			this._controlPanel.UnMapHighlightColour(_controlPanel._individualchromaKeyColours);
			this._controlPanel.UpdatePrimaryRange(0, 100);
			this._controlPanel.DeSelectAllDoors();
			this._controlPanel._panel.updateUI();
			this._controlPanel.GetPaintCanvas().updateUI();

		} else if (e.getActionCommand().compareTo("highlightOption") == 0) {
			// Mirror of the main option: the selected doors become secondary and are mapped to the
			// highlight colour before the selection is cleared.
			this._controlPanel.ApplySecondaryDoors();
			this._controlPanel.MapHighlightColour(_controlPanel._individualchromaKeyColours);
			this._controlPanel.UpdateSecondaryRange(0, 100);
			this._controlPanel.DeSelectAllDoors();
			this._controlPanel._panel.updateUI();
			this._controlPanel.GetPaintCanvas().updateUI();
		} else if (e.getActionCommand().compareTo("colourOption") == 0) {
			// Opens the door colour chooser at the point recorded when the popup was shown.
			ShowColorChooser("Doors", _popupPoint.x, _popupPoint.y);
		}

	}

	@Override
	public void mouseReleased(MouseEvent e) {
		switch (e.getButton()) {
		case MouseEvent.BUTTON3:
			break;

		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (this._controlPanel.GetOverlaySystem()._completedInitialisation == false) {
			return;
		}
		// Entering the canvas clears any door hover left over from an earlier pass.
		this._controlPanel.UnHoverDoor();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (this._controlPanel.GetOverlaySystem()._completedInitialisation == false) {
			return;
		}
		PaintCanvas source = (PaintCanvas) (e.getComponent());
		// Same reset rule as HighlightCurrent: individual selection mode keeps the highlight layer
		// and clears only hover state, otherwise the layer is wiped.
		if (this._controlPanel.UsingPrimarySecondarySystem() && this._controlPanel.GetDoorSelectionMode()) {
			// in such case, we are using primary and secondary modes of rendering and we are making individual selections
			this._controlPanel.UnHoverDoor();
			this._controlPanel.SetCurrentlyHoveredRoomElement(null);
		} else {
			source.ClearHighlightLayer();
		}
		// Clearing the hovered key and stopping the timer keeps a pending tick from highlighting
		// an element the pointer has already left.
		this._currentlyHoveredChromaColour = null;
		StopOldTimer();

		source.updateUI();
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

}
