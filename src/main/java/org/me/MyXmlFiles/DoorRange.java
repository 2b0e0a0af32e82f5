/*
 * Describes one door range: its thumbnail and names, indices into rendered constant, light mask,
 * chroma and carcass lists, and public slots for the objects those indices refer to.
 */
package org.me.MyXmlFiles;

public class DoorRange {

	int _index = -1;
	public String _thumbnailPath = null;
	public String _manufacturerName = null;
	public String _rangeName = null;
	public String _materialName = null;
	public String _customName = null;
	
	/**
	 * These indices start at -1 and are then replaced by the constructor's arguments.
	 */
	int _renderedConstantIndex = -1;
	int _renderedLightMaskIndex = -1;
	int _renderedChromaIndex = -1;
	int _carcassIndex = -1;
	
	/**
	 * Nothing in this class sets these references, so they stay null until outside code assigns
	 * them.
	 */
	public MyRoomElement _carcass = null;
	public MaterialEntry _carcassmaterialEntry = null;
	public RenderedConstant _renderedConstant = null;
	public RenderedLightMask _renderedLightMask = null;
	public RenderedChroma _renderedChroma = null;
	
	/**
	 * Stores the arguments only and resolves no index into an object.
	 */
	public DoorRange(int index, String thumbnailPath, String manufacturerName, String rangeName, String materialName, int renderedConstantIndex, int renderedLightMaskIndex, int renderedChromaIndex, int carcassIndex, String customname) {
		_index = index;
		_thumbnailPath = thumbnailPath;
		_manufacturerName = manufacturerName;
		_rangeName = rangeName;
		_materialName = materialName;
		_renderedConstantIndex = renderedConstantIndex;
		_renderedLightMaskIndex = renderedLightMaskIndex;
		_renderedChromaIndex = renderedChromaIndex;
		_carcassIndex = carcassIndex;
		_customName = customname;
	}

	public String GetThumbnailPath()
	{
		return _thumbnailPath;
	}

}
