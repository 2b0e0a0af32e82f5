/*
 * Holds one chroma key colour, exposes its red, green and blue components, and tests other colours
 * against it; the held colour can be replaced later.
 */
package org.me.OverlaySystem;

import org.me.MyXmlFiles.ChromaKeyColour;

public class HighlightMapper
{
    public ChromaKeyColour _chromaColour = null;

    public HighlightMapper(ChromaKeyColour chromaKeyColour)
    {
        _chromaColour = chromaKeyColour;
    }

    public int GetRed()
    {
        return _chromaColour.Red();
    }

    public int GetGreen()
    {
        return _chromaColour.Green();
    }

    public int GetBlue()
    {
        return _chromaColour.Blue();
    }

    /**
     * Matching uses ChromaKeyColour's own Equals method rather than Object.equals.
     */
    public boolean MatchChromaColour(ChromaKeyColour col)
    {
        return _chromaColour.Equals(col);
    }

    public void SetChromaKeyColour(ChromaKeyColour chroma)
    {
        _chromaColour = chroma;
    }
}
