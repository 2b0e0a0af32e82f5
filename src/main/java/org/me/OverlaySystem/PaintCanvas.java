/*
 * Composites a room picture from layered images into this Swing panel, and also prints that
 * picture as one page. The image holding the room elements is the base. The doors, oven and
 * handles images are drawn over it, the result is adjusted for brightness by the BitmapManager,
 * and it is stretched to fill the panel. On screen a highlight mask is drawn over it at 30%
 * opacity; when printing, text labels for the chosen ranges and worktop are drawn instead. The
 * highlight methods pick pixels by matching an RGB key in a chroma map, and change the pixel array
 * the BitmapManager returns for the highlight layer. print sets `_printing` and then calls paint
 * under a page transform, so the two methods share that flag.
 */
package org.me.OverlaySystem;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;

import org.me.MyXmlFiles.ChromaKeyColour;
import org.me.MyXmlFiles.RoomElement;

public class PaintCanvas extends JPanel implements Printable
{
	/**
	 * Source of every layer image, and of the flag that says whether paint draws the room or a
	 * placeholder.
	 */
	OverlaySystem _overlaySystem;
	
	float[] elements = {
    0.1111f, 0.1111f, 0.1111f,
    0.1111f, 0.1111f, 0.1111f,
    0.1111f, 0.1111f, 0.1111f};
    
	/**
	 * Brightness on a 0–255 scale; it is divided by 255 before use, so the default of 255 gives a
	 * factor of 1.0 and 128 gives about 0.502.
	 */
	public long _brightness = 255;
	  
	/**
	 * Used only to reach the control panel, which supplies the BitmapManager, the chosen ranges,
	 * the room elements and the instruction text.
	 */
	ImagingLoadBar _bitmapProgressBar;
	
	/**
	 * Composited room picture kept between paints, so it is not reallocated on every repaint.
	 */
	BufferedImage _offscreenBuffer = null;
	BufferedImage _roomBuffer = null;
	/**
	 * Mask drawn at 30% opacity over the room on screen; the highlight methods below need it to be
	 * set first.
	 */
	BufferedImage _highlightLayer = null;
	  
	String _currentElement = null;
	
	BitmapManager _bitmapManager = null;
	
	/**
	 * True only while print is running, so that paint draws the print labels instead of the
	 * highlight mask.
	 */
	boolean _printing = false;
	  BufferedImage _Logo = null;
	
	public void SetHighlightLayer( BufferedImage bufferedImage )
	{
		if ( bufferedImage == null )
		{
			int pooo = 1;
		}
		
		// Flushes the replaced image to release its cached resources before the new reference
		// (possibly null) is stored.
		if ( _highlightLayer != null )
		{
			_highlightLayer.flush();
			_highlightLayer = null;
		}
		
		_highlightLayer = bufferedImage;
	}

	public BufferedImage GetHighlightLayer()
	{
		return _highlightLayer;
	}
	
	
	  public void SetLayerName( String name )
	  {
		  _currentElement = name;
	  }
	  
	  /**
	   * Loads the logo through the BitmapManager at construction, so the manager must be able to
	   * resolve it by that file name.
	   */
	  public PaintCanvas( BitmapManager bitmapManager, OverlaySystem overlaySystem, ImagingLoadBar progressBar )
	  {
		  _overlaySystem = overlaySystem;
		  _bitmapProgressBar = progressBar;
		  _bitmapManager = bitmapManager;
		  _Logo = bitmapManager.LoadImage("arangeit.jpg");
	  }
	  
	  
	  /**
	   * Returns the buffer that paint composites into; it stays null until the first paint after
	   * initialisation.
	   */
	  public BufferedImage GetOnScreenBuffer()
	  {
		  return _offscreenBuffer;
	  }

/**
 * Builds the same layered, brightness-adjusted picture as paint, but at the room image's own size,
 * into a temporary buffer that is released afterwards, and with no highlight, labels, banner or
 * logo.
 */
public void GenerateRoomImage( Graphics2D g2 )
{

	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

	BufferedImage im = _overlaySystem.GetRoomElementsImage();

	if ( im == null )
	return;
	
	
	 BufferedImage offscreen = new BufferedImage( im.getWidth(), im.getHeight(), BufferedImage.TYPE_INT_ARGB ); 
		
	 Graphics2D offscreenSurface = offscreen.createGraphics();

	if ( _overlaySystem.GetRoomElementsImage() != null )
		offscreenSurface.drawImage(im, 0, 0, this );

	// The door layer is drawn only when doors are enabled, and the handles below also need doors
	// enabled, so turning doors off hides both.
	if ( _overlaySystem.GetDoorsImage() != null && _overlaySystem.RenderDoors() )
		offscreenSurface.drawImage(_overlaySystem.GetDoorsImage(), 0, 0, null ); 

	 if ( _overlaySystem.GetOvenImage() != null && _overlaySystem.RenderOvens()  )
	            offscreenSurface.drawImage(_overlaySystem.GetOvenImage(), 0, 0, null );

	 if ( _overlaySystem.GetHandlesImage() != null && _overlaySystem.RenderDoors() && _overlaySystem.RenderHandles() )
		offscreenSurface.drawImage( _overlaySystem.GetHandlesImage(), 0, 0, null );

	  int w = im.getWidth();
	  int h = im.getHeight();

	  // The pixel data and the brightness factor are handed to BrightenColour together; the factor
	  // is `_brightness` / 255.
	  int[]  doorsBufferData = _bitmapProgressBar._controlPanel.GetBitmapManager().GetBufferData( offscreen );
	  _bitmapProgressBar._controlPanel.GetBitmapManager().BrightenColour( offscreen, ((float)_brightness)/255.0f, doorsBufferData  );

	  // The composite is drawn at its natural width and height at the origin of the given
	  // graphics.
	  g2.drawImage( offscreen,0, 0,w, h, null ); 
	  offscreenSurface.dispose();
	  offscreen.flush();
	  offscreen = null;

}
		  
	  @Override
	  public void paint(Graphics g)
	  {
		  Graphics2D g2 = (Graphics2D)g.create(); // a copy: it is disposed at the end, the caller's stays
		 

		  // Until the overlay system has finished initialising, paint shows only a placeholder
		  // message instead of the room.
		  if ( _overlaySystem._completedInitialisation == true )
		  {
			  g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			  g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );

			  BufferedImage im = _overlaySystem.GetRoomElementsImage();
			  
			  if ( im == null )
				  return;
			  
			  
			  // The buffer is reallocated only when the room image changes size; otherwise it is
			  // reused and drawn over.
			  if (  _offscreenBuffer == null || _offscreenBuffer.getWidth() != im.getWidth() || _offscreenBuffer.getHeight() != im.getHeight() )
				  _offscreenBuffer = new BufferedImage( im.getWidth(), im.getHeight(), BufferedImage.TYPE_INT_ARGB ); 
				
			 Graphics2D offscreenSurface = _offscreenBuffer.createGraphics();
			
			if ( _overlaySystem.GetRoomElementsImage() != null )
				offscreenSurface.drawImage(im, 0, 0, this );

			if ( _overlaySystem.GetDoorsImage() != null && _overlaySystem.RenderDoors() )
				offscreenSurface.drawImage(_overlaySystem.GetDoorsImage(), 0, 0, null ); 
			
			 if ( _overlaySystem.GetOvenImage() != null && _overlaySystem.RenderOvens()  )
			            offscreenSurface.drawImage(_overlaySystem.GetOvenImage(), 0, 0, null );
		            
			 if ( _overlaySystem.GetHandlesImage() != null && _overlaySystem.RenderDoors() && _overlaySystem.RenderHandles() )
				offscreenSurface.drawImage( _overlaySystem.GetHandlesImage(), 0, 0, null );
			
			// The panel size, not the image size, sets the drawn size, so the composite is
			// stretched to fill the panel.
			int w = getSize().width;
			int h = getSize().height;
			
			        int[]  doorsBufferData = _bitmapProgressBar._controlPanel.GetBitmapManager().GetBufferData( _offscreenBuffer );
			        _bitmapProgressBar._controlPanel.GetBitmapManager().BrightenColour( _offscreenBuffer, ((float)_brightness)/255.0f, doorsBufferData  );

			        
			        
			        g2.drawImage( _offscreenBuffer,0, 0,w, h, null ); 
			
			        
			// On screen the highlight layer is stretched to the same w×h as the room, so that its
			// pixels line up with the room.
			if ( _printing == false )
			{
					    AlphaComposite ac2 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.3f);
						g2.setComposite( ac2 );
						g2.drawImage( _highlightLayer, 0, 0,w, h, null ); 
			}
			else
			{
				Font font = new Font("arial", Font.ITALIC, 18 );
				g2.setColor(Color.BLACK);
				g2.setFont(font);
				
				  // Show the range chosen
				  if ( _bitmapProgressBar._controlPanel._primaryDoorRange != null )
				  {
					  // Labels go at y = h+40 and h+68, below the stretched room picture; the
					  // worktop label is in a second column at x = 450.
					  g2.drawString("Primary Range: "+ _bitmapProgressBar._controlPanel._primaryDoorRange._rangeName, 20 , h+40);						  
				  }
				  else
				  {
					  g2.drawString("Primary Range: None Chosen", 20 , h+40);						  
				  }
				  
				  if ( _bitmapProgressBar._controlPanel._secondaryDoorRange != null )
				  {
					  g2.drawString("Secondary Range: "+ _bitmapProgressBar._controlPanel._secondaryDoorRange._rangeName, 20 , h+68);						  
				  }
				  else
				  {
					  g2.drawString("Secondary Range: None Chosen", 20 , h+68);						  
				  }
				  
				  
				  // Reports None Chosen both when there is no Worktop element and when it has no
				  // current material.
				  RoomElement worktopElement = _bitmapProgressBar._controlPanel.GetRoomElementsReader().GetRoomElement( "Worktop" );
				  
				  if ( worktopElement != null )
				  {
					  if ( worktopElement._roomElement._currentMaterialEntry != null )
					  {
						  g2.drawString("Worktop: "+ worktopElement._roomElement._currentMaterialEntry._Name, 450 , h+40);						  
					  }
					  else
					  {
						  g2.drawString("Worktop: None Chosen", 450 , h+40);						  
					  }
				  }
				  else
				  {
					  g2.drawString("Worktop: None Chosen", 450 , h+40);						  
				  }
				  
				  
			}
			  
			     // A half-transparent white rounded box (550×33 at 10,10) sits behind the
			     // instruction text, which is then drawn opaque at baseline (30,30).
			     AlphaComposite ac2 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f);
	 			   g2.setComposite(ac2);
	 			   
	 			   getSize();
	 			   
	 			   int rectHeight = 33;				   
	 			   
	 			  Font font = new Font("arial", Font.PLAIN, 14 );
	 				g2.setFont(font);
	 				  
	 			   g2.setColor(Color.WHITE);
	 			   g2.fillRoundRect( 10, 10, 550, rectHeight,9,9); 
	 			   ac2 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1.0f);
	 			   g2.setColor(Color.BLACK);
	 			   g2.setComposite(ac2);
	 			 	
					g2.drawString(_bitmapProgressBar._controlPanel.GetInstructionText(), 30, 30);
			 			 
	 			   

	 			  ac2 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.8f);
	 			   g2.setComposite(ac2);
					
						float imageWidth = 325.0f;
						float imageHeight = 144.0f;
						
						// The logo is scaled to 0.7 of 325×144, giving 227.5×100.8 before the int
						// casts, and placed so that its lower-right corner meets the panel's.
						float scalar = 0.7f;
						
						// Logo in the bottom right corner
						g2.drawImage(_Logo,  (int)(getWidth() - (imageWidth*scalar)), (int)(getHeight() - (imageHeight*scalar)), (int)(imageWidth*scalar), (int)(imageHeight*scalar), null);
			  
			// Disposing g2 here does not affect the caller's graphics, because g2 is a copy made
			// by create.
			g2.dispose();
			g2 = null;
			offscreenSurface.dispose();
			offscreenSurface = null;
		  }
		  else
		  {
			  // We're not initalised yet, so show standard graphic
			  g2.clearRect(0,0,600, 400 );
			  // The placeholder clears a fixed 600×400 area whatever the panel size.
			  getSize();
	    	   
	  		  Font font = new Font("arial", Font.ITALIC, 18 );
			  g2.setFont(font);
			  g2.drawString("Setting up room...", 30, 30);
			  
		  }
			  
			  
		     
	  }
	  
	  /**
	   * Zeros every pixel, which is fully transparent in ARGB.
	   */
	  public void ClearHighlightLayer()
	  {
			int[] data = _bitmapProgressBar._controlPanel.GetBitmapManager().GetBufferData( _highlightLayer );

			for ( int i=0; i< data.length; i++ )
				data[i] = 0;

			  
	  }
	  
	  /**
	   * Index i is the same pixel in every array, so both arrays must be at least as long as the
	   * highlight data. Each pixel whose chroma colour matches the key is copied from
	   * pasteInThisData.
	   */
	  public void AddHighlight( ChromaKeyColour removeColour, int[] pasteInThisData, int[] chromaMapToUse  )
	  {
			int[] data = _bitmapProgressBar._controlPanel.GetBitmapManager().GetBufferData( _highlightLayer );

			for ( int i=0; i< data.length; i++ )
			{
				int chromaPixel = chromaMapToUse[i];
		
				// Only the RGB bytes are compared and alpha is ignored; for example, 0xFF336699
				// gives red 51, green 102 and blue 153.
				long red = (chromaPixel & 0x00FF0000) >> 16;
				long green = (chromaPixel & 0x0000FF00) >> 8;
				long blue = (chromaPixel & 0x000000FF);
	
				if ( red == removeColour._red && green == removeColour._green && blue == removeColour._blue )
					data[i] = pasteInThisData[i];
			}

			  
	  }

	  
	  
	  /**
	   * Same as AddHighlight, but a matching pixel is skipped when its pixel in subtractMap equals
	   * subtractChromaColour.
	   */
	  public void AddHighlightWithSubtract( ChromaKeyColour removeColour, int[] pasteInThisData, int[] chromaMapToUse, int[] subtractMap, ChromaKeyColour subtractChromaColour  )
	  {
			int[] data = _bitmapProgressBar._controlPanel.GetBitmapManager().GetBufferData( _highlightLayer );

			for ( int i=0; i< data.length; i++ )
			{
				int chromaPixel = chromaMapToUse[i];
		
				long red = (chromaPixel & 0x00FF0000) >> 16;
				long green = (chromaPixel & 0x0000FF00) >> 8;
				long blue = (chromaPixel & 0x000000FF);
	
				if ( red == removeColour._red && green == removeColour._green && blue == removeColour._blue )
				{
					int subtractPixel = subtractMap[i];
					long secondCheckRed = (subtractPixel & 0x00FF0000) >> 16;
					long secondCheckGreen = (subtractPixel & 0x0000FF00) >> 8;
					long secondCheckBlue = (subtractPixel & 0x000000FF);
					
					// A difference in any one channel is enough to paste.
					if ( secondCheckRed != subtractChromaColour._red || secondCheckGreen != subtractChromaColour._green || secondCheckBlue != subtractChromaColour._blue )
					data[i] = pasteInThisData[i];
				}
			}

			  
	  }
	  
	  /**
	   * Clears matched pixels to transparent zero and leaves all other pixels unchanged.
	   */
	  public void RemoveHighlight( ChromaKeyColour removeColour, int[] chromaMapToUse  )
	  {
			int[] data = _bitmapProgressBar._controlPanel.GetBitmapManager().GetBufferData( _highlightLayer );

			for ( int i=0; i< data.length; i++ )
			{
				int chromaPixel = chromaMapToUse[i];
		
				long red = (chromaPixel & 0x00FF0000) >> 16;
				long green = (chromaPixel & 0x0000FF00) >> 8;
				long blue = (chromaPixel & 0x000000FF);
	
				if ( red == removeColour._red && green == removeColour._green && blue == removeColour._blue )
					data[i] = 0;
			}

			  
	  }

	  /**
	   * Prints a single page: the panel is fitted to the imageable area and then drawn by paint
	   * with `_printing` set.
	   */
	  @Override
	  public int print( Graphics graphics, PageFormat pageFormat, int pageIndex ) throws PrinterException
	  {
		  _printing = true;
		  
		  // Any page index above 0 returns NO_SUCH_PAGE and resets the flag, so only page 0
		  // prints.
		  if ( pageIndex > 0 )
		  {
			  _printing = false;
			  return NO_SUCH_PAGE;
		  }
		  
		  Graphics2D g2d = (Graphics2D)graphics;
		  
		  double width = pageFormat.getImageableWidth();
		  double height = pageFormat.getImageableHeight();
		  
		  double imageWidth = getWidth();
		  double imageHeight = getHeight();
		  // Example: a 400×800 panel on a page 468 wide and 648 high takes the else branch, giving
		  // scale 0.81, an end width of 324, and translateX = (468−324)/2 = 72, which centres it
		  // horizontally.
		  double aspectRatio = imageHeight / imageWidth;
		  
		  double scaleX = 0.0;
		  double scaleY = 0.0;
		  int translateX = 0;
		  int translateY = 0;
		  double scaleFactor = 0.0;
		  
		  // Fit the panel to the page, keeping its aspect ratio
		  if ( imageWidth > imageHeight )
		  {
			  scaleFactor = width / imageWidth;
			  scaleX = scaleFactor;
			  double endWidth = imageWidth * scaleX;
			  double endHeight = endWidth * aspectRatio;
			  scaleY = endHeight / imageHeight;
			  translateY = 0;
		  }
		  else
		  {
			  scaleFactor = height / imageHeight;
			  scaleY = scaleFactor;
			  double endHeight = imageHeight * scaleY;
			  double endWidth = endHeight / aspectRatio;
			  scaleX = endWidth / imageWidth;
			  translateX = (int)(0.5 * (width - endWidth));
		  }
		  
		  // The translation moves the origin to the page's imageable area plus the centring
		  // offset, and the scale that follows applies after it.
		  g2d.translate( pageFormat.getImageableX() + translateX, pageFormat.getImageableY() + translateY );
		  g2d.scale( scaleX, scaleY );
		  
		  paint( g2d );
		  
		  // Only the scale is undone; the translation stays on the printer graphics.
		  g2d.scale( 1.0 / scaleX, 1.0 / scaleY );
		  
		  // Resetting the flag makes screen paints draw the highlight mask again after printing.
		  _printing = false;
		  return PAGE_EXISTS;
	  }
        
  }
