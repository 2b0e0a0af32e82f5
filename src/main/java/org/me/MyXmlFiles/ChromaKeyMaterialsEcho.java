/*
 * Turns a materials-export XML stream into records in a RoomElementsReader as a SAX parser reports
 * each start tag. startElement takes the tag name and matches it against a fixed set of element
 * names. For the MaterialsExport tag it hands image paths to the store. For each leaf tag such as
 * DoorRange, TransparencyValue, RenderedConstant, ConstantEntry, LightMaskEntry or Material it
 * parses the attributes into a new object and passes that to the matching Add method. Container
 * tags are matched only to keep them out of the last branch, where, once MaterialsExport has been
 * seen, any unmatched tag becomes a room element. Only start tags are handled, so nesting is never
 * checked.
 */
package org.me.MyXmlFiles;

import java.awt.Color;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class ChromaKeyMaterialsEcho extends DefaultHandler
	{
		public ChromaKeyMaterialsEcho(RoomElementsReader dataStore)
		{
			_dataStore = dataStore;
		}
		/**
		 * Set once by the constructor; every parsed record and path is handed to this store.
		 */
		RoomElementsReader _dataStore = null;
		/**
		 * Stays false until a MaterialsExport start tag arrives and is never reset, so unmatched
		 * tags before it are ignored and every unmatched tag after it becomes a room element.
		 */
		boolean _MaterialsExportBeingRead = false;

		@Override
		public void startElement(String namespaceURI,String sName, // simple name
				String qName, // qualified name
				Attributes attrs) throws SAXException
		{
		String eName = sName; // element name
		// The local name is empty when the parser is not namespace aware, and the qualified name
		// then carries the tag.
		if ("".equals(eName))
		    eName = qName; // namespaceAware = false
		if ("MaterialsExport".equals(eName))
			{
			_MaterialsExportBeingRead = true;
			// start of data store
			String chromaKeyColoursPath = attrs.getValue("ChromaKeyColours");
			String getbitmapfilename = attrs.getValue("BackgroundImage");
			String getWhiteMask = attrs.getValue("BackgroundLightMaskImage");
			String getChromaName = attrs.getValue("Chroma");

			// new bundle of reimport values
			String doorsOnlyLightmask = attrs.getValue("doorsonlylightmask");
			String doorsonly = attrs.getValue("doorsonly");
			String doorsonlychroma = attrs.getValue("doorsonlychroma");
			
			// Any attribute missing from the tag reaches the store as null, because SAX getValue
			// returns null for an absent attribute.
			_dataStore.SetChromaKeyColours(chromaKeyColoursPath);
			_dataStore.SetLightMaskMap(getWhiteMask);
			_dataStore.SetOriginalMap(getbitmapfilename); // Room background full bitmap
			_dataStore.SetChromaMap(getChromaName);

			_dataStore.SetDoorsOnlyChroma(doorsonlychroma);
			_dataStore.SetDoorsOnly(doorsonly);
			_dataStore.SetDoorsOnlyLightMask(doorsOnlyLightmask);
			
			}
		else if ( "Groups".equals(eName))
			{
				int poo = 1;
			}
		else if ( "Group".equals(eName))
		{
			
			// Both strings are passed as read, null if absent; the values string is not split or
			// checked here.
			String name = attrs.getValue("name"); // ovengroup name
			String values = attrs.getValue("values"); // door ranges for this oven
			_dataStore.AddOvenGroup(name, values);
		}
		else if ("DoorRanges".equals(eName))
			{
			// group for list of door ranges
			}
		  else if ("DoorRange".equals(eName))
			  {				
			  	// Numeric attributes default to -1 when absent, so Index="7" gives 7 and a missing
			  	// Index gives -1. A present but non-numeric value makes Integer.parseInt throw
			  	// NumberFormatException out of startElement.
			  	int index = -1;
			  	int renderedConstantIndex = -1, renderedLightMaskIndex = -1, renderedChromaIndex = -1, carcassMaterialIndex = -1;
			    DoorRange doorRange;
			    String getIndex = attrs.getValue("Index");
			    if( getIndex != null) index = Integer.parseInt(getIndex);
			    String thumbnailPath = attrs.getValue("ThumbnailPath");
			    String manufacturerName = attrs.getValue("ManufacturerName");
			    String rangeName = attrs.getValue("RangeName");
			    String materialName = attrs.getValue("MaterialName");
			    String renderedConstant = attrs.getValue("RenderedConstantIndex");

			    // may not have a custom name for the ranges handles
			    String customname = attrs.getValue("CustomName");
			    
			    if( renderedConstant != null) renderedConstantIndex = Integer.parseInt( renderedConstant );
			    String renderedLightMask = attrs.getValue("RenderedLightMaskIndex");
			    if( renderedLightMask != null) renderedLightMaskIndex = Integer.parseInt( renderedLightMask );
			    String renderedChroma = attrs.getValue("RenderedChromaIndex");
			    if( renderedChroma != null) renderedChromaIndex = Integer.parseInt( renderedChroma );
			    String rangecarcassMaterial = attrs.getValue("CarcassMaterialIndex");
			    if( rangecarcassMaterial != null) carcassMaterialIndex = Integer.parseInt( rangecarcassMaterial );
			    
			    // The argument order must match the DoorRange constructor: index, three strings,
			    // the material name, then the rendered constant, light mask, chroma and carcass
			    // indices, and the custom name last.
			    doorRange = new DoorRange(
						index,
			    		thumbnailPath,
			    		manufacturerName,
			    		rangeName,
			    		materialName,
			    		renderedConstantIndex,
			    		renderedLightMaskIndex ,
			    		renderedChromaIndex,
			    		carcassMaterialIndex, customname
			    		);
			    // record the details
			    _dataStore.AddDoorRange(doorRange);
			  }
		else if ( "TransparencyValues".equals(eName))
			{
			}
		else if ( "TransparencyValue".equals(eName))
		  {
		    float transparencyValue;
		    TransparencyValue transparency;
		    // Unlike the other elements, every attribute here is required: a missing Transparency
		    // makes Float.parseFloat throw NullPointerException, and a missing colour makes
		    // Integer.parseInt throw NumberFormatException.
		    String transparencyAmountAttr = attrs.getValue("Transparency");
		    transparencyValue = Float.parseFloat(transparencyAmountAttr);
		    String redAttr = attrs.getValue("Red");
		    String greenAttr = attrs.getValue("Green");
		    String blueAttr = attrs.getValue("Blue");

	    	int red = Integer.parseInt( redAttr );
		    int green= Integer.parseInt( greenAttr );
		    int blue = Integer.parseInt( blueAttr );

		    transparency = new TransparencyValue(
		    		transparencyValue,
		    		red,
		    		green,
		    		blue
		    	);
		    // record the details
		    _dataStore.AddTransparencyValue(transparency);
		  }
		  else if ("RenderedConstants".equals(eName))
		  {
			  // start of rendered constants
		  }
		  else if ("RenderedConstant".equals(eName))
			  {
			  	int index = -1;
			  	RenderedConstant renderedConstant;
			    // Index falls back to -1 when absent; the image path is stored as read and may be
			    // null.
			    String indexAttr = attrs.getValue("Index");
			    if( indexAttr != null) index = Integer.parseInt(indexAttr);
			    String renderedConstantPath = attrs.getValue("RenderedImagePath");
			    renderedConstant = new RenderedConstant(
			    		index,
			    		renderedConstantPath
			    		);
			    // record the details
			    _dataStore.AddRenderedConstant(renderedConstant);
			  }
		  else if ("RenderedLightMasks".equals(eName))
			  {
			  // start of RenderedLightMasks
			  }
		  else if ("RenderedLightMask".equals(eName))
			  {
			  	int index = -1;
			  	RenderedLightMask renderedLightMask;
			    // Same pattern as RenderedConstant: Index defaults to -1 and a missing path stays
			    // null.
			    String indexAttr = attrs.getValue("Index");
			    if( indexAttr != null) index = Integer.parseInt(indexAttr);
			    String renderedLightMaskPath = attrs.getValue("RenderedImagePath");
			    renderedLightMask = new RenderedLightMask(
			    		index,
			    		renderedLightMaskPath
			    		);
			    // record the details
			    _dataStore.AddRenderedLightMask(renderedLightMask);
			  }
		  else if ("RenderedChromas".equals(eName))
			  {
			  // start of RenderedChromas
			  }
		  else if ("RenderedChroma".equals(eName))
			  {
			  	int index = -1;
			  	RenderedChroma renderedChroma;
			    // Same pattern again: Index defaults to -1 and a missing path stays null.
			    String indexAttr = attrs.getValue("Index");
			    if( indexAttr != null) index = Integer.parseInt(indexAttr);
			    String renderedChromaPath = attrs.getValue("RenderedImagePath");
			    renderedChroma = new RenderedChroma(
			    		index,
			    		renderedChromaPath
			    		);
			    // record the details
			    _dataStore.AddRenderedChroma(renderedChroma);
			  }
		  else if ("ArticadMaterialOverrides".equals(eName))
		  {
		  }
		  
		  else if ("MaterialOverride".equals(eName))
		  {
		  
		  }
		  else if ("RoomElementOverrides".equals(eName))
		  {
		  } 
		  
		  else if ("ConstantEntry".equals(eName))
			  {
			  	// Each index is -1 unless its attribute is present and numeric.
			  	int index = -1, renderedConstantIndex = -1, renderedChromaIndex= -1; 
			  	boolean rangeGenerated = false;
			    String indexAttr = attrs.getValue("Index");
			    if( indexAttr != null) index = Integer.parseInt(indexAttr);
			    String renderedConstant = attrs.getValue("RenderedConstantIndex");
			    if( renderedConstant != null) renderedConstantIndex  = Integer.parseInt(renderedConstant);
			    String renderedChroma = attrs.getValue("RenderedChromaIndex");
			    if( renderedChroma != null) renderedChromaIndex  = Integer.parseInt(renderedChroma);
			    String thumbNailPath = attrs.getValue("ThumbnailPath");
			    // Here RangeGenerated is read as a number, so "1" gives true and "0" or "2" give
			    // false, while a non-numeric value throws.
			    String rangeGeneratedAttr = attrs.getValue("RangeGenerated");
			    if( rangeGeneratedAttr != null) {
			    	rangeGenerated = ( Integer.parseInt( rangeGeneratedAttr) == 1 ? true : false );
			    	}
			    
			    int red = -1, green= -1, blue =-1;
			    String redAttr = attrs.getValue("Red");
			    String greenAttr = attrs.getValue("Green");
			    String blueAttr = attrs.getValue("Blue");
			    ConstantEntry constantEntry = new ConstantEntry(
			    		index,
			    		renderedConstantIndex,
			    		renderedChromaIndex,
			    		thumbNailPath,
			    		rangeGenerated
			    		);
			    // The colour is set only when all three components are present, so Red and Green
			    // without Blue leave the entry with no colour. The Color constructor throws
			    // IllegalArgumentException for any component outside 0 to 255.
			    if( ( redAttr != null &&  greenAttr != null && blueAttr != null))
			    	{
			    	red = Integer.parseInt( redAttr );
			    	green= Integer.parseInt( greenAttr );
			    	blue = Integer.parseInt( blueAttr );
			    	constantEntry.SetColor(  new Color( red, green, blue ));
			    	}
			    // record the details
			    _dataStore.AddConstantEntry(constantEntry);
			  } 
		  else if ("LightMaskEntry".equals(eName))
			  {
			  	int index = -1, renderedLightMaskIndex = -1; 
			  	boolean rangeGenerated = false;
			  	boolean bgGenerated = false;
			  	LightMaskEntry constantEntry;
			    String indexAttr = attrs.getValue("Index");
			    if( indexAttr != null) index = Integer.parseInt(indexAttr);
			    String renderedLightMask = attrs.getValue("RenderedLightMaskIndex");
			    if( renderedLightMask != null) renderedLightMaskIndex  = Integer.parseInt(renderedLightMask);
			    // Unlike ConstantEntry, presence alone sets the flag, so RangeGenerated="0" still
			    // gives true.
			    String rangeGeneratedAttr = attrs.getValue("RangeGenerated");
			    if( rangeGeneratedAttr != null) {
			    	rangeGenerated = true;
			    	}
			    
			    // Presence-only test as well: any value, even an empty one, sets bgGenerated.
			    String backgroundGeneratedAttr = attrs.getValue("BackgroundGenerated");
			    if( backgroundGeneratedAttr != null) {
			    	bgGenerated = true;
			    	}
			    
			    constantEntry = new LightMaskEntry(
			    		index,
			    		renderedLightMaskIndex,
			    		rangeGenerated,
			    		bgGenerated
			    		);
			    // record the details
			    _dataStore.AddLightMaskEntry(constantEntry);
			  } 
		  else if ("ConstantMaterials".equals(eName))
		  	{
		  	}
		  else if ("LightMasks".equals(eName))
		  	{
		  	}
		  else if ("Materials".equals(eName))
		  	{
		  	}
		  else if ("Material".equals(eName))
			  {
			  	// All four reference indices default to -1 when the matching attribute is absent.
			  	int index = -1, ConstantEntryID = -1, LightMaskEntryID = -1, DoorRangeIndex = -1; 
			  	boolean rangeGenerated = false;
			  	boolean bgGenerated = false;
			  	MaterialEntry materialEntry;
			    String indexAttr = attrs.getValue("Index");
			    if( indexAttr != null) index = Integer.parseInt(indexAttr);
			    String constantEntryIDAttr = attrs.getValue("ConstantEntryID");
			    if( constantEntryIDAttr != null) ConstantEntryID  = Integer.parseInt(constantEntryIDAttr);
			    String LightMaskEntryIDAttr = attrs.getValue("LightMaskEntryID");
			    if( LightMaskEntryIDAttr != null) LightMaskEntryID  = Integer.parseInt(LightMaskEntryIDAttr);
			    String doorRangeIndexAttr = attrs.getValue("DoorRangeIndex");
			    if( doorRangeIndexAttr != null) DoorRangeIndex  = Integer.parseInt(doorRangeIndexAttr);
			    String rangeGeneratedAttr = attrs.getValue("RangeGenerated");
			    
			    String baseUnitID = attrs.getValue("BaseUnitID");
			    String baseUnitCode = attrs.getValue("BaseUnitCode");
			    
			    String customName = attrs.getValue("CustomName");
			    if( customName != null)
			    	{
			    	int poo = 1;
			    	}


				// Presence-only, as for LightMaskEntry: RangeGenerated="0" still yields true.
				if( rangeGeneratedAttr != null) {
			    	rangeGenerated = true;
			    	}
			    
			    
				String backgroundGeneratedAttr = attrs.getValue("BackgroundGenerated");
			    if( backgroundGeneratedAttr != null) {
			    	bgGenerated = true;
			    	}
				
				
				// Title wins when both are present; with neither, the entry gets a null name.
				String name = attrs.getValue("Title");
			    if( name == null) name = attrs.getValue("Name");
				
				
				materialEntry = new MaterialEntry(
			    		index,
			    		ConstantEntryID,
			    		LightMaskEntryID,
			    		DoorRangeIndex,
			    		name,
			    		rangeGenerated,
			    		bgGenerated,
			    		baseUnitID,
			    		baseUnitCode
			    		);
			    
			    // The constructor takes no custom name, so it is set straight after construction
			    // and may be null.
			    materialEntry._customName = customName;
			    
			    // record the details
			    _dataStore.AddMaterialEntry(materialEntry);
			  } 
		  else if (_MaterialsExportBeingRead)
				{
				// Null if the element has no BackgroundName attribute.
				String name = attrs.getValue("BackgroundName");
				MyRoomElement roomElement = new MyRoomElement(eName, name);
				_dataStore.AddMyRoomElement( roomElement);
				}
		  
		 }
}
