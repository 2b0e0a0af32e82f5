/*
 * Pairs an integer index with a rendered light mask string from the constructor.
 */
package org.me.MyXmlFiles;

public class RenderedLightMask {
	int _index = -1;
	public String _renderedLightMask = null;

	public RenderedLightMask(int index, String renderedLightMask)
	{
		_index = index;
		_renderedLightMask = renderedLightMask;
	}
}
