/*
 * Loads a room description of chroma-key materials from an XML resource with SAX, collects room
 * elements with their material, constant and light-mask entries, rendered image records, door
 * ranges and oven groups, then resolves their integer indices into object references in
 * LinkNewData. After loading, it holds each element's current material choice and composites
 * chosen permutation images onto the overlay system's room image, masking each image to its
 * element's chroma-key colour. Entries passed to AddConstantEntry, AddLightMaskEntry and
 * AddMaterialEntry attach to the element most recently passed to AddMyRoomElement, so that call
 * must come first for each element. Selections can be written out as CSV rows or as DOM elements.
 */
package org.me.MyXmlFiles;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.me.OverlaySystem.BitmapManager;
import org.me.OverlaySystem.ImagingLoadBar;
import org.me.OverlaySystem.OverlaySystem;
import org.me.OverlaySystem.PaintCanvas;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class RoomElementsReader extends JComponent{

	public ArrayList<MyRoomElement> _roomElements = new ArrayList<MyRoomElement>(); //room elements read from the room file, listing their permutations
	/**
	 * These three lists stay null until the first matching Add call, and while a list is null its
	 * lookup method returns null.
	 */
	ArrayList<RenderedConstant> _roomRenderedConstants = null;
	ArrayList<RenderedLightMask> _roomRenderedLightMasks = null;
	ArrayList<RenderedChroma> _roomRenderedChroma = null;
	/**
	 * Null until AddDoorRange runs; GetDoorRange(String) checks for null, while GetDoorRange(int)
	 * expects the list to exist.
	 */
	public ArrayList<DoorRange> _doorRanges = null;
	ArrayList<TransparencyValue> _transparencyValues = null;//transparency values
	/**
	 * AddConstantEntry and AddLightMaskEntry write through this reference, so it must already be
	 * set by AddMyRoomElement.
	 */
	public MyRoomElement _currentMyRoomElement = null;//current room element that we are reading in from the xml and processing
	public String _originalMap = null;//originalmap
	public String _lightingMask = null;//lightingmask
	public String _chromaMap = null;//chromaMap which determines the area/extent of the mask when incorporating light masks
	public String _doorsOnlyChroma = null; //doors only chroma map
	public String _doorsOnly = null; //doors only original map
	public String _doorsOnlyLightMask = null; //doors only mask
	public String _chromaKeyColours = null; //colours corresponding to the room elements in the chromakey image
	public MaterialEntry _currentMaterialEntry = null;//current MaterialEntry which we are processing - for identifying an individual permutation
	public DoorRange _currentDoorRange = null; //current door range
	
	public DoorRange _currentDoorsOnly = null; //The doors "range" availabble specifically to recolour doors only
	
	public MaterialEntry _currentCarcass = null; //identify selected carcass permutation
	
	 //oven groups
	 public List<OvenGroup> _ovenGroupList = new ArrayList<OvenGroup>();
	
	 
	//
	//Some other variables requireding some mixture of access
	//
	 BitmapManager _bitmapManager; //important object for managing the bitmaps
	 /**
	  * Each entry is created by AddRoomElement alongside its MyRoomElement, so the two lists grow
	  * in step.
	  */
	 List<RoomElement> _roomElementList; //room elements intended for looking up the rendered image files via the BitmapManager
	/**
	 * AddMaterialEntry adds a permutation to whichever wrapper this holds, set by AddMyRoomElement
	 * or SetCurrentRoomElement.
	 */
	RoomElement _currentRoomElement; //current room element that we are processing...intended for merging with the rendered images via the BitmapManager
	
	//
	// Single Map Building Control stuff
	//
	 List<String> _singlePermutations; //registered individual permutation maps

	 /**
	  * Replaced through SetCurrentLayer, which flushes the old image first;
	  * UpdateFinalDrawingImage draws it over the room image when called without a permutation.
	  */
	 BufferedImage _currentLayer;//current layer
	 ImagingLoadBar _progressBar; //progress bar
	 ControlPanel _controlPanel = null; // provides access to stored objects
	 /**
	  * Appended as an RGB suffix to the door range column in OutputCSV when not null.
	  */
	 Color _doorsColor = null;
	 
	 BufferedImage _Logo = null;
	
	 
	 public RoomElementsReader(ControlPanel controlPanel, BitmapManager bitmapManager, ImagingLoadBar progress) {
		 
		 _progressBar = progress;
		 
		 _singlePermutations = new ArrayList<String>();//need to initialise this too

		 _roomElementList = new ArrayList<RoomElement>();//see above
		 
		 	_bitmapManager = bitmapManager;
		 	_controlPanel = controlPanel;
		 	
		 	_currentLayer = null;
		 	
		 	// External general and parameter entities are switched off on this factory before the
		 	// parser is created, so entity declarations in the file are not fetched.
		 	SAXParserFactory factory = SAXParserFactory.newInstance();

			

		try
		{
			/** 
			 * Look up the Renderings/ChromaKeyMaterials.xml file, which contains information linked to the Permutations predefined rendered chromakey image
			 **/
			DefaultHandler handler =  new ChromaKeyMaterialsEcho(this);	
			// When the bitmap manager cannot resolve the resource, the constructor returns here
			// and LinkNewData is skipped, so every entry keeps its unresolved references.
			URL newURL = _bitmapManager.GetUrl("Renderings/ChromaKeyMaterials.xml");
		    
		    if(newURL == null) return;
			
			    
			    URLConnection connection =  newURL.openConnection();
			   
				
			
				connection.setRequestProperty("Authorization", "Basic");
		   		
				
					// An IOException is shown to the user in a dialog; any other Throwable,
					// including parser errors, reaches the outer catch and is only printed.
					try {
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						SAXParser saxParser = factory.newSAXParser();
						  
						InputStream inpStream = connection.getInputStream();
					          
						Reader reader = new InputStreamReader( inpStream, "UTF-8" );

						InputSource inputSource = new InputSource( reader );

						try
						{
							saxParser.parse( inputSource,  handler );//nb this can fail if the ChromaKeyMaterials.xml file is missing or damaged
						}
						finally
						{
							// The reader is closed even when parsing throws, so the connection's
							// stream is not left open.
							reader.close();
						}
						saxParser = null;
					} catch (IOException ex) {
						JOptionPane.showMessageDialog( this , ex.getMessage() );
					}
					connection = null;
				   
					handler = null;
		}
		    catch (Throwable t) {
		    	t.printStackTrace();
		    }
		
		
		    // Runs after a failed parse as well, linking whatever was added before the failure.
		    LinkNewData();
	 }
	 
	 /**
	  * Searches only elements named "Oven" and returns the first material entry whose BaseUnitCode
	  * matches UnitID, or failing that whose BaseUnitID matches; an empty BaseUnitCode is skipped
	  * so that BaseUnitID is tried. Returns null when nothing matches.
	  */
	 MaterialEntry GetOvenMaterial(String UnitID)
	 {
		 
			int numOfRoomElements = _roomElements.size();
			
			for(int i= 0; i < numOfRoomElements; i++)
			{
				MyRoomElement roomElement = _roomElements.get(i); //don't forget to do a +1 if you want the roomelement index number to match the eventual xml file roomelement indexed number
				
				if(roomElement._eName.equals("Oven") )
				{
					//Need to check materialentries for the corresponding ovenunitid
					for(int j = 0;j < roomElement._materialEntries.size(); j++)
					{
						MaterialEntry matEntry = roomElement._materialEntries.get(j);
						
						// BaseUnitCode is dereferenced without a null check, so every oven
						// material entry needs a non-null code.
						if(!matEntry.BaseUnitCode.isEmpty() && matEntry.BaseUnitCode.equals(UnitID))
						{
							return matEntry;
						}
						else
						if(matEntry.BaseUnitID != null && matEntry.BaseUnitID.equals(UnitID))
						{
							return matEntry;
						}
					}//for j
					
					
				}//roomelement is oven
				
			}//for i
			
			return null;
	 }
	 
	 
	
	  /**
	   * Turns the integer indices read from the file into object references: light-mask entries,
	   * then material entries, then door ranges, then oven groups. Each lookup is by the record's
	   * own _index field, not by list position, and a lookup that finds nothing stores null.
	   */
	  void LinkNewData() 
		 {
			
				int numOfRoomElements = _roomElements.size();
				
				for(int i= 0; i < numOfRoomElements; i++)
				{
					MyRoomElement roomElement = _roomElements.get(i); //don't forget to do a +1 if you want the roomelement index number to match the eventual xml file roomelement indexed number
					
					int numOfLightMasks = roomElement._lightmaskEntries.size();
					
					for(int lightmask= 0; lightmask < numOfLightMasks; lightmask++)
					{
						LightMaskEntry lightmaskEntry = roomElement._lightmaskEntries.get(lightmask);
						
						
						lightmaskEntry._renderedLightMask = GetRenderedLightMask(lightmaskEntry._lightMaskRenderedIndex);
						
					}//for lightmaskentries
					
					int numOfMaterials = roomElement._materialEntries.size();
					
					for(int material= 0; material < numOfMaterials; material++)
					{
						MaterialEntry materialEntry = roomElement._materialEntries.get(material);
						// The constant entry returned here is written to on the following lines,
						// so each material's _ConstantEntryID must resolve to a constant entry of
						// the same room element.
						materialEntry._constantEntry = roomElement.GetConstantEntry(materialEntry._ConstantEntryID);
					
						
						materialEntry._lightmaskEntry = roomElement.GetLightMaskEntry(materialEntry._LightMaskEntryID);
						materialEntry._constantEntry._renderedConstant = this.GetRenderedConstant(materialEntry._constantEntry._ConstantRenderedIndex);
						
						materialEntry._rangeGenerated = materialEntry._constantEntry._rangeGenerated;//appears to be used to determine whether a colour is authorable or not
						
						materialEntry._constantEntry._renderedChroma = this.GetRenderedChroma(materialEntry._constantEntry._ConstantChromaIndex);
						
						// A door range index of -1 means the material has no door range; only
						// other values are looked up, which also keeps GetDoorRange(int) from
						// running when no door ranges were added.
						if(materialEntry._DoorRangeIndex != -1)
						{
							materialEntry._doorRange = GetDoorRange(materialEntry._DoorRangeIndex); 
						}
					}
					
					
					
					roomElement._currentMaterialEntry = roomElement.GetBackgroundMaterialEntry(); //start each room element on its background material
					
				}//for i
				
				if(_doorRanges != null)
				{
					int numOfDoorRanges = _doorRanges.size();
					
					for(int i = 0; i < numOfDoorRanges; i++)
					{
						DoorRange doorRange = _doorRanges.get(i);
						
						doorRange._renderedConstant = GetRenderedConstant(doorRange._renderedConstantIndex);
						doorRange._renderedLightMask = GetRenderedLightMask(doorRange._renderedLightMaskIndex);
						doorRange._renderedChroma = GetRenderedChroma(doorRange._renderedChromaIndex);
						
						// A carcass index of -1 means no carcass link; otherwise the element named
						// "Carcass" supplies the material entry at that index.
						if(doorRange._carcassIndex != -1 && GetMyRoomElement("Carcass") != null) {
							 doorRange._carcass = GetMyRoomElement("Carcass");
							 doorRange._carcassmaterialEntry = 	doorRange._carcass.GetMaterialEntry(doorRange._carcassIndex);
							
						}
						
						
					}
					
				}
			 
				// Oven groups are linked last, once room elements and door ranges hold their
				// resolved references.
				if(_ovenGroupList != null)
				{
					int numOfOvenGroups = _ovenGroupList.size();
					
					for(int i = 0; i < numOfOvenGroups; i++)
					{
						_ovenGroupList.get(i).Link(this);
					}
				}
		 }
	  
	  /**
	   * Returns the first background-generated material of the first element with this name that
	   * has one; elements with the same name but no such material are skipped. Returns null if
	   * none is found.
	   */
	  public MaterialEntry GetBackgroundMaterial(String name) {
		  
			int numOfRoomElements = _roomElements.size();
			
			
			for(int i= 0; i < numOfRoomElements; i++)
			{
				MyRoomElement roomElement = _roomElements.get(i); //don't forget to do a +1 if you want the roomelement index number to match the eventual xml file roomelement indexed number
				
				if(roomElement._eName.compareTo(name) == 0) {
			
				int numOfMaterials = roomElement._materialEntries.size();
				
				for(int material= 0; material < numOfMaterials; material++)
				{
					MaterialEntry materialEntry = roomElement._materialEntries.get(material);
					
					if(materialEntry._bgGenerated) return materialEntry;
				}//for materials
				}//if name
			}//for roomelements
			
			return null;
	  }
	 
			/**
			 * The result takes the size of the second image, and the second is drawn over the
			 * first. For example, merging an 800x600 first image with a 400x300 second gives a
			 * 400x300 image in which only the top-left 400x300 of the first shows where the second
			 * is transparent.
			 */
			BufferedImage MergeImages(BufferedImage bufferedImage1, BufferedImage bufferedImage2, PaintCanvas paint)
			{
				int	width = bufferedImage2.getWidth();
				int	height = bufferedImage2.getHeight();
				
				BufferedImage mergedImg = new BufferedImage(width, height,
			            BufferedImage.TYPE_INT_ARGB);
				Graphics2D mergedSurface = mergedImg.createGraphics();
				mergedSurface.drawImage(bufferedImage1, 0, 0, paint); 
				mergedSurface.drawImage(bufferedImage2, 0, 0, paint); 
				
				mergedSurface.dispose();
				
				return mergedImg;
			}
		 
			
			/**
			 * Draws one permutation of a room element onto the overlay system's room image, or for
			 * ovens replaces the oven image. Only pixels whose colour in the chroma-key data
			 * equals chromaColour are kept. Any Throwable is printed and leaves the images as they
			 * were at that point.
			 */
			public void UpdateFinalDrawingImage(OverlaySystem overlaySystem, RoomElementPermutation roomElementPermutation, ChromaKeyColour chromaColour, PaintCanvas paint, int width, int height)
			{
				try{
					
				
				
				// With no permutation, the current layer, if any, is merged over the existing room
				// image instead of rebuilding it.
				if(roomElementPermutation == null)
				{
					if(_currentLayer != null)
					{
					BufferedImage finalImage = MergeImages(overlaySystem.GetRoomElementsImage(), _currentLayer, paint); //instead of regenerating whole background image, we just add the existing new layer to the image
					
					overlaySystem.SetRoomElementImage(finalImage);
					}
					return; //no permutation has caused the update, but perhaps this was the required result of unchecking roomelement
				}
				
				 
				
				if(roomElementPermutation._materialEntry._constantEntry._renderedConstant._renderedConstant == null)
				{
					// This stores _originalMap permanently in the shared rendered constant, so
					// later calls for the same material load the original map without reaching
					// this step.
					roomElementPermutation._materialEntry._constantEntry._renderedConstant._renderedConstant = _originalMap; //Background pieces do not have original map entries, so we add one
				}
				
				BufferedImage alpharizeImg = null;
				
				BufferedImage mixed  = _bitmapManager.LoadImage(roomElementPermutation._materialEntry._constantEntry._renderedConstant._renderedConstant);
							
				
				// For ovens alpharizeImg stays null, which later selects SetOvenImage instead of
				// drawing onto the room image.
				if(!chromaColour.GetRoomElementName().equals("Oven") ) //don't need graphics2D surface if doing the actual oven room element when doing the constant transparency
					alpharizeImg = overlaySystem.GetRoomElementsImage(); //background image to draw onto
				
				int[] data = null;
				
				// Ovens use their own rendered chroma image as key data, and that image and its
				// pixel data are also stored on the highlighting listener. Other elements use the
				// listener's existing _originalBufferData.
				if(chromaColour.GetRoomElementName().equals("Oven"))
				{
					BufferedImage mixed2  = _bitmapManager.LoadImage(roomElementPermutation._materialEntry._constantEntry._renderedChroma._renderedChroma);
					_controlPanel.GetRoomHighlightingListener()._originalchromaovenBufferData = _controlPanel.GetBitmapManager().GetBufferData(mixed2);
					
					_controlPanel.GetRoomHighlightingListener()._originalChromaOvenBufferedImage = mixed2;
					
					data = _bitmapManager.GetBufferData(mixed2);
				}
				else
				{
					 data = _controlPanel.GetRoomHighlightingListener()._originalBufferData;
				}
				
				int[] permdata = _controlPanel.GetBitmapManager().GetBufferData(mixed);
				int Red = chromaColour.Red();
				int Green = chromaColour.Green();
				int Blue  = chromaColour.Blue();
						
				// The loop runs over the permutation image's pixel count, so the key data must
				// hold at least that many entries.
				int total = mixed.getWidth() * mixed.getHeight();
						
				int i = 0;
				for (i = 0; i < total; i++) 
				{
									
					long rgb = data[i];
					// Alpha is ignored and each of red, green and blue is compared separately.
					// With key colour (255, 0, 0), a key pixel of 0xFFFF0000 keeps the permutation
					// pixel, while 0xFF00FF00 sets it to 0, which is fully transparent black in
					// ARGB.
					if((rgb &  0x00ff0000 ) >> 16 == Red  && (rgb &  0x0000ff00 ) >> 8 == Green && (rgb &  0x000000ff )  == Blue)
					{
						int poo = 1;
					}
					else
					{
						permdata[i] = 0x0;  //clear pixels outside the chroma key colour
					}
				} //redo the alphachannel from the chroma key data
				
				if(alpharizeImg != null)
				{
					Graphics2D finalDrawingSurface = alpharizeImg.createGraphics();
					finalDrawingSurface.setRenderingHint(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_ON);
					finalDrawingSurface.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
					// Drawn with a null observer onto the room image itself, so the overlay
					// system's image is changed in place.
					finalDrawingSurface.drawImage(mixed, 0, 0, null); 
					finalDrawingSurface.dispose();
					finalDrawingSurface = null;
				}
				else
				{ //update the oven
					overlaySystem.SetOvenImage(mixed);
				}
				
				// The loaded image is flushed after use whichever branch ran.
				mixed.flush();
				mixed = null;
				
				}
				catch(Throwable ex)
				{
					ex.printStackTrace();
				}
				
				
			}
			
			public void SetCurrentLayer(BufferedImage bufferedImage) {
				
				if(_currentLayer != null)
				{
					_currentLayer.flush();
				}
				_currentLayer = bufferedImage;
			}
	 
	 /**
	  * Sets each element's current material to its first background-generated material; elements
	  * without one keep their current selection.
	  */
	 public void SetupBackground()
	 {
			
			if(_roomElements != null)
			{
			int numOfRoomElements = _roomElements.size();
			
			for(int RoomElement = 0; RoomElement < numOfRoomElements ; RoomElement++)
			{
				MyRoomElement myRoomElement = _roomElements.get(RoomElement);
				
				int numOfMaterials = myRoomElement._materialEntries.size();
				
				for(int Material = 0; Material < numOfMaterials ; Material++)
				{
					MaterialEntry materialEntry = myRoomElement._materialEntries.get(Material);
					
					if(materialEntry._bgGenerated)  {
						myRoomElement._currentMaterialEntry = materialEntry;
						break;
					}
				}
			}
			}
	 }
	 
	 public void SetCurrentDoorRange(String customname)
	 {
		
	 }
	 
	 
	 /**
	  * Selects, in each element, the first material whose door range is this same object;
	  * comparison is by reference, and elements with no such material keep their current
	  * selection.
	  */
	 public void UpdateDoorRangeRoomElements(DoorRange doorRange)
	 {
		if(_roomElements != null)
		{
			for(int i = 0; i < _roomElements.size(); i++)
			{
				MyRoomElement myRoomElement = _roomElements.get(i);
				
				for(int j = 0; j < myRoomElement._materialEntries.size(); j++)
				{
					MaterialEntry matEntry = myRoomElement._materialEntries.get(j);
					
					if(matEntry._doorRange != null && matEntry._doorRange == doorRange)
					{
						myRoomElement._currentMaterialEntry = matEntry;
						break;
					}
				}
			}
		}
	 }
	 
	 /**
	  * Returns the first door range whose custom name equals customName, or null when there are
	  * none or none match.
	  */
	 DoorRange GetDoorRange(String customName)
	 {
		 if(_doorRanges != null)
			{
				int numOfDoorRanges = _doorRanges.size();
								
				for(int i = 0; i < numOfDoorRanges; i++)
				{
					DoorRange doorRange = _doorRanges.get(i);

					if(doorRange._customName.equals(customName) )
					{
						return doorRange;
		
					}
				}//for
			}//if
			
			return null;
	 }
	 
	 public void SetChromaMap(String chroma)
	 {
		 _chromaMap = chroma;
	 }

	 /**
	  * Appends to the caller's list without clearing it: the names of elements that have more than
	  * one material and are currently on their background material, then "Primary Door Range" when
	  * the control panel has none selected.
	  */
	 public void RoomElementSelectionsMade(ArrayList<String> roomElements)
	 {
	 
		 for(int i = 0; i < _roomElements.size();i++)
		 {
			 MyRoomElement roomElement = _roomElements.get(i);
			 if(roomElement._materialEntries.size() > 1 && roomElement._currentMaterialEntry == roomElement.GetBackgroundMaterialEntry() ) // don't see anyway of having user authored colours unless there is more then one material available to recolour in the first place
			 {
				 roomElements.add(roomElement._eName); //but we only allow it where the user has selected the BackGround Material for the Room Element
			 }
		 }
		 
		 if(_controlPanel._primaryDoorRange == null)
		 {
		  roomElements.add("Primary Door Range"); //no primary door range has been selected yet
		 }
	 }
	 
	 public void SetCurrentDoorsOnly(DoorRange doorRange)
	 {
		 _currentDoorsOnly = doorRange; //door range used for recolouring doors only
	 }
	 
	 public void SetDoorsOnly(String doorsonly)
	 {
		 _doorsOnly = doorsonly;
	 }
	 
	 public void SetDoorsOnlyLightMask(String doorsonlyLightMask)
	 {
		 _doorsOnlyLightMask = doorsonlyLightMask;
	 }
	 
	 public void SetLightMaskMap(String lightMask)
	 {
		 _lightingMask = lightMask;
	 }
	 
	 public void SetOriginalMap(String originalMap)
	 {
		  _originalMap = originalMap;
	 }
	 
	 
	 public void SetDoorsOnlyChroma(String doorsonlychroma) {
		 _doorsOnlyChroma = doorsonlychroma;
	 }
	 
	 public void SetChromaKeyColours(String chromaKeyColours) {
		 _chromaKeyColours = chromaKeyColours;
	 }
	 
	 
	 public void SetDoorsColor(Color doorsColor)
	 {
		 _doorsColor = doorsColor;
	 }
	 
	 public Color GetDoorsColor()
	 {
	 return _doorsColor;	 
	 }
	 
	 /**
	  * The group is only added here; its Link call happens in LinkNewData for groups present in
	  * the list when that runs.
	  */
	 public void AddOvenGroup(String groupName, String OvenIDs) {
		 OvenGroup ovenGroup = new OvenGroup(this._controlPanel, groupName, OvenIDs);
		 
		 _ovenGroupList.add(ovenGroup);
	 }
		 
		 /**
		  * Linear search by the _index field, returning the first match, so with duplicate indices
		  * later records are never returned.
		  */
		 RenderedConstant GetRenderedConstant(int index)
		 {
			 if(_roomRenderedConstants == null)
			 {
				 return null;
			 }
			 
			int numOfRenderedConstants = _roomRenderedConstants.size();
			
			for(int i = 0; i < numOfRenderedConstants; i++)
			{
				RenderedConstant renderedConstant = _roomRenderedConstants.get(i);
				
				if(renderedConstant._index == index)
				{
					return renderedConstant;
	
				}
			}
			
			return null;
		 }
		 
		
		 /**
		  * Same index search as GetRenderedConstant, over the light-mask records.
		  */
		 RenderedLightMask GetRenderedLightMask(int index)
		 {
			 
			 if(_roomRenderedLightMasks == null)
			 {
				 return null;
			 }
			 
			int numOfRenderedLightmasks = _roomRenderedLightMasks.size();
			
			for(int i = 0; i < numOfRenderedLightmasks; i++)
			{
				RenderedLightMask renderedLightMask = _roomRenderedLightMasks.get(i);
				
				if(renderedLightMask._index == index)
				{
					return renderedLightMask;
	
					
				}
			}
			
			return null;
			 
		 }
		 
		
		 
		 /**
		  * Same index search as GetRenderedConstant, over the chroma records.
		  */
		 RenderedChroma GetRenderedChroma(int index)
		 {
			 
			 if(_roomRenderedChroma == null)
			 {
				 return null;
			 }
			 
			int numOfRenderedChroma = _roomRenderedChroma.size();
			
			for(int i = 0; i < numOfRenderedChroma; i++)
			{
				RenderedChroma renderedChroma = _roomRenderedChroma.get(i);
				
				if(renderedChroma._index == index)
				{
					return renderedChroma;
	
					
				}
			}
			
			return null;
			
		 }
		 
		 /**
		  * Reads _doorRanges without a null check, so at least one AddDoorRange call must have
		  * happened; returns the first range whose _index matches.
		  */
		 DoorRange GetDoorRange(int index)
		 {
			for(int doorRangeindex = 0; doorRangeindex < _doorRanges.size(); doorRangeindex++)
			{
			DoorRange doorRange = _doorRanges.get(doorRangeindex);
			
			if(doorRange._index == index)
			{
				return doorRange;
			}
			}
			
			return null;
		 }
		 
		 
		 /**
		  * Writes the header row matching OutputCSV: two door columns, then one column per room
		  * element in list order, separated by ", " with no trailing separator, ending in a
		  * newline.
		  */
		 public void OutputColumnHeaders(PrintWriter printWriter)
		 {
		
				printWriter.print("Door Manufacturer, ") ;
				printWriter.print("Door Range, ") ;
			
		 for(int i = 0; i < _roomElements.size(); i++)
		 {
		 
			 MyRoomElement myRoomElement = _roomElements.get(i);
			 
		 printWriter.print(myRoomElement._eName) ;
		
			if( i < _roomElements.size() - 1)
			{
				printWriter.print(", ") ;
			}
		 
		 }
		 
		 printWriter.print("\n");
		 
		 }
		 
	 
	 /**
	  * Adds one child of root per room element that has a current material, tagged with the
	  * element's name and holding the material's name as text; elements with no current material
	  * are left out. The element name must be a legal XML name or the DOM's createElement rejects
	  * it.
	  */
	 public void OutputXML(Document doc, Element root)
	 {
		 Element roomElement = null;
		 
		for(int i = 0; i < _roomElements.size(); i++)
		{
		 
			 MyRoomElement myRoomElement = _roomElements.get(i);
			 
			 if(myRoomElement._currentMaterialEntry != null)
			 {
				roomElement = doc.createElement(myRoomElement._eName);
			root.appendChild(roomElement);
			
			Element roomElementPermutation = null;
			
			
			
			Text text = null;
			  
			 if(myRoomElement._currentMaterialEntry != null)
			 {
			 text = doc.createTextNode(myRoomElement._currentMaterialEntry._Name);
			 }
			 else
			 {
				 text = doc.createTextNode("Default");
			 }
		 
			 roomElement.appendChild(text);
			 }
		} 
	 
	 }
	 
	 
	 	/**
	 	 * Writes one data row in the column order of OutputColumnHeaders, without a trailing
	 	 * newline. The door columns print "Default, Default" when no door range is current, and
	 	 * the doors colour is appended as an RGB suffix when set.
	 	 */
	 	public void OutputCSV(PrintWriter printWriter)
		{
	 
		if(_currentDoorRange ==null)
		{
			Color rgb = GetDoorsColor();
			  
			  if(rgb != null)
			  {
				  printWriter.print("Default, Default in RGB(" + rgb.getRed() + ", " + rgb.getGreen() + ", " + rgb.getBlue() + ")") ;
			  }
			  else
			  {
				  printWriter.print("Default, Default") ;
			  }
		}
		else
		{
			printWriter.print(_currentDoorRange._manufacturerName+",");
			
			Color rgb = GetDoorsColor();
			  
			  if(rgb != null)
			  {
			  printWriter.print(_currentDoorRange._rangeName + " in RGB(" + rgb.getRed() + ", " + rgb.getGreen() + ", " + rgb.getBlue() + ")") ;
			  }
			  else
			  {
				  printWriter.print(_currentDoorRange._rangeName) ;
			  }
		}
	 printWriter.print(", ") ;
	 
	 	
		 
		 // For each element the first matching case wins: no current material gives the custom
		 // background name or "Default"; then a material custom name; then the custom background
		 // name for a background material; otherwise the material name. A colour from GetColor
		 // adds a suffix such as "Oak in RGB(10, 20, 30)", except in the first case.
		 for(int i = 0; i < _roomElements.size(); i++)
		 {
		 
			 MyRoomElement myRoomElement = _roomElements.get(i);
			
			if(myRoomElement._currentMaterialEntry ==null)
			{
				if(myRoomElement._customBackgroundName!=null)
				{
					printWriter.print(myRoomElement._customBackgroundName) ;
				}
				else
				{
					printWriter.print("Default") ;
				}
				 
			}
			else
			if(myRoomElement._currentMaterialEntry._customName != null)
			  {
				
				Color rgb = myRoomElement.GetColor();
				
				  if(rgb != null)
				  {
					  printWriter.print(myRoomElement._currentMaterialEntry._customName + " in RGB(" + rgb.getRed() + ", " + rgb.getGreen() + ", " + rgb.getBlue() + ")") ;
				  }
				  else
				  {
					  printWriter.print(myRoomElement._currentMaterialEntry._customName) ;
				  }
			 } 
			
			else
			if(myRoomElement._currentMaterialEntry._bgGenerated && myRoomElement._customBackgroundName != null)
			  {
					  //print the custom background name, with its colour when one is set
					  Color rgb = myRoomElement.GetColor();
					  
					  if(rgb != null)
					  {
					  printWriter.print(myRoomElement._customBackgroundName + " in RGB(" + rgb.getRed() + ", " + rgb.getGreen() + ", " + rgb.getBlue() + ")") ;
					  }
					  else
					  {
					  printWriter.print(myRoomElement._customBackgroundName) ;
					  }
				 }
			else
			if(myRoomElement.GetColor() != null)
			{
				Color rgb = myRoomElement.GetColor();
				
				  printWriter.print(myRoomElement._currentMaterialEntry._Name  + " in RGB(" + rgb.getRed() + ", " + rgb.getGreen() + ", " + rgb.getBlue() + ")") ; 
			}
			 else
			 {
					  printWriter.print(myRoomElement._currentMaterialEntry._Name) ;
			 }
		 
			if( i < _roomElements.size() - 1) 
			{
				printWriter.print(", ") ;
			}

		 }
		 
		 
	 
	 }
	 
	 /**
	  * Creates the list on first use; records are appended in call order and later looked up by
	  * their _index field.
	  */
	 public void AddRenderedConstant(RenderedConstant renderedConstant)
	 {
		 
		 if(_roomRenderedConstants == null)
		 {
			 _roomRenderedConstants = new ArrayList<RenderedConstant>();
		 }
		 
		 _roomRenderedConstants.add(renderedConstant);
	 }
	 
	 public void AddRenderedLightMask(RenderedLightMask renderedLightMask)
	 {
		 
		 if(_roomRenderedLightMasks == null)
		 {
			 _roomRenderedLightMasks = new ArrayList<RenderedLightMask>();
		 }
		 
		 _roomRenderedLightMasks.add(renderedLightMask);
	 }
	 
	 
	 public void AddRenderedChroma(RenderedChroma renderedChroma)
	 {
		 
		 if(_roomRenderedChroma == null)
		 {
			 _roomRenderedChroma = new ArrayList<RenderedChroma>();
		 }
		 
		 _roomRenderedChroma.add(renderedChroma);
	 }
	 
	 public void AddDoorRange(DoorRange doorRange)
	 {
		
		 if(_doorRanges == null)
		 {
			 _doorRanges = new ArrayList<DoorRange>();
		 }
		 
		 _doorRanges.add(doorRange);
	 }
	
	 
	 /**
	  * Records the element as current and creates its RoomElement wrapper, so the following
	  * constant, light-mask and material entries attach to this element.
	  */
	 public void AddMyRoomElement(MyRoomElement roomElement)
	 {
		 if(_roomElements == null)
		 {
			 _roomElements = new ArrayList<MyRoomElement>();
		 }

		 
		 _roomElements.add(roomElement);
		 
		 
		 _currentMyRoomElement = roomElement;
		 
		 _currentRoomElement = AddRoomElement(roomElement);
	 }
	 
	 public void AddConstantEntry(ConstantEntry constantEntry)
	 { 
		 _currentMyRoomElement.AddConstantEntry(constantEntry);
	 }
	 
	 public void AddLightMaskEntry(LightMaskEntry lightmaskEntry)
	 {
		 _currentMyRoomElement.AddLightMaskEntry(lightmaskEntry);
	 }
	 
	 	public void AddMaterialEntry(MaterialEntry materialEntry)
		{
		 
		 	// The material is added as a permutation to the current wrapper and as an entry to the
		 	// current element, keeping the two in step.
		 	RoomElementPermutation roomElementPermutation = new RoomElementPermutation(materialEntry);
		 
		 	_currentRoomElement.AddPermutation(roomElementPermutation);
		 		
		 	_currentMyRoomElement.AddMaterialEntry(materialEntry);
		}
	 
	 	public void AddTransparencyValue(TransparencyValue transparencyValue)
	 	{

		 if(_transparencyValues == null)
		 {
			 _transparencyValues = new ArrayList<TransparencyValue>();
		 }

		 _transparencyValues.add(transparencyValue);
	 	}
	 
	 	/**
	 	 * Returns the first wrapper whose name equals roomElementName, or null.
	 	 */
	 	public RoomElement GetRoomElement(String roomElementName)
	 	{
		 
		 int numOfRoomElements = _roomElementList.size();

		 for(int i = 0; i < numOfRoomElements; i++)
		 {
			 RoomElement myroomElement = _roomElementList.get(i);

			 if(myroomElement.GetRoomElementName().compareTo(roomElementName) == 0)
			 {
				 return myroomElement;
			 }
		 }
		
		 return null;
	 	}
	 	
	 	
	 	 /**
	 	  * Returns the first element whose _eName equals roomElementName, or null.
	 	  */
	 	 public MyRoomElement GetMyRoomElement(String roomElementName)
		 	   {
			 		
			 		int numOfRoomElements = _roomElements.size();

			 		for(int i = 0; i < numOfRoomElements; i++)
			 		{
						 MyRoomElement myroomElement = _roomElements.get(i);

						 if(myroomElement._eName.compareTo(roomElementName) == 0)
						 {
							 return myroomElement;
						 }
			 		}
				
						 return null;
		 	    }
	 
	 	public void SetCurrentRoomElement(RoomElement roomElement)
	 	{
		 
		 _currentRoomElement = roomElement;
	 	}
  
	 	/**
	 	 * Names are appended in call order; duplicates are kept.
	 	 */
	 	public void RegisterPermutationMap(String permutationMapName)
	 	{

		 _singlePermutations.add(permutationMapName);

	 	}
	  
	 	/**
	 	 * Wraps the element in a new RoomElement and keeps it in _roomElementList for name lookups
	 	 * through GetRoomElement.
	 	 */
	 	public RoomElement AddRoomElement(MyRoomElement myRoomElement)
	 	{

	 		RoomElement roomElement = new RoomElement(myRoomElement); 

	 		_roomElementList.add(roomElement);

	 		return roomElement;
	 	}
}
