/*
 * Loads door-handle permutations from an XML document fetched through the BitmapManager's URL
 * lookup, keeps the current handle and material selection, and renders the chosen handle as an
 * overlay. The constructor hands a DoorHandlesEcho built on this reader to a SAX parser.
 * AddDoorHandlePermutation makes each new permutation current, and both
 * RegisterDoorHandleMaterialPermutation overloads append materials to whichever permutation is
 * current, so each handle must be added before its materials. MergeHandlesLayer picks map paths
 * from the current selections, masks the handle bitmap with the chroma map through
 * GenerateChromaImage and MixChromaAndMap, and passes the result to the OverlaySystem. OutputCSV
 * and OutputXML write out the current handle.
 */
package org.me.MyXmlFiles;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.me.OverlaySystem.BitmapManager;
import org.me.OverlaySystem.OverlaySystem;
import org.me.OverlaySystem.PaintCanvas;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.helpers.DefaultHandler;

public class DoorHandlesReader 
{
    /**
     * Every permutation in the order it was added; PopulateTreeView treats index 0 as the default.
     */
    public List<DoorHandlePermutation> _singleHandlePermutations;

    BitmapManager _bitmapManager;
    OverlaySystem _overlaySystem;
	ChromaKeyMaterials _chromaKeyMaterials;
	
	/**
	 * The current handle: set by AddDoorHandlePermutation while loading, by tree population, by
	 * the lookup by name and by MergeHandlesLayer, and read by the output methods.
	 */
	DoorHandlePermutation _currentDoorHandlePermutation;
	/**
	 * The selected material; while it is null, MergeHandlesLayer uses the handle's own maps.
	 */
	DoorHandleMaterialPermutation _currentMaterialPermutation;
	
	/**
	 * Only stored and returned here; nothing in this class reads it for rendering.
	 */
	Color _handlesColor = null;
	
	/**
	 * Fetches and parses the permutation XML; if GetUrl yields null nothing is loaded and the list
	 * stays empty.
	 */
	public DoorHandlesReader(OverlaySystem overlaySystem, 
			                 BitmapManager bitmapManager, 
			                 ChromaKeyMaterials chromaKeyMaterials)
	{
		_currentMaterialPermutation = null;
		_currentDoorHandlePermutation = null;
		_singleHandlePermutations = new ArrayList<DoorHandlePermutation>();
		_bitmapManager = bitmapManager;
		_overlaySystem = overlaySystem;
		_chromaKeyMaterials = chromaKeyMaterials;
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Any failure, including parser configuration or connection errors, is printed and
		// swallowed, so construction completes with whatever permutations were added before the
		// failure.
		try 
		{
			// the document is fetched remotely, so external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			DefaultHandler handler = new DoorHandlesEcho(this);
			URL newURL = bitmapManager.GetUrl("Renderings/DoorHandles/DoorHandleMaterialPermutations.xml");
			
			if(newURL != null)
			{
				URLConnection connection = newURL.openConnection();
				connection.setRequestProperty("Authorization","Basic");
				// try-with-resources closes the stream even when parsing throws; an IOException is
				// printed and the reader keeps any permutations added before it.
				try (InputStream stream = connection.getInputStream())
				{
					SAXParser saxParser = factory.newSAXParser();
					saxParser.parse(stream, handler);
					saxParser = null;
				} 
				catch (IOException ex) 
				{
					ex.printStackTrace();
				}
				connection = null;
				handler = null;
			}			
		} 
		catch (Throwable t) 
		{
			 t.printStackTrace();
		}
	}
	
	public void SetCurrentDoorHandlePermutation(DoorHandlePermutation doorHandlePermutation)
	{
		_currentDoorHandlePermutation = doorHandlePermutation;
	}
	
	/**
	 * Linear search by name: the first match becomes current, and with no match the current
	 * permutation is left unchanged.
	 */
	public void SetCurrentHandlesPermutation(String name)
	{
		for(int i = 0; i < _singleHandlePermutations.size(); i++)      
		{
			DoorHandlePermutation doorHandlePerm = _singleHandlePermutations.get(i);      
	                
			if(doorHandlePerm._name.equals(name))
			{
				SetCurrentDoorHandlePermutation(doorHandlePerm);
				break;
			}       
		}
	}
	
	public void SetCurrentDoorHandleMaterialPermutation(DoorHandleMaterialPermutation doorHandlePermutation)
	{
		_currentMaterialPermutation = doorHandlePermutation;
	}
	
	public void SetHandlesColor(Color handlesColor)
	{
		_handlesColor = handlesColor;
	}
	
	public Color GetHandlesColor()
	{
		return _handlesColor;
		
	}
	
	public DoorHandleMaterialPermutation GetDoorHandleMaterialPermutation()
	{
		return _currentMaterialPermutation;
	}
	
	public DoorHandlePermutation GetDoorHandlePermutation() 
	{
		return _currentDoorHandlePermutation;
	}
	
	/**
	 * Draws firstImage and then secondImage at the origin into a new ARGB image sized from
	 * secondImage, so secondImage shows on top and any part of firstImage beyond that size is cut
	 * off.
	 */
	BufferedImage MergeImages(BufferedImage firstImage, BufferedImage secondImage, PaintCanvas canvas)
	{
	    BufferedImage mergedImg = new BufferedImage(secondImage.getWidth(), secondImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
	    Graphics2D mergedSurface = mergedImg.createGraphics();
	    mergedSurface.drawImage(firstImage, 0, 0, canvas);
	    mergedSurface.drawImage(secondImage, 0, 0, canvas);
	    mergedSurface.dispose();
	    return mergedImg;
	}

	    /**
	     * Makes the first permutation current, then adds one node per permutation under "Door
	     * Handles", followed by a "Colours" node holding "Default" and the material permutations
	     * of the first permutation only; with no permutations both nodes are still added and
	     * Colours is empty.
	     */
	    public void PopulateTreeView(JTree tree, DefaultMutableTreeNode root) 
	    {
			DefaultMutableTreeNode handlesNode = new DefaultMutableTreeNode("Door Handles");
			DefaultMutableTreeNode coloursNode = new DefaultMutableTreeNode("Colours");
			DoorHandlePermutation doorexampleHandlePermutation = null;
			if(_singleHandlePermutations.size() > 0) 
			{
				doorexampleHandlePermutation = _singleHandlePermutations.get(0);
				SetCurrentDoorHandlePermutation(doorexampleHandlePermutation);

				DefaultMutableTreeNode colDefaultNode = new DefaultMutableTreeNode("Default");
				coloursNode.add(colDefaultNode);
				for(int i = 0; i < doorexampleHandlePermutation._permutationList.size(); i++) 
				{
					DoorHandleMaterialPermutation doorHandlePermutation = doorexampleHandlePermutation._permutationList.get(i);
					DefaultMutableTreeNode colNode1 = new DefaultMutableTreeNode(doorHandlePermutation);
					coloursNode.add(colNode1);
				}
			}

	        for(int i = 0; i < _singleHandlePermutations.size(); i++) 
	        {
	        	DoorHandlePermutation doorHandlePermutation = _singleHandlePermutations.get(i);
	        	
	        	DefaultMutableTreeNode doorHandleNode = new DefaultMutableTreeNode(doorHandlePermutation._name);
	        	// Replacing the name string with the permutation object lets a selection handler
	        	// get it back from the node; the node's text then comes from the permutation's
	        	// toString.
	        	doorHandleNode.setUserObject(doorHandlePermutation);
	        	handlesNode.add(doorHandleNode);
	        }
	        handlesNode.add(coloursNode);
	        root.add(handlesNode);
	    }
	        
	    public void OutputCSV(PrintWriter out)
	    {
	    	// Always writes one field, empty when no handle is current, so the column count stays
	    	// fixed.
	    	out.print((_currentDoorHandlePermutation != null ? _currentDoorHandlePermutation._name : "") + ", ");
	    }
	    
	    public void OutputXML(Document doc, Element root)
	    {
	    	Element handlesElement = doc.createElement("handles");
	    	root.appendChild(handlesElement);
	    	String content = "";
	    	Text text = null;
	    	
	    	// A missing permutation or name yields an empty handles element rather than no
	    	// element.
	    	if (_currentDoorHandlePermutation != null)
	    		if (_currentDoorHandlePermutation._name != null)
	    			content = _currentDoorHandlePermutation._name;
	        text = doc.createTextNode(content);
	        handlesElement.appendChild(text);
	    }

	    // clears every pixel of the map whose chroma pixel does not match the key colour
	    BufferedImage MixChromaAndMap(BufferedImage chroma, BufferedImage permimage, int red, int green, int blue)
	    {
            // Both buffers are indexed by the same pixel position, so permimage must hold at least
            // as many entries as chroma's width times height.
            int[] data = _bitmapManager.GetBufferData(chroma);
            int[] permdata = _bitmapManager.GetBufferData(permimage);
            
            int total = chroma.getWidth() * chroma.getHeight();
            for(int i=0;i<total;i++)
            {
                // Alpha is masked out; for example a chroma pixel 0xFF102030 gives r=16, g=32,
                // b=48 and keeps its map pixel only when the key is exactly (16, 32, 48).
                long rgb = data[i];
                long r = (rgb & 0xFF0000) >> 16;
                long g = (rgb & 0x00FF00) >>  8;
                long b =  rgb & 0x0000FF;
                
                if ((r != red) || (g != green) || (b != blue))
                {
                	permdata[i] = 0;
                }
           }

            // The zeros go into the buffer returned for permimage, and that same image object is
            // returned.
            return permimage;
	    }
	    
	    /**
	     * Loads the map at imageMapPath and masks it with chromaImage; returns null when either
	     * image is missing.
	     */
	    public BufferedImage GenerateChromaImage(BufferedImage chromaImage, String imageMapPath, ChromaKeyColour chromaKeyColour)
	    {
	    	int red = chromaKeyColour.Red();
	    	int green = chromaKeyColour.Green();
	    	int blue = chromaKeyColour.Blue();
	    	BufferedImage doorOverlay = null;

	    	BufferedImage permImage = _bitmapManager.LoadImage(imageMapPath);
	    	if ((chromaImage != null) && (permImage != null))
	    	{
	    		doorOverlay = MixChromaAndMap(chromaImage, permImage, red, green, blue);
	    		// Flushes the caller's chroma image after use; nulling the parameter only clears
	    		// the local reference.
	    		chromaImage.flush();
	    		chromaImage = null;
	    	}
	    	return doorOverlay;
	    }
	    
	    /**
	     * Takes the permutation from the argument, else the current one, and returns without
	     * changes when neither exists; the chosen one becomes current.
	     */
	    public void MergeHandlesLayer(ChromaKeyColour chromaColour, DoorHandlePermutation doorHandlePermutation, PaintCanvas paintcanvas, ControlPanel controlPanel)
	    {
	    	String matchingChroma = null;
	    	String bitmapName = null;
	    	DoorHandlePermutation doorHandlePermutationToUse = null;
	    	
	    	if (doorHandlePermutation != null)
	    		doorHandlePermutationToUse = doorHandlePermutation;
	    	else if (_currentDoorHandlePermutation != null)
	    		doorHandlePermutationToUse = _currentDoorHandlePermutation;
	    	
	    	if (doorHandlePermutationToUse == null)
	    		return;
	    	
	    	_currentDoorHandlePermutation = doorHandlePermutationToUse;
	    			
	    	matchingChroma = doorHandlePermutationToUse._matchingChroma;
	    	bitmapName = doorHandlePermutationToUse._bitmapName;
	    	
	    	// A selected material overrides both maps only if the handle's list holds a
	    	// permutation that Equals it; otherwise the handle's own chroma and bitmap are used.
	    	if (_currentMaterialPermutation != null)
	    	{
	        for(int i = 0; i < doorHandlePermutationToUse._permutationList.size(); i++)
	        {
	        	DoorHandleMaterialPermutation doorHandleMaterialPermutation = doorHandlePermutationToUse._permutationList.get(i);
	        	if (doorHandleMaterialPermutation.Equals(_currentMaterialPermutation))
	        	{
	        		matchingChroma = doorHandleMaterialPermutation._matchingChromaMap;
	        		bitmapName = doorHandleMaterialPermutation._permutationMap;
	        		break;
	        	}      
	        }   
	    	}

	        BufferedImage matchingchromaMap = _bitmapManager.LoadImage(matchingChroma);
	        BufferedImage doorHandleOverlay = GenerateChromaImage(matchingchromaMap, bitmapName, chromaColour);

	        // Set even when the overlay is null, which happens when either map failed to load.
	        _overlaySystem.SetHandlesImage(doorHandleOverlay);

	        // The chroma map goes to the room highlighting listener only when it loaded.
	        if (matchingchromaMap != null)
	        {
	        	controlPanel.GetRoomHighlightingListener().SetNewHandlesChromaBuffer(matchingchromaMap);

	        	matchingchromaMap.flush();
	        }
	        
	        matchingchromaMap = null;
	    }    

		/**
		 * Each new permutation becomes current at once, so later material registrations attach to
		 * it.
		 */
		public void AddDoorHandlePermutation(String bitmapName, String name, String matchingChroma, String lightMask)
		{
			DoorHandlePermutation doorHandlePermutation = new DoorHandlePermutation(bitmapName, name, matchingChroma, lightMask);
			
			_currentDoorHandlePermutation = doorHandlePermutation;
			
			_singleHandlePermutations.add(doorHandlePermutation);
		}
		
	    /**
	     * Precondition: a permutation must be current, since the material is appended to its list.
	     */
	    public void RegisterDoorHandleMaterialPermutation(String bitmapName, String Name, String matchingChroma, int red, int green, int blue)
	    {
	    	DoorHandleMaterialPermutation doorHandleMaterialPermutation = new DoorHandleMaterialPermutation(bitmapName, Name, matchingChroma, red, green, blue);
	    	
	    	_currentDoorHandlePermutation._permutationList.add(doorHandleMaterialPermutation);
	    }
    
	    /**
	     * Same as the colour overload but takes a fourth path string in place of the RGB values.
	     */
	    public void RegisterDoorHandleMaterialPermutation(String bitmapName, String Name, String matchingChroma, String fullBitmap)
	    {
	    	DoorHandleMaterialPermutation doorHandleMaterialPermutation = new DoorHandleMaterialPermutation(bitmapName, Name, matchingChroma, fullBitmap);
	    	
	    	_currentDoorHandlePermutation._permutationList.add(doorHandleMaterialPermutation);
	    }

}
