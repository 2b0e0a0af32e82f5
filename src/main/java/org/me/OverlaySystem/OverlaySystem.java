/*
 * Holds the image layers of a scene (doors, room elements, handles and ovens), each with its own
 * show or hide flag, plus a chroma map and the chroma key materials passed to the constructor.
 * Each setter flushes the image it replaces before storing the new one. The getters hand back the
 * stored reference, which stays null until the matching setter runs. The paint canvas is not set
 * by the constructor and stays null until SetPaintCanvas is called.
 */
package org.me.OverlaySystem;

import java.awt.Image;
import java.awt.image.BufferedImage;

import org.me.MyXmlFiles.ChromaKeyMaterials;

public class OverlaySystem
{
	public boolean _completedInitialisation = false;
	ChromaKeyMaterials _chromaKeys;
	PaintCanvas _imageProducerObserver;

	
	Image _chromaImageBitmap;

	BufferedImage _doorsImage;
	BufferedImage _roomElementsImage;
	BufferedImage _handlesImage;
	BufferedImage _ovenImage;
	
	/**
	 * Every layer starts visible, so it is reported as drawable until its Hide method runs.
	 */
	boolean _showDoors = true;
	boolean _showHandles = true;
	boolean _showOvens = true;
	
	int maxPriority;
	
	  /**
	   * The background shares the room element slot, so a later SetRoomElementImage call replaces
	   * it.
	   */
	  public void SetBackgroundImage(BufferedImage background) 
	  {
	      SetRoomElementImage(background);
	  }

	  public boolean RenderDoors()
	  {
		  return _showDoors;
	  }

	  public boolean RenderHandles()
	  {
		  return _showHandles;
	  }
	  
	  public boolean RenderOvens()
	  {
		  return _showOvens;
	  }
	  
	  public void HideHandles()
	  {
		  _showHandles = false;
	  }

	  public void ShowHandles()
	  {
		  _showHandles = true;
	  }		  
	  
	  public void HideDoors()
	  {
		  _showDoors = false;
	  }
	  
	  public void ShowDoors()
	  {
		  _showDoors = true;
	  }
	  	  
	  public void HideOven()
	  {
		  _showOvens = false;
	  }
	  
	  public void ShowOven()
	  {
		  _showOvens = true;
	  }
	  
	  public void SetOvenImage( BufferedImage image )
	  {
		// Passing in the image already held flushes it and then stores it again.
		if ( _ovenImage != null )
		{
			_ovenImage.flush(); 
			_ovenImage = null;
		}
		  
		  _ovenImage  = image;
		  
	  }
	  
	  public void SetRoomElementImage( BufferedImage image )
	  {
		if ( _roomElementsImage != null )
		{
			_roomElementsImage.flush(); 
			_roomElementsImage = null;
		}
		  
		  
		  _roomElementsImage = image;
	  }

	  public void SetHandlesImage( BufferedImage image )
	  {
		if ( _handlesImage != null )
		{
			_handlesImage.flush(); 
			_handlesImage = null;
		}
		  
		  _handlesImage = image;
	  }

	  public void SetDoorsImage( BufferedImage image )
	  {
		if ( _doorsImage != null )
		{
			_doorsImage.flush(); 
			_doorsImage = null;
			// Only the doors setter also asks the JVM to collect garbage after dropping the old
			// image.
			System.gc();
		}
			
		  _doorsImage = image;
	  }

	  public BufferedImage GetDoorsImage()
	  {
		  return _doorsImage;
	  }

	  public BufferedImage GetOvenImage()
	  {
		  return _ovenImage;
	  }

	  
	  public BufferedImage GetRoomElementsImage()
	  {
		  return _roomElementsImage;
	  }

	  public BufferedImage GetHandlesImage()
	  {
		  return _handlesImage;
	  }

	  public void SetPaintCanvas( PaintCanvas paint )
	  {
		  _imageProducerObserver = paint;
	  }

	  /**
	   * The four images start null, so each getter returns null until its setter is called.
	   */
	  public OverlaySystem( ChromaKeyMaterials chromaKeys )
	  {
		  _doorsImage = null;
		  _roomElementsImage = null;
		  _handlesImage = null;
		  _ovenImage = null;
		  _chromaKeys = chromaKeys;

		  maxPriority =0;  
	  }

	  
	public void CreateChromaImage( Image chromaMap )
	{

		// The map is stored by reference, and no new image is built here.
		_chromaImageBitmap = chromaMap;
	}


}
