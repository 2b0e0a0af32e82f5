package org.me.MyXmlFiles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.xml.parsers.SAXParserFactory;

import org.me.OverlaySystem.BitmapManager;
import org.me.OverlaySystem.HighlightMapper;
import org.me.OverlaySystem.ImagingLoadBar;
import org.me.OverlaySystem.OverlaySystem;
import org.me.OverlaySystem.PaintCanvas;
import org.me.OverlaySystem.RoomHighlightingListener;
import org.me.OverlaySystem.ShowImageSlideTask;

// the program's window: the room, the toolbar and the thumbnail bar, and what joins them
public class ControlPanel extends JPanel
{
	public JPanel _panel = null; // thumbnail bar
	RoomElementsReader _roomElementsReader = null;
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
	public List<ChromaKeyColour> _individualchromaKeyColours = new ArrayList<ChromaKeyColour>(); // doors selected one by one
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

	String _currentlySelectedRoomElement = null;
	ChromaKeyColour _currentlyHoveredDoor = null;

	public static void main(String[] args)
	{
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
		_imagingLoadBar = new ImagingLoadBar(this, _progressBar);
		_bitmapManager = new BitmapManager(_imagingLoadBar);

		// the settings decide which controls exist; without the file every switch stays off
		URL settings = _bitmapManager.GetUrl("Settings.xml");
		if (settings != null)
		{
			try
			{
				SAXParserFactory.newInstance().newSAXParser().parse(settings.openStream(), new ParseSettings(this));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		_roomElementsReader = new RoomElementsReader(this, _bitmapManager, _imagingLoadBar);
		_chromaKeyMaterials = new ChromaKeyMaterials();
		_chromaKeyMaterials.ParseChromaKeys(_bitmapManager.GetUrl(_roomElementsReader._chromaKeyColours));

		_overlaySystem = new OverlaySystem(_chromaKeyMaterials);
		_paintCanvas = new PaintCanvas(_bitmapManager, _overlaySystem, _imagingLoadBar);
		_overlaySystem.SetPaintCanvas(_paintCanvas);
		_bitmapManager.SetPaintCanvas(_paintCanvas);
		_doorHandlesReader = new DoorHandlesReader(_overlaySystem, _bitmapManager, _chromaKeyMaterials);

		// thumbnail bar along the bottom, toolbar along the top
		_panel = new JPanel();
		JScrollPane thumbnailScroller = new JScrollPane(_panel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		thumbnailScroller.setPreferredSize(new Dimension(0, 110));
		add(thumbnailScroller, BorderLayout.SOUTH);

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(_progressBar);
		if (UsingPrimarySecondarySystem())
		{
			_doorSelectionBox = new JCheckBox("Select individual doors");
			_doorSelectionBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (!_doorSelectionBox.isSelected())
					{
						DeSelectAllDoors();
						_paintCanvas.repaint();
					}
				}
			});
			toolBar.add(_doorSelectionBox);
		}
		add(toolBar, BorderLayout.NORTH);
		_slideTask = new ShowImageSlideTask(this, toolBar);

		_roomHighlightingListener = new RoomHighlightingListener(this, _roomElementsReader, _chromaKeyMaterials, _bitmapManager,
				_roomElementsReader._chromaMap, _roomElementsReader._doorsOnlyChroma, _slideTask, _progressBar);
		_paintCanvas.addMouseListener(_roomHighlightingListener);
		_paintCanvas.addMouseMotionListener(_roomHighlightingListener);
		_paintCanvas.SetHighlightLayer(_roomHighlightingListener._highlightImage);
		_overlaySystem.SetBackgroundImage(_bitmapManager.LoadImage(_roomElementsReader._originalMap));
		_paintCanvas.setPreferredSize(new Dimension(_width, _height));
		add(_paintCanvas, BorderLayout.CENTER);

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
		_currentlySelectedRoomElement = name;
		_roomElementsReader.SetCurrentRoomElement(_roomElementsReader.GetRoomElement(name)); // the oven groups show the current element
	}

	public String GetCurrentlySelectedRoomElement()
	{
		return _currentlySelectedRoomElement;
	}

	public void RoomElementsChange(String name, RoomElementPermutation roomElementPermutation)
	{
		_roomElementsReader.GetMyRoomElement(name)._currentMaterialEntry = roomElementPermutation._materialEntry;
		_imagingLoadBar.ProcessRoomElements(_overlaySystem, _roomElementsReader, _paintCanvas, _chromaKeyMaterials.GetColour(name), roomElementPermutation);
	}

	public void SetCurrentlyHoveredRoomElement(ChromaKeyColour chromaKeyColour)
	{
		if (chromaKeyColour != null)
		{
			_paintCanvas.ClearHighlightLayer();
			_paintCanvas.AddHighlight(chromaKeyColour, _roomHighlightingListener._originalBufferData, _roomHighlightingListener._originalBufferData);
		}
	}

	public void TurnOffHighlight()
	{
		_paintCanvas.ClearHighlightLayer();
		_currentlyHoveredDoor = null;
	}

	public void SetStatusString(String status)
	{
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
		_primaryDoorRange = doorRange;
		_roomElementsReader._currentDoorRange = doorRange;
	}

	public void SetAsSecondaryDoorRange(DoorRange doorRange)
	{
		_secondaryDoorRange = doorRange;
	}

	public boolean IsPrimary(DoorRange doorRange)
	{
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
		_roomElementsReader.SetDoorsColor(null);
	}

	public void ClearAllHighlight()
	{
		_highlightMapper.clear();
	}

	//
	// Doors one by one
	//
	public boolean UsingPrimarySecondarySystem()
	{
		return _highlightIndividualDoors;
	}

	public boolean GetDoorSelectionMode()
	{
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
		_individualchromaKeyColours.add(chromaKeyColour);
		_paintCanvas.AddHighlight(chromaKeyColour, _roomHighlightingListener._originalindividualDoorsBufferData, _roomHighlightingListener._originalindividualDoorsBufferData);
	}

	public void DeselectIndividualDoor(ChromaKeyColour chromaKeyColour)
	{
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
		if (ChromaColourHighlightIndex(chromaKeyColour) == 1)
		{
			_highlightMapper.add(new HighlightMapper(chromaKeyColour));
		}
	}

	public void UnMapHighlightColour(List<ChromaKeyColour> chromaKeyColours)
	{
		for (int i = 0; i < chromaKeyColours.size(); i++)
		{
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
		_roomHighlightingListener.GetMonochromaMap().UnMergeTheHighlightLayer(_paintCanvas.GetHighlightLayer());
	}

	public void ApplySecondaryDoors()
	{
		_roomHighlightingListener.GetMonochromaMap().MergeTheHighlightLayer(_paintCanvas.GetHighlightLayer());
	}

	public void UpdatePrimaryRange(int min, int max)
	{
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
		if ("Doors".equals(_currentlySelectedRoomElement))
		{
			String lightMask = _roomElementsReader._doorsOnlyLightMask;
			if (_roomElementsReader._currentDoorsOnly != null)
			{
				lightMask = _roomElementsReader._currentDoorsOnly._renderedLightMask._renderedLightMask;
			}
			BufferedImage mixed = _bitmapManager.MixImageWithColour(_bitmapManager.LoadImage(lightMask), col);
			_overlaySystem.SetDoorsImage(_bitmapManager.GenerateChromaImage(_roomHighlightingListener._originalDoorsBufferedImage, mixed, _chromaKeyMaterials.GetColour("Doors")));
			_roomElementsReader.SetDoorsColor(col);
		}
		else if ("Handles".equals(_currentlySelectedRoomElement))
		{
			DoorHandlePermutation handle = _doorHandlesReader.GetDoorHandlePermutation();
			BufferedImage mixed = _bitmapManager.MixImageWithColour(_bitmapManager.LoadImage(handle.GetLightMask()), col);
			_overlaySystem.SetHandlesImage(_bitmapManager.GenerateChromaImage(handle.GetChromaMap(), mixed, _chromaKeyMaterials.GetColour("Handles")));
			_doorHandlesReader.SetHandlesColor(col);
		}
		else if (_currentlySelectedRoomElement != null)
		{
			MyRoomElement roomElement = _roomElementsReader.GetMyRoomElement(_currentlySelectedRoomElement);
			BufferedImage lightMask = _bitmapManager.LoadImage(roomElement._currentMaterialEntry._lightmaskEntry._renderedLightMask._renderedLightMask);
			BufferedImage mixed = _bitmapManager.GenerateChromaImage(_roomHighlightingListener._originalBufferedImage, _bitmapManager.MixImageWithColour(lightMask, col),
					_chromaKeyMaterials.GetColour(_currentlySelectedRoomElement));
			Graphics2D roomSurface = _overlaySystem.GetRoomElementsImage().createGraphics();
			roomSurface.drawImage(mixed, 0, 0, null);
			roomSurface.dispose();
			roomElement.SetColor(col);
		}
		_paintCanvas.repaint();
	}
}
