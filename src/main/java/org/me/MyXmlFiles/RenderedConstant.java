/*
 * Pairs an integer index with a rendered constant string from the constructor.
 */
package org.me.MyXmlFiles;

public class RenderedConstant {
	int _index = -1;
	public String _renderedConstant = null;

	public RenderedConstant(int index, String renderedConstant)
	{
		_index = index;
		_renderedConstant = renderedConstant;
	}
}
