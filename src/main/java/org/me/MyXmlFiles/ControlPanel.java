/*
 * Builds and runs the main window. The constructor parses Settings.xml into the switch fields
 * first, because they decide which toolbar boxes and whether the colour panel get built. It then
 * wires the readers, BitmapManager, OverlaySystem and PaintCanvas together and starts the first
 * doors and handles processing through ImagingLoadBar. After that, the public methods handle
 * hover, selection, door range, material and colour changes, updating the shared state kept here
 * and redrawing through ImagingLoadBar, OverlaySystem or PaintCanvas. Toolbar actions are
 * dispatched by label text, and SaveDesign and OpenDesign write and restore that state.
 */
package org.me.MyXmlFiles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.me.OverlaySystem.BitmapManager;
import org.me.OverlaySystem.HighlightMapper;
import org.me.OverlaySystem.ImagingLoadBar;
import org.me.OverlaySystem.MyColourChooser;
import org.me.OverlaySystem.OverlaySystem;
import org.me.OverlaySystem.PaintCanvas;
import org.me.OverlaySystem.RoomHighlightingListener;
import org.me.OverlaySystem.ShowImageSlideTask;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

// the program's window: the room, the toolbar and the thumbnail bar, and what joins them
public class ControlPanel extends JPanel implements ActionListener, TreeSelectionListener
{
	/**
	 * Filled with thumbnail buttons from outside this class, for example by HandleMouseListener;
	 * it sits in a scroller that only scrolls sideways.
	 */
	public JPanel _panel = null; // thumbnail bar
	RoomElementsReader _roomElementsReader = null;
	/**
	 * Both start at 0 and nothing in this class assigns them, so the canvas preferred size and
	 * SavePicture's image size use whatever earlier construction steps left in them.
	 */
	public int _width = 0;
	public int _height = 0;

	// switches that Settings.xml sets
	public boolean _allowChangeColour = false;
	boolean _highlightIndividualDoors = false;
	boolean _showHideDoors = false;
	boolean _showHideHandles = false;
	boolean _selectionReminder = false;
	String _databaseConnection = null;

	public String _instructionText = "Point at the room, then left-click what you want to change";

	public DoorRange _primaryDoorRange = null;
	public DoorRange _secondaryDoorRange = null;
	/**
	 * Matched with ChromaKeyColour.Equals rather than identity; SelectIndividualDoor adds without
	 * a duplicate check, so DeselectIndividualDoor removes every matching entry.
	 */
	public List<ChromaKeyColour> _individualchromaKeyColours = new ArrayList<ChromaKeyColour>(); // doors selected one by one
	/**
	 * Each colour appears at most once, because MapHighlightColour only adds when no mapper
	 * already matches; SaveDesign writes these out as RGB triples.
	 */
	public List<HighlightMapper> _highlightMapper = new ArrayList<HighlightMapper>(); // doors in the highlight range

	// the ImagingLoadBar workers
	public ImagingLoadBar.DoorRangeProcessing _rangeProcessingTask = null;
	public ImagingLoadBar.AlternativeDoorRangeProcessing _alternativeDoorRangeProcessing = null;
	public ImagingLoadBar.Process_ApplyWesternHomesProcessing _westernHomesThread = null;
	public ImagingLoadBar.HandlesProcessingTask _handlesProcessing = null;

	JProgressBar _progressBar = null;
	ImagingLoadBar _imagingLoadBar = null;
	BitmapManager _bitmapManager = null;
	ChromaKeyMaterials _chromaKeyMaterials = null;
	OverlaySystem _overlaySystem = null;
	PaintCanvas _paintCanvas = null;
	DoorHandlesReader _doorHandlesReader = null;
	ShowImageSlideTask _slideTask = null;
	RoomHighlightingListener _roomHighlightingListener = null;
	JCheckBox _doorSelectionBox = null;
	MyColourChooser _colourPanel = null;

	/**
	 * The name ChangeColour switches on: "Doors" and "Handles" have their own paths, any other
	 * name is looked up as a room element, and null changes nothing.
	 */
	String _currentlySelectedRoomElement = null;
	/**
	 * Set by SetCurrentlyHoveredDoor and cleared by UnHoverDoor and TurnOffHighlight.
	 */
	ChromaKeyColour _currentlyHoveredDoor = null;
	ChromaKeyColour _currentlyHoveredRoomElement = null; // the element whose hover highlight is on

	public static void main(String[] args)
	{
		// pack sizes the frame from the preferred sizes the constructor sets, such as the canvas
		// size and the 110-pixel-high thumbnail bar.
		JFrame frame = new JFrame("RoomStudio");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(new ControlPanel());
		frame.pack();
		frame.setVisible(true);
	}

	public ControlPanel()
	{
		super(new BorderLayout());

		_progressBar = new JProgressBar(0, 100);
		_progressBar.setStringPainted(true);
		_progressBar.setString("RoomStudio");
		// ImagingLoadBar and BitmapManager come first because the settings lookup below goes
		// through BitmapManager.GetUrl.
		_imagingLoadBar = new ImagingLoadBar(this, _progressBar);
		_bitmapManager = new BitmapManager(_imagingLoadBar);

		// the settings decide which controls exist; without the file every switch stays off
		URL settings = _bitmapManager.GetUrl("Settings.xml");
		if (settings != null)
		{
			try
			{
				// ParseSettings is given this panel so it can set the switch fields; a parse
				// failure is printed and construction carries on.
				SAXParserFactory.newInstance().newSAXParser().parse(settings.openStream(), new ParseSettings(this));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		// Order matters: the reader supplies the chroma key file name, ChromaKeyMaterials must
		// exist before OverlaySystem takes it, and OverlaySystem must exist before PaintCanvas is
		// built with it.
		_roomElementsReader = new RoomElementsReader(this, _bitmapManager, _imagingLoadBar);
		_chromaKeyMaterials = new ChromaKeyMaterials();
		_chromaKeyMaterials.ParseChromaKeys(_bitmapManager.GetUrl(_roomElementsReader._chromaKeyColours));

		_overlaySystem = new OverlaySystem(_chromaKeyMaterials);
		_paintCanvas = new PaintCanvas(_bitmapManager, _overlaySystem, _imagingLoadBar);
		// PaintCanvas and OverlaySystem refer to each other, so once the canvas exists it is
		// handed back to the overlay and to BitmapManager.
		_overlaySystem.SetPaintCanvas(_paintCanvas);
		_bitmapManager.SetPaintCanvas(_paintCanvas);
		_doorHandlesReader = new DoorHandlesReader(_overlaySystem, _bitmapManager, _chromaKeyMaterials);

		// thumbnail bar along the bottom, toolbar along the top
		_panel = new JPanel();
		// Vertical scrolling is off and the height is fixed at 110 pixels, so the thumbnails form
		// one row that scrolls sideways; the width of 0 is ignored since BorderLayout stretches
		// the south area across.
		JScrollPane thumbnailScroller = new JScrollPane(_panel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		thumbnailScroller.setPreferredSize(new Dimension(0, 110));
		add(thumbnailScroller, BorderLayout.SOUTH);

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(_progressBar);
		// The one-by-one selection box is only built when individual door highlighting is switched
		// on; GetDoorSelectionMode treats its absence as unticked.
		if (UsingPrimarySecondarySystem())
		{
			_doorSelectionBox = new JCheckBox("Select individual doors");
			AddControl(toolBar, _doorSelectionBox);
		}
		if (_showHideDoors)
		{
			AddControl(toolBar, new JCheckBox("Doors", true));
		}
		if (_showHideHandles)
		{
			AddControl(toolBar, new JCheckBox("Handles", true));
		}
		// Each label is also the action command actionPerformed matches on, so renaming one here
		// means changing the matching branch there.
		String[] commands = { "Brightness...", "Save...", "Open...", "Export...", "Save picture...", "Print..." };
		for (int i = 0; i < commands.length; i++)
		{
			AddControl(toolBar, new JButton(commands[i]));
		}
		add(toolBar, BorderLayout.NORTH);
		_slideTask = new ShowImageSlideTask(this, toolBar);

		// The listener is given the reader's chroma maps and the slide task, and the canvas then
		// takes its highlight layer from the listener's _highlightImage.
		_roomHighlightingListener = new RoomHighlightingListener(this, _roomElementsReader, _chromaKeyMaterials, _bitmapManager,
				_roomElementsReader._chromaMap, _roomElementsReader._doorsOnlyChroma, _slideTask, _progressBar);
		_paintCanvas.addMouseListener(_roomHighlightingListener);
		_paintCanvas.addMouseMotionListener(_roomHighlightingListener);
		_paintCanvas.SetHighlightLayer(_roomHighlightingListener._highlightImage);
		_overlaySystem.SetBackgroundImage(_bitmapManager.LoadImage(_roomElementsReader._originalMap));
		_paintCanvas.setPreferredSize(new Dimension(_width, _height));
		add(_paintCanvas, BorderLayout.CENTER);

		// beside the picture: the colour panel and the handles tree
		if (_allowChangeColour)
		{
			_colourPanel = new MyColourChooser(this);
			add(_colourPanel, BorderLayout.EAST);
		}
		DefaultMutableTreeNode handlesRoot = new DefaultMutableTreeNode("Handles");
		JTree handlesTree = new JTree(handlesRoot);
		_doorHandlesReader.PopulateTreeView(handlesTree, handlesRoot); // makes the first handle the current one
		((DefaultTreeModel) handlesTree.getModel()).reload();
		// getRowCount grows as rows expand, so this loop also reaches and opens nested nodes,
		// leaving the whole tree expanded.
		for (int row = 0; row < handlesTree.getRowCount(); row++)
		{
			handlesTree.expandRow(row);
		}
		handlesTree.addTreeSelectionListener(this);
		add(new JScrollPane(handlesTree), BorderLayout.WEST);

		// the first doors and handles layers
		_imagingLoadBar.ProcessDoors(_overlaySystem, _roomElementsReader, _paintCanvas, _chromaKeyMaterials.GetColour("Doors"), null, false, false);
		_imagingLoadBar.ProcessHandles(this, null, false);
		_overlaySystem._completedInitialisation = true;
	}

	public BitmapManager GetBitmapManager()
	{
		return _bitmapManager;
	}

	public ChromaKeyMaterials GetChromaKeyMaterials()
	{
		return _chromaKeyMaterials;
	}

	public DoorHandlesReader GetDoorHandlesReader()
	{
		return _doorHandlesReader;
	}

	public ImagingLoadBar GetImagingLoadBar()
	{
		return _imagingLoadBar;
	}

	public OverlaySystem GetOverlaySystem()
	{
		return _overlaySystem;
	}

	public PaintCanvas GetPaintCanvas()
	{
		return _paintCanvas;
	}

	public RoomElementsReader GetRoomElementsReader()
	{
		return _roomElementsReader;
	}

	public RoomHighlightingListener GetRoomHighlightingListener()
	{
		return _roomHighlightingListener;
	}

	public String GetInstructionText()
	{
		return _instructionText;
	}

	public DoorHandlePermutation GetCurrentHandlePermutation()
	{
		return _doorHandlesReader.GetDoorHandlePermutation();
	}

	//
	// Room elements
	//
	public void SetCurrentlySelectedRoomElement(String name)
	{
		// Other methods key on this name, such as ChangeColour; the preview text is only set when
		// the colour panel exists, that is when _allowChangeColour was on.
		_currentlySelectedRoomElement = name;
		if (_colourPanel != null)
		{
			_colourPanel.SetPreviewText(name);
		}
		_roomElementsReader.SetCurrentRoomElement(_roomElementsReader.GetRoomElement(name)); // the oven groups show the current element
	}

	public String GetCurrentlySelectedRoomElement()
	{
		return _currentlySelectedRoomElement;
	}

	public void RoomElementsChange(String name, RoomElementPermutation roomElementPermutation)
	{
		// The material is recorded on the element before processing, so later reads of
		// _currentMaterialEntry, such as ChangeColour's light mask lookup, see the new one.
		_roomElementsReader.GetMyRoomElement(name)._currentMaterialEntry = roomElementPermutation._materialEntry;
		_imagingLoadBar.ProcessRoomElements(_overlaySystem, _roomElementsReader, _paintCanvas, _chromaKeyMaterials.GetColour(name), roomElementPermutation);
	}

	public void SetCurrentlyHoveredRoomElement(ChromaKeyColour chromaKeyColour)
	{
		// A non-null colour clears the whole highlight layer before adding its own, so only one
		// hovered element shows at a time.
		if (chromaKeyColour != null)
		{
			_paintCanvas.ClearHighlightLayer();
			_paintCanvas.AddHighlight(chromaKeyColour, _roomHighlightingListener._originalBufferData, _roomHighlightingListener._originalBufferData);
		}
		else if (_currentlyHoveredRoomElement != null)
		{
			// null takes off just the hovered element's highlight, and leaves the selected doors
			_paintCanvas.RemoveHighlight(_currentlyHoveredRoomElement, _roomHighlightingListener._originalBufferData);
		}
		_currentlyHoveredRoomElement = chromaKeyColour;
	}

	public void TurnOffHighlight()
	{
		_paintCanvas.ClearHighlightLayer();
		_currentlyHoveredDoor = null;
	}

	public void SetStatusString(String status)
	{
		// Stores the text that GetInstructionText hands out, then repaints the canvas.
		_instructionText = status;
		_paintCanvas.repaint();
	}

	public void SetPrimaryDoorRangeByName(String customName)
	{
		SetAsPrimaryDoorRange(_roomElementsReader.GetDoorRange(customName));
	}

	public void SetSecondaryDoorRangeByName(String customName)
	{
		SetAsSecondaryDoorRange(_roomElementsReader.GetDoorRange(customName));
	}

	//
	// Doors, all at once
	//
	public void RangeSetChange(DoorRange doorRange)
	{
		_imagingLoadBar.ProcessDoors(_overlaySystem, _roomElementsReader, _paintCanvas, _chromaKeyMaterials.GetColour("Doors"), doorRange, true, false);
	}

	public void DoorsOnlyRangeChange(DoorRange doorRange, boolean processHighlightLayer)
	{
		_imagingLoadBar.ProcessDoors(_overlaySystem, _roomElementsReader, _paintCanvas, _chromaKeyMaterials.GetColour("Doors"), doorRange, false, processHighlightLayer);
	}

	public void WestonRangeSetChange(DoorRange doorRange)
	{
		_imagingLoadBar.WestonProcessDoors(_overlaySystem, _roomElementsReader, _paintCanvas, _chromaKeyMaterials.GetColour("Doors"), doorRange, true, false);
	}

	public void SetAsPrimaryDoorRange(DoorRange doorRange)
	{
		// Only the primary range also becomes the reader's current door range; the secondary range
		// is kept here alone.
		_primaryDoorRange = doorRange;
		_roomElementsReader._currentDoorRange = doorRange;
	}

	public void SetAsSecondaryDoorRange(DoorRange doorRange)
	{
		_secondaryDoorRange = doorRange;
	}

	public boolean IsPrimary(DoorRange doorRange)
	{
		// Identity comparison: a different DoorRange object with the same contents does not count,
		// and while no primary is set IsPrimary(null) returns true.
		return doorRange == _primaryDoorRange;
	}

	public boolean IsSecondary(DoorRange doorRange)
	{
		return doorRange == _secondaryDoorRange;
	}

	public void SetCurrentDoorsOnlyPermutation(DoorRange doorRange)
	{
		_roomElementsReader.SetCurrentDoorsOnly(doorRange);
	}

	public DoorRange GetCurrentDoorsOnlyPermutation()
	{
		return _roomElementsReader._currentDoorsOnly;
	}

	public void DoorsAreNotCurrentlyAColourMix()
	{
		// Clearing the reader's doors colour undoes what ChangeColour recorded for "Doors".
		_roomElementsReader.SetDoorsColor(null);
	}

	public void ClearAllHighlight()
	{
		// Empties the mapper list only; the highlight layer on the canvas is left as it is.
		_highlightMapper.clear();
	}

	//
	// Doors one by one
	//
	public boolean UsingPrimarySecondarySystem()
	{
		// Read in the constructor to decide whether the "Select individual doors" box is built.
		return _highlightIndividualDoors;
	}

	public boolean GetDoorSelectionMode()
	{
		// False when the box was never built, so callers need no settings check of their own.
		return _doorSelectionBox != null && _doorSelectionBox.isSelected();
	}

	public boolean ChromaKeyColourIsSelected(ChromaKeyColour chromaKeyColour)
	{
		for (int i = 0; i < _individualchromaKeyColours.size(); i++)
		{
			if (_individualchromaKeyColours.get(i).Equals(chromaKeyColour))
			{
				return true;
			}
		}
		return false;
	}

	public void SelectIndividualDoor(ChromaKeyColour chromaKeyColour)
	{
		// Selecting the same colour twice leaves two entries, and DeselectIndividualDoor removes
		// both together.
		_individualchromaKeyColours.add(chromaKeyColour);
		_paintCanvas.AddHighlight(chromaKeyColour, _roomHighlightingListener._originalindividualDoorsBufferData, _roomHighlightingListener._originalindividualDoorsBufferData);
	}

	public void DeselectIndividualDoor(ChromaKeyColour chromaKeyColour)
	{
		// Walks backwards so a removal does not shift entries still to be checked; with A, B, A
		// and A given, index 2 then index 0 go and B remains.
		for (int i = _individualchromaKeyColours.size() - 1; i >= 0; i--)
		{
			if (_individualchromaKeyColours.get(i).Equals(chromaKeyColour))
			{
				_individualchromaKeyColours.remove(i);
			}
		}
		_paintCanvas.RemoveHighlight(chromaKeyColour, _roomHighlightingListener._originalindividualDoorsBufferData);
	}

	public void DeSelectAllDoors()
	{
		_individualchromaKeyColours.clear();
		_paintCanvas.ClearHighlightLayer();
	}

	public void SetCurrentlyHoveredDoor(ChromaKeyColour chromaKeyColour)
	{
		_currentlyHoveredDoor = chromaKeyColour;
		_paintCanvas.AddHighlight(chromaKeyColour, _roomHighlightingListener._originalindividualDoorsBufferData, _roomHighlightingListener._originalindividualDoorsBufferData);
	}

	public void UnHoverDoor()
	{
		if (_currentlyHoveredDoor != null)
		{
			// A door that has been clicked into the selection keeps its highlight when the pointer
			// leaves; only a door that was merely hovered loses it.
			if (!ChromaKeyColourIsSelected(_currentlyHoveredDoor))
			{
				_paintCanvas.RemoveHighlight(_currentlyHoveredDoor, _roomHighlightingListener._originalindividualDoorsBufferData);
			}
			_currentlyHoveredDoor = null;
		}
	}

	public ChromaKeyColour GetChromaIndividualDoor()
	{
		return _currentlyHoveredDoor;
	}

	public void UnhoverHandles()
	{
		ChromaKeyColour handlesColour = _chromaKeyMaterials.GetColour("Handles");
		// Without a "Handles" chroma colour, or before the listener has handle buffer data, there
		// is nothing to remove, so the call is skipped.
		if (handlesColour != null && _roomHighlightingListener._originalHandlesBufferData != null)
		{
			_paintCanvas.RemoveHighlight(handlesColour, _roomHighlightingListener._originalHandlesBufferData);
		}
	}

	public void MapHighlightColour(List<ChromaKeyColour> chromaKeyColours)
	{
		for (int i = 0; i < chromaKeyColours.size(); i++)
		{
			MapHighlightColour(chromaKeyColours.get(i));
		}
	}

	public void MapHighlightColour(ChromaKeyColour chromaKeyColour)
	{
		// Index 1 means no mapper matches yet, so each colour is mapped at most once even if given
		// repeatedly.
		if (ChromaColourHighlightIndex(chromaKeyColour) == 1)
		{
			_highlightMapper.add(new HighlightMapper(chromaKeyColour));
		}
	}

	public void UnMapHighlightColour(List<ChromaKeyColour> chromaKeyColours)
	{
		for (int i = 0; i < chromaKeyColours.size(); i++)
		{
			// Walks backwards for the same reason as DeselectIndividualDoor, removing every mapper
			// that matches each given colour.
			for (int j = _highlightMapper.size() - 1; j >= 0; j--)
			{
				if (_highlightMapper.get(j).MatchChromaColour(chromaKeyColours.get(i)))
				{
					_highlightMapper.remove(j);
				}
			}
		}
	}

	// 2 for a door in the highlight range, else 1
	public int ChromaColourHighlightIndex(ChromaKeyColour chromaKeyColour)
	{
		// Linear scan over the mappers: with mappers for colours A and B, asking for B returns 2
		// and asking for C returns 1.
		for (int i = 0; i < _highlightMapper.size(); i++)
		{
			if (_highlightMapper.get(i).MatchChromaColour(chromaKeyColour))
			{
				return 2;
			}
		}
		return 1;
	}

	public void ApplyPrimaryDoors()
	{
		// Primary doors take the canvas highlight layer back out of the listener's monochrome map;
		// ApplySecondaryDoors merges it in.
		_roomHighlightingListener.GetMonochromaMap().UnMergeTheHighlightLayer(_paintCanvas.GetHighlightLayer());
	}

	public void ApplySecondaryDoors()
	{
		_roomHighlightingListener.GetMonochromaMap().MergeTheHighlightLayer(_paintCanvas.GetHighlightLayer());
	}

	public void UpdatePrimaryRange(int min, int max)
	{
		// The progress bar range is set before the worker starts; OpenDesign passes 0 and 100.
		_progressBar.setMinimum(min);
		_progressBar.setMaximum(max);
		_imagingLoadBar.ProcessWesternHomes(this, _primaryDoorRange, true, false);
	}

	public void UpdateSecondaryRange(int min, int max)
	{
		_progressBar.setMinimum(min);
		_progressBar.setMaximum(max);
		_imagingLoadBar.ProcessWesternHomes(this, _secondaryDoorRange, true, true);
	}

	public void UpdateDoorsOnly()
	{
		_imagingLoadBar.ProcessWesternHomes(this, _primaryDoorRange, true, true);
	}

	//
	// Handles
	//
	public void DoorHandlesMaterialChange(DoorHandleMaterialPermutation doorHandleMaterialPermutation)
	{
		_imagingLoadBar.ProcessHandles(this, doorHandleMaterialPermutation, true);
	}

	//
	// Colour: the selected element's light mask mixed with the colour, kept to the element's area
	//
	public void ChangeColour(Color col)
	{
		// The constant is on the left so a null selection does not throw; it fails every branch
		// and only the repaint runs.
		if ("Doors".equals(_currentlySelectedRoomElement))
		{
			String lightMask = _roomElementsReader._doorsOnlyLightMask;
			// A chosen doors-only range supplies its own rendered light mask; without one, the
			// reader's default doors light mask is used.
			if (_roomElementsReader._currentDoorsOnly != null)
			{
				lightMask = _roomElementsReader._currentDoorsOnly._renderedLightMask._renderedLightMask;
			}
			BufferedImage mixed = _bitmapManager.MixImageWithColour(_bitmapManager.LoadImage(lightMask), col);
			// The tinted mask is cut to the doors' area with the "Doors" chroma colour against the
			// listener's original doors image, then replaces the doors layer, and the colour is
			// recorded with the reader.
			_overlaySystem.SetDoorsImage(_bitmapManager.GenerateChromaImage(_roomHighlightingListener._originalDoorsBufferedImage, mixed, _chromaKeyMaterials.GetColour("Doors")));
			_roomElementsReader.SetDoorsColor(col);
		}
		else if ("Handles".equals(_currentlySelectedRoomElement))
		{
			DoorHandlePermutation handle = _doorHandlesReader.GetDoorHandlePermutation();
			// The current handle shape supplies both the light mask and the chroma map, so a
			// colour change made after a shape change follows the new shape.
			BufferedImage mixed = _bitmapManager.MixImageWithColour(_bitmapManager.LoadImage(handle.GetLightMask()), col);
			_overlaySystem.SetHandlesImage(_bitmapManager.GenerateChromaImage(handle.GetChromaMap(), mixed, _chromaKeyMaterials.GetColour("Handles")));
			_doorHandlesReader.SetHandlesColor(col);
		}
		else if (_currentlySelectedRoomElement != null)
		{
			MyRoomElement roomElement = _roomElementsReader.GetMyRoomElement(_currentlySelectedRoomElement);
			// The light mask comes from the element's current material entry, which
			// RoomElementsChange keeps up to date.
			BufferedImage lightMask = _bitmapManager.LoadImage(roomElement._currentMaterialEntry._lightmaskEntry._renderedLightMask._renderedLightMask);
			BufferedImage mixed = _bitmapManager.GenerateChromaImage(_roomHighlightingListener._originalBufferedImage, _bitmapManager.MixImageWithColour(lightMask, col),
					_chromaKeyMaterials.GetColour(_currentlySelectedRoomElement));
			// Unlike doors and handles, other elements have no layer of their own here; the tinted
			// result is drawn over the shared room elements image.
			Graphics2D roomSurface = _overlaySystem.GetRoomElementsImage().createGraphics();
			roomSurface.drawImage(mixed, 0, 0, null);
			roomSurface.dispose();
			roomElement.SetColor(col);
		}
		_paintCanvas.repaint();
	}

	//
	// The toolbar's controls and the handles tree
	//
	void AddControl(JToolBar toolBar, AbstractButton control)
	{
		// The label doubles as the action command, and this panel listens to every control added
		// this way.
		control.setActionCommand(control.getText());
		control.addActionListener(this);
		toolBar.add(control);
	}

	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		try
		{
			// This can only fire when the box exists, since it is only added to the toolbar then.
			if (command.equals("Select individual doors"))
			{
				if (!_doorSelectionBox.isSelected())
				{
					DeSelectAllDoors(); // unticking the box deselects the doors
				}
			}
			else if (command.equals("Doors"))
			{
				// The cast holds because these two commands come only from the check boxes made in
				// the constructor.
				if (((JCheckBox) e.getSource()).isSelected())
					_overlaySystem.ShowDoors();
				else
					_overlaySystem.HideDoors();
			}
			else if (command.equals("Handles"))
			{
				if (((JCheckBox) e.getSource()).isSelected())
					_overlaySystem.ShowHandles();
				else
					_overlaySystem.HideHandles();
			}
			else if (command.equals("Brightness..."))
			{
				AboutDialog dialog = new AboutDialog(new ColourTweakFactorDialog(_paintCanvas, _paintCanvas._brightness));
				dialog.pack();
				dialog.setVisible(true);
			}
			else if (command.equals("Print..."))
			{
				// The reminder shows before the print dialog, and printing starts only if that
				// dialog is confirmed.
				ShowSelectionReminder();
				PrinterJob printerJob = PrinterJob.getPrinterJob();
				printerJob.setPrintable(_paintCanvas);
				if (printerJob.printDialog())
				{
					printerJob.print();
				}
			}
			else
			{
				// This branch serves Save..., Open..., Export... and Save picture...; only the
				// last two show the selection reminder.
				if (!command.equals("Save...") && !command.equals("Open..."))
				{
					ShowSelectionReminder();
				}
				JFileChooser chooser = new JFileChooser();
				// Open... gets an open dialog, and every other command here gets a save dialog.
				int answer = command.equals("Open...") ? chooser.showOpenDialog(this) : chooser.showSaveDialog(this);
				if (answer != JFileChooser.APPROVE_OPTION)
				{
					// Cancelling returns here, which also skips the repaint at the end.
					return;
				}
				File file = chooser.getSelectedFile();
				if (command.equals("Save..."))
					SaveDesign(file);
				else if (command.equals("Open..."))
					OpenDesign(file);
				else if (command.equals("Export..."))
					ExportCSV(file);
				else
					SavePicture(file);
			}
		}
		catch (Exception ex)
		{
			// Any failure from the dialogs, file writers or printer is printed and shown in a
			// message dialog with the exception's message, and the panel stays in use.
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
		_paintCanvas.repaint();
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		// The cast holds because the tree is built from DefaultMutableTreeNode nodes in the
		// constructor.
		Object choice = ((DefaultMutableTreeNode) e.getPath().getLastPathComponent()).getUserObject();
		// A shape node makes that handle current and redraws it with the reader's current
		// material, a material node is applied as it is, and "Default" applies null; any other
		// node, such as the "Handles" root, is ignored.
		if (choice instanceof DoorHandlePermutation)
		{
			_doorHandlesReader.SetCurrentDoorHandlePermutation((DoorHandlePermutation) choice);
			DoorHandlesMaterialChange(_doorHandlesReader.GetDoorHandleMaterialPermutation());
		}
		else if (choice instanceof DoorHandleMaterialPermutation)
		{
			DoorHandlesMaterialChange((DoorHandleMaterialPermutation) choice);
		}
		else if ("Default".equals(choice))
		{
			DoorHandlesMaterialChange(null);
		}
	}

	// tells the user what has not been chosen yet
	void ShowSelectionReminder()
	{
		ArrayList<String> notChosen = new ArrayList<String>();
		// The reader fills the list with unchosen names and is asked even when the reminder is
		// off; with A and B left, the dialog reads "Not chosen yet: A, B".
		_roomElementsReader.RoomElementSelectionsMade(notChosen);
		if (_selectionReminder && !notChosen.isEmpty())
		{
			JOptionPane.showMessageDialog(this, "Not chosen yet: " + String.join(", ", notChosen));
		}
	}

	//
	// Outputs: the design, the CSV list and the picture
	//
	public void SaveDesign(File file) throws Exception
	{
		// The design is built as a DOM tree in memory and written to the file in one step at the
		// end by a default Transformer.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("MaterialsSetup");
		doc.appendChild(root);
		_roomElementsReader.OutputXML(doc, root);
		_doorHandlesReader.OutputXML(doc, root);
		// The range elements are only written when set; each holds the range's custom name, the
		// key that SetPrimaryDoorRangeByName and SetSecondaryDoorRangeByName look up.
		if (_primaryDoorRange != null)
		{
			Element primary = doc.createElement("DoorPrimary");
			primary.appendChild(doc.createTextNode(_primaryDoorRange._customName));
			root.appendChild(primary);
		}
		if (_secondaryDoorRange != null)
		{
			Element secondary = doc.createElement("DoorHighlight");
			secondary.appendChild(doc.createTextNode(_secondaryDoorRange._customName));
			root.appendChild(secondary);
		}
		// Highlight2Doors is always written, and is empty when nothing is mapped; each mapper
		// becomes a ChromaColour element with Red, Green and Blue children, so 255, 0, 0 gives the
		// texts "255", "0" and "0".
		Element highlightDoors = doc.createElement("Highlight2Doors");
		root.appendChild(highlightDoors);
		for (int i = 0; i < _highlightMapper.size(); i++)
		{
			HighlightMapper mapper = _highlightMapper.get(i);
			Element chromaColour = doc.createElement("ChromaColour");
			int[] rgb = { mapper.GetRed(), mapper.GetGreen(), mapper.GetBlue() };
			String[] names = { "Red", "Green", "Blue" };
			for (int c = 0; c < 3; c++)
			{
				Element component = doc.createElement(names[c]);
				component.appendChild(doc.createTextNode(Integer.toString(rgb[c])));
				chromaColour.appendChild(component);
			}
			highlightDoors.appendChild(chromaColour);
		}
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
	}

	public void OpenDesign(File file) throws Exception
	{
		// State that a design may leave out is cleared first, so ranges and highlight mappings
		// from the previous design do not carry over.
		SetAsPrimaryDoorRange(null);
		SetAsSecondaryDoorRange(null);
		_highlightMapper.clear();
		SAXParserFactory.newInstance().newSAXParser().parse(file, new MaterialSetupReader(this));

		// redraw the room as read, one element after another on the background
		_overlaySystem.SetBackgroundImage(_bitmapManager.LoadImage(_roomElementsReader._originalMap));
		_overlaySystem.SetOvenImage(null);
		for (int i = 0; i < _roomElementsReader._roomElements.size(); i++)
		{
			MyRoomElement roomElement = _roomElementsReader._roomElements.get(i);
			// Stored colours are dropped, so the opened design shows its materials without earlier
			// tints.
			roomElement.SetColor(null);
			// Elements still on their background material are already shown by the background
			// image and are skipped; the test compares object identity.
			if (roomElement._currentMaterialEntry != roomElement.GetBackgroundMaterialEntry())
			{
				_roomElementsReader.UpdateFinalDrawingImage(_overlaySystem, new RoomElementPermutation(roomElement._currentMaterialEntry),
						_chromaKeyMaterials.GetColour(roomElement._eName), _paintCanvas, _width, _height);
			}
		}
		// Resets the progress bar to 0 to 100, reprocesses the doors for the primary range just
		// read, and then reprocesses the handles.
		UpdatePrimaryRange(0, 100);
		_imagingLoadBar.ProcessHandles(this, null, true);
	}

	public void ExportCSV(File file) throws Exception
	{
		// The output is "Handles, " followed by the reader's column headers, then the handle
		// values followed by the room element values, and a single final newline.
		PrintWriter printWriter = new PrintWriter(file, "UTF-8");
		printWriter.print("Handles, ");
		_roomElementsReader.OutputColumnHeaders(printWriter);
		_doorHandlesReader.OutputCSV(printWriter);
		_roomElementsReader.OutputCSV(printWriter);
		printWriter.print("\n");
		printWriter.close();
	}

	public void SavePicture(File file) throws Exception
	{
		// The image is exactly _width by _height with an alpha channel; if either is 0, the
		// BufferedImage constructor throws, and actionPerformed reports it.
		BufferedImage picture = new BufferedImage(_width, _height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D pictureSurface = picture.createGraphics();
		_paintCanvas.GenerateRoomImage(pictureSurface);
		pictureSurface.dispose();
		// Written as PNG whatever extension the chosen file name has.
		ImageIO.write(picture, "png", file);
	}
}
