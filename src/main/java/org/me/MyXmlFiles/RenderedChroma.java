/*
 * Pairs an integer index with a rendered chroma string from the constructor.
 */
package org.me.MyXmlFiles;

public class RenderedChroma {
	int _index = -1;
	public String _renderedChroma = null;

	public RenderedChroma(int index, String renderedChroma)
	{
		_index = index;
		_renderedChroma = renderedChroma;
	}
}
