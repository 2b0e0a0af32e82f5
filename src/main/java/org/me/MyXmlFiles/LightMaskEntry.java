/*
 * Records a light mask entry's index, its rendered light mask index and two generation flags, with
 * a public slot for the rendered light mask object.
 */
package org.me.MyXmlFiles;

public class LightMaskEntry {

	int _index = -1;
	int _lightMaskRenderedIndex = -1;
	boolean _rangeGenerated = false;
	boolean _backgroundGenerated = false;
	
	public RenderedLightMask _renderedLightMask = null;
	
	public LightMaskEntry(int index, int lightmaskRenderedIndex, boolean rangeGenerated, boolean backgroundGenerated)
	{
		_index = index;
		_lightMaskRenderedIndex = lightmaskRenderedIndex;
		_rangeGenerated = rangeGenerated;
		_backgroundGenerated = backgroundGenerated;
	}
}
