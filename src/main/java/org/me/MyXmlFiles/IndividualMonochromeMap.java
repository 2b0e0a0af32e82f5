/*
 * Keeps an ARGB mask of the size given at construction and rewrites its pixels through the int
 * buffers that the control panel's BitmapManager returns. Pixels are set to transparent on clear,
 * to opaque white or red from a doors chroma map, and to opaque black where a highlight layer or a
 * listed chroma colour hits; UnMergeTheHighlightLayer turns those highlight pixels white again.
 * Methods walk the source image's buffer by index, so the mask must be at least as large as each
 * image passed in.
 */
package org.me.MyXmlFiles;

import java.awt.image.BufferedImage;
import java.util.List;

import org.me.OverlaySystem.HighlightMapper;

public class IndividualMonochromeMap 
{
	BufferedImage  _individualMonochromaMap = null;
	ControlPanel _controlPanel = null;
	
	/**
	 * Starts fully transparent (0x00000000).
	 */
	public IndividualMonochromeMap(ControlPanel controlPanel, int width, int height)
	{
		_controlPanel = controlPanel;
		_individualMonochromaMap = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		ClearIndividualDoorMonochrome();
	}
	
	public void SetAllDoorsToPrimary()
    {
        int[] buffer = _controlPanel.GetBitmapManager().GetBufferData(_individualMonochromaMap);
        for(int i=0;i<buffer.length; i++)
        {
            buffer[i] = 0xFFFFFFFF;
        }
    }
	
	/**
	 * Pixels whose doors-chroma colour equals the key become opaque white and all others opaque
	 * red; the loop runs over the length of doorsChroma's buffer.
	 */
	public void InitialiseAllNonDoors(ChromaKeyColour chromaKeyColour, BufferedImage doorsChroma)
    {
        int[] doorschromaMap = _controlPanel.GetBitmapManager().GetBufferData(doorsChroma);
        int[] buffer = _controlPanel.GetBitmapManager().GetBufferData(_individualMonochromaMap);
    	
        for(int i=0;i<doorschromaMap.length; i++)
        {
            // Only the RGB bytes are compared; alpha is masked off before Equals.
            long chromadataColor = doorschromaMap[ i ];
            long chromar = (chromadataColor & 0xFF0000) >> 16;
            long chromag = (chromadataColor & 0x00FF00) >>  8;
            long chromab =  chromadataColor & 0x0000FF;

            if(chromaKeyColour.Equals(chromar, chromag, chromab))
            {
            	buffer[i] = 0xFFFFFFFF; // white
            }
            else
            {
            	buffer[i] = 0xFFFF0000; // red
            }
        }
    }
	
    void ClearIndividualDoorMonochrome()
    {
        int[] buffer = _controlPanel.GetBitmapManager().GetBufferData(_individualMonochromaMap);
        for(int i=0;i<buffer.length; i++)
        {
            buffer[i] = 0x00000000;
        }
    }

    /**
     * Any non-zero highlight pixel, even one with zero alpha but colour bits set, turns the mask
     * black; zero pixels leave the mask as it was.
     */
    public void MergeTheHighlightLayer(BufferedImage highlightLayer)
    {
        int[] individualMonochromeMap = _controlPanel.GetBitmapManager().GetBufferData(_individualMonochromaMap);
        int[] highlightLayerData = _controlPanel.GetBitmapManager().GetBufferData(highlightLayer);
        
        for(int i=0;i<highlightLayerData.length;i++)
        {
            if(highlightLayerData[i] != 0)
            {
                individualMonochromeMap[i] = 0xFF000000;
            }
        }
    }

    /**
     * Paints black each pixel whose RGB matches any mapper's chroma colour and leaves the rest
     * untouched, scanning the whole image once per mapper; an empty list changes nothing.
     */
    public void UpdateMap(BufferedImage individualChroma, List<HighlightMapper> highlightmapped)
    {
        int[] buffer = _controlPanel.GetBitmapManager().GetBufferData(_individualMonochromaMap);
        int[] individualChromaMap = _controlPanel.GetBitmapManager().GetBufferData(individualChroma);

        int size = highlightmapped.size();
        for (int color = 0; color < size; color++)
        {
        	HighlightMapper highlightMap = highlightmapped.get(color);
        	for(int i=0; i < individualChromaMap.length; i++)
        	{
        		long chromadataColor = individualChromaMap[ i ];
        		long chromar = (chromadataColor & 0xFF0000) >> 16;
        		long chromag = (chromadataColor & 0x00FF00) >> 8;
        		long chromab = chromadataColor & 0x0000FF;

        		// For example, a chroma pixel 0xFF00FF00 matches a mapper colour of (0, 255, 0).
        		if (chromar == highlightMap._chromaColour._red && chromag == highlightMap._chromaColour._green && chromab == highlightMap._chromaColour._blue)
        		{
        			buffer[i] = 0xFF000000;
        		}
        	}
        }
    }
    
    /**
     * Unlike UpdateMap, rewrites every pixel: black when its RGB matches some mapper colour and
     * white otherwise, in one image pass that stops checking mappers at the first match; an empty
     * list makes the whole mask white.
     */
    void UpdateMonochromeMap(BufferedImage individualChroma, List<HighlightMapper> highlightmapped)
    {
        int[] buffer = _controlPanel.GetBitmapManager().GetBufferData(_individualMonochromaMap);
        int[] individualChromaMap = _controlPanel.GetBitmapManager().GetBufferData(individualChroma);

    	for(int i=0; i < individualChromaMap.length; i++)
    	{
    		long chromadataColor = individualChromaMap[ i ];
    		long chromar = (chromadataColor & 0xFF0000) >> 16;
    		long chromag = (chromadataColor & 0x00FF00) >> 8;
    		long chromab = chromadataColor & 0x0000FF;
    		
    		boolean bFound = false;

	        int size = highlightmapped.size();
	        for (int color = 0; color < size; color++)
	        {
	        	HighlightMapper highlightMap = highlightmapped.get(color);

	    		if (chromar == highlightMap._chromaColour._red && chromag == highlightMap._chromaColour._green && chromab == highlightMap._chromaColour._blue)
	    		{
	    			bFound = true;
	    			break;
	    		}
	        }
    		if (bFound)
    			buffer[i] = 0xFF000000;
    		else
    			buffer[i] = 0xFFFFFFFF;
    	}
    }
    
    /**
     * Reverses MergeTheHighlightLayer by setting the same pixels to white, not back to their
     * earlier value.
     */
    public void UnMergeTheHighlightLayer(BufferedImage highlightLayer)
    {
        int[] individualMonochromeMap = _controlPanel.GetBitmapManager().GetBufferData(_individualMonochromaMap);
        int[] highlightLayerData = _controlPanel.GetBitmapManager().GetBufferData(highlightLayer);

        for(int i=0;i<highlightLayerData.length;i++)
        {
            if(highlightLayerData[i] != 0)
            {
            	individualMonochromeMap[i] = 0xFFFFFFFF;
            }
        }
    }
}
