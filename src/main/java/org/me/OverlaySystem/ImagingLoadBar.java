/*
 * Runs the image-compositing jobs for door ranges, room elements and door handles as SwingWorker
 * background tasks, and drives one shared progress bar while they run. Each public Process method
 * builds a worker, usually stores it in a field of the control panel, registers this object as its
 * property listener and calls execute. The workers load rendered constant and chroma bitmaps
 * through the BitmapManager and key them with colours from ChromaKeyMaterials. They write the
 * results into the OverlaySystem's doors and room-elements images and move the progress bar at
 * fixed milestones. The Western Homes worker depends on the range workers: it polls the workers
 * held in the control panel until isDone is true before it reads the doors image.
 */
package org.me.OverlaySystem;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import org.me.MyXmlFiles.ChromaKeyColour;
import org.me.MyXmlFiles.ChromaKeyMaterials;
import org.me.MyXmlFiles.ControlPanel;
import org.me.MyXmlFiles.DoorHandleMaterialPermutation;
import org.me.MyXmlFiles.DoorRange;
import org.me.MyXmlFiles.MaterialEntry;
import org.me.MyXmlFiles.RoomElementPermutation;
import org.me.MyXmlFiles.RoomElementsReader;

/**
 * Owns the progress bar and the control panel that every inner worker reads through the enclosing
 * instance, and acts as the property-change listener for each worker it starts. The image-reader
 * and action callbacks are implemented with empty bodies.
 */
public class ImagingLoadBar implements IIOReadProgressListener , ActionListener, PropertyChangeListener
{
	/**
	 * Shared by all workers; any worker may call setValue or setString on it while another is
	 * still running.
	 */
	JProgressBar _progressBar;
	/**
	 * Source of the bitmap manager, chroma key materials, highlighting listener and canvas, and
	 * the holder of references to running workers so that one worker can poll another.
	 */
	ControlPanel _controlPanel;
		
	public JProgressBar GetProgressBar()
	{
		return _progressBar;
	}
		
	/**
	 * The workers replace this text themselves, with "Redecorating..." while working and
	 * "RoomStudio" when done.
	 */
	public void SetText(String s)
	{
		_progressBar.setString(s);
	}
		
	/**
	 * Starts the variant range worker, which does the same compositing as ProcessDoors without
	 * touching the progress bar during the work. It is stored in _alternativeDoorRangeProcessing,
	 * the field the Western Homes worker polls.
	 */
	public void WestonProcessDoors( OverlaySystem overlaySystem, 
			   						 RoomElementsReader roomElementsreader, 
			   						 PaintCanvas paint, 
			   						 ChromaKeyColour chromaKeyColour, 
			   						 DoorRange doorRangePermutation, 
			   						 boolean doorRangeSetAlso, 
			   						 boolean processHighlightLayer )
	{
		_controlPanel.DoorsAreNotCurrentlyAColourMix();
		    
		// Assigning a new worker replaces the reference the control panel held; any earlier worker
		// keeps running, because nothing here cancels it.
		_controlPanel._alternativeDoorRangeProcessing = new AlternativeDoorRangeProcessing( overlaySystem, 
				 								   										    roomElementsreader, 
				 								   										    paint, 
				 								   										    chromaKeyColour, 
				 								   										    doorRangePermutation, 
				 								   										    doorRangeSetAlso, 
				 								   										    processHighlightLayer );

	    // The listener is registered before execute so state and progress events from the worker
	    // reach propertyChange, which only acts on "progress".
	    _controlPanel._alternativeDoorRangeProcessing.addPropertyChangeListener(this);
	    _controlPanel._alternativeDoorRangeProcessing.execute();		    
	}

	/**
	 * Same set-up as WestonProcessDoors, but the worker reports milestones on the bar and is kept
	 * in _rangeProcessingTask, which the Western Homes worker always waits on.
	 */
	public void ProcessDoors( OverlaySystem overlaySystem, 
							  RoomElementsReader roomElementsreader, 
							  PaintCanvas paint, 
							  ChromaKeyColour chromaKeyColour, 
							  DoorRange doorRangePermutation, 
							  boolean doorRangeSetAlso, 
							  boolean processHighlightLayer )
	{
		_controlPanel.DoorsAreNotCurrentlyAColourMix();
		    
		_controlPanel._rangeProcessingTask = new DoorRangeProcessing( overlaySystem, 
				 													  roomElementsreader, 
				 													  paint, 
				 													  chromaKeyColour, 
				                                                      doorRangePermutation, doorRangeSetAlso, processHighlightLayer );

	    _controlPanel._rangeProcessingTask.addPropertyChangeListener(this);
	    _controlPanel._rangeProcessingTask.execute();		    
	}
		
	/**
	 * The worker receives controlPanel as an argument and keeps it in its own field, while the
	 * Process call and the storing of the worker use this object's _controlPanel.
	 */
	public void ProcessWesternHomes( ControlPanel controlPanel, DoorRange doorRange, boolean bShowProgress, boolean doorsOnly )
	{
		_controlPanel.DoorsAreNotCurrentlyAColourMix();
		    
	    _controlPanel._westernHomesThread = new Process_ApplyWesternHomesProcessing( controlPanel, doorRange, bShowProgress, doorsOnly );

	    _controlPanel._westernHomesThread.addPropertyChangeListener(this);
	    _controlPanel._westernHomesThread.execute();		    
	}
	
	/**
	 * Background job that switches the doors to the control panel's primary range, waits for the
	 * range workers, and then paints the secondary range into the doors layer wherever a pixel
	 * matches a highlight mapper colour.
	 */
	public class Process_ApplyWesternHomesProcessing extends SwingWorker<Void, Void>
	{
		DoorRange _doorRange = null;
		/**
		 * This field shadows the enclosing _controlPanel, so every _controlPanel inside this class
		 * means the constructor argument.
		 */
		ControlPanel _controlPanel = null;
		/**
		 * When false, the only bar update is the reset to 0 at the end of doInBackground.
		 */
		boolean _bShowProgress = false;
		boolean _doorsOnly = false;
		
		public Process_ApplyWesternHomesProcessing( ControlPanel controlPanel, DoorRange doorRange, boolean bShowProgress, boolean doorsOnly )
		{
			_bShowProgress = bShowProgress;
			_doorRange = doorRange;
			_controlPanel = controlPanel;
			_doorsOnly = doorsOnly;
		}
		
		/**
		 * Order matters: the range change must finish before the doors image is read, because that
		 * image is what the range worker has just produced.
		 */
		@Override
		protected Void doInBackground() throws Exception 
		{			
			BitmapManager bitmapManager = _controlPanel.GetBitmapManager();

			if( _bShowProgress == true )
				_progressBar.setValue(0);
			
			BufferedImage constant = null;
			BufferedImage doorChromaMixed = _controlPanel.GetOverlaySystem().GetDoorsImage();
			BufferedImage chroma = null;
			
			// The primary and secondary ranges are read from the control panel when the worker
			// runs, not taken from _doorRange, which is only recorded at the end.
			DoorRange primaryChoice = _controlPanel._primaryDoorRange;
			DoorRange secondaryChoice = _controlPanel._secondaryDoorRange;

			// Without doorsOnly the full range-set change runs and the alternative worker is
			// awaited; with doorsOnly only the doors layer is changed. In both cases the plain
			// range worker is then awaited.
			if( _doorsOnly == false )
			{
				// update the room elements and doors layers...

				_controlPanel.WestonRangeSetChange( primaryChoice );
							
		        // The loop body is empty, so this background thread keeps checking isDone until
		        // the stored worker has finished.
		        while( _controlPanel._alternativeDoorRangeProcessing.isDone() == false )
		        {
		  		}
			}
			else
				_controlPanel.DoorsOnlyRangeChange( primaryChoice, false );

			// wait for the door range processing to finish...

	        while( _controlPanel._rangeProcessingTask.isDone() == false )
	        {
	  		}
		
	        // take the doors layer produced by the range processing
	        
			BufferedImage doorsLayer = _controlPanel.GetOverlaySystem().GetDoorsImage();
			
	        // Clears the doors colour before the layer is rebuilt, as the range workers also do
	        // when they start.
	        _controlPanel.GetRoomElementsReader().SetDoorsColor(null);

			// A null primary range means doors-only. In that case the chroma is the highlighting
			// listener's original doors image rather than a file loaded here.
			boolean deleteChroma = primaryChoice == null;

			if( deleteChroma == true )
			{
				constant = bitmapManager.LoadImage( _controlPanel.GetRoomElementsReader()._doorsOnly );
				
				// when the primary choice is null it means that we have chosen doorsonly and so there is no door range neccessary
				
				chroma = _controlPanel.GetRoomHighlightingListener()._originalDoorsBufferedImage;
				
				if( _bShowProgress == true )
					_progressBar.setValue(40);
			}
			else
			{
				// With progress shown, a range choice moves the bar to 20 after the constant and
				// to 40 after the chroma. The full run reads 0, 20, 40, 50, 70, 80, 100 and then
				// 0.
				constant = bitmapManager.LoadImage(primaryChoice._renderedConstant._renderedConstant);
				
				if( _bShowProgress == true )
					_progressBar.setValue(20);
			
				chroma = bitmapManager.LoadImage(primaryChoice._renderedChroma._renderedChroma);

				if( _bShowProgress == true )
					_progressBar.setValue(40);
			}

			// The secondary range is applied only when a "Doors" chroma key colour is configured;
			// otherwise the doors image left by the range worker stays as it is.
			ChromaKeyColour chromaKeyColour = _controlPanel.GetChromaKeyMaterials().GetColour("Doors");
			    
	        if( chromaKeyColour != null )
	        {
	        	doorChromaMixed = doorsLayer;
		        	
	        	if( _bShowProgress == true )
	        		_progressBar.setValue(50);

	        	// ApplySecondary sets the doors image to its target itself, so the call below sets
	        	// the same image a second time.
	        	ApplySecondary( secondaryChoice, doorChromaMixed, chroma );

				if( _bShowProgress == true )
					_progressBar.setValue(70);

	        	_controlPanel.GetOverlaySystem().SetDoorsImage( doorChromaMixed );	
	        }
	        if( deleteChroma == true )
	        {
		        chroma.flush();
		        chroma = null;	        	
	        }

			// Doors are deselected after the new layer is in place, and the permutation given to
			// the constructor is recorded as current only afterwards.
			_controlPanel.DeSelectAllDoors();

			if( _bShowProgress == true )
				_progressBar.setValue(80);

			_controlPanel.SetCurrentDoorsOnlyPermutation( _doorRange );

			if( _bShowProgress == true )
				_progressBar.setValue(100);

			// Runs whether or not progress is shown, so the bar always ends at 0.
			_progressBar.setValue(0);
	    	return null;
	    }

		/**
		 * Writes into target the secondary range's constant pixel wherever the individual-door
		 * chroma pixel equals a highlight mapper's chroma colour and the range chroma pixel is not
		 * the excluded colour. A null secondary range falls back to the doors-only constant.
		 */
		void ApplySecondary( DoorRange secondaryChoice, BufferedImage target, BufferedImage rangeChroma )
		{
			BufferedImage constant = null;
			BufferedImage chroma = null;
			String renderedConstant = null;
			
			if( secondaryChoice == null )
			{
				renderedConstant = _controlPanel.GetRoomElementsReader()._doorsOnly;
				constant = _controlPanel.GetBitmapManager().LoadImage( renderedConstant );
			}
			else
			{
				renderedConstant = secondaryChoice._renderedConstant._renderedConstant;
				constant = _controlPanel.GetBitmapManager().LoadImage( renderedConstant );
			}

			// The chroma compared here is the listener's individual-doors original, not the
			// rangeChroma argument, which is only used for the exclusion test.
			chroma = _controlPanel.GetRoomHighlightingListener()._originalindividualDoorsBufferedImage;
			
		    // All four arrays are read with the same index a, so each image must supply at least
		    // width times height values of target in the same pixel order, or the loop runs past
		    // an array's end.
		    int[] highlightRangedata = _controlPanel.GetBitmapManager().GetBufferData( constant );
			int[] chromadata = _controlPanel.GetBitmapManager().GetBufferData( chroma );
		    int[] mixedindata = _controlPanel.GetBitmapManager().GetBufferData( target );
		    int[] rangeChromaData = _controlPanel.GetBitmapManager().GetBufferData( rangeChroma );
		    
		    
			// For example, a 1024 by 768 target gives 786432 pixels, each tested against every
			// mapper.
			int total = target.getWidth()*target.getHeight();
			
			for( int a=0;a<total;a++)
			{
				// Widening to long sign-extends, but each mask keeps one byte. For 0xFF336699 the
				// result is red 0x33 = 51, green 0x66 = 102 and blue 0x99 = 153, and alpha is
				// ignored.
				long originaldataColor = chromadata[a];
				
				long originalred = (originaldataColor & 0X00FF0000) >> 16;
				long originalgreen = (originaldataColor & 0X0000FF00) >> 8;
				long originalblue = originaldataColor & 0X000000FF;	

				int rangeChromaVal = rangeChromaData[a];

				long rangered = (rangeChromaVal & 0X00FF0000) >> 16;
				long rangegreen = (rangeChromaVal & 0X0000FF00) >> 8;
				long rangeblue = rangeChromaVal & 0X000000FF;	
				
				// pixels of colour (100,50,50) in the range chroma are left untouched
				if( rangered == 100 && rangegreen == 50 && rangeblue == 50 )
				{
					int poo = 1;
				}
				else
				{
					// A linear scan over the mappers in list order, where the first mapper whose
					// colour matches wins. A pixel with no match keeps the value target already
					// had.
					int size = _controlPanel._highlightMapper.size();
					for( int b=0;b<size;b++)
					{
						HighlightMapper highlightMapper = _controlPanel._highlightMapper.get(b);
						
	if( highlightMapper._chromaColour._red == originalred
			&&
			highlightMapper._chromaColour._green == originalgreen
			&&
			highlightMapper._chromaColour._blue == originalblue
			)
{
						// Copies the whole ARGB value of the constant pixel, alpha included.
						mixedindata[a] = highlightRangedata[a];
						break;
					}				
				}			
			}
		    
			}
		    constant.flush();
	        constant = null;	        	

			_controlPanel.GetOverlaySystem().SetDoorsImage( target );	
		}
		
	    /**
	     * Runs on the event dispatch thread after doInBackground returns and repaints the canvas.
	     * Unlike the range workers, it leaves the bar text unchanged.
	     */
	    @Override
	    public void done() 
	    {
	    	_controlPanel.GetPaintCanvas().updateUI();
	    	System.gc();
	    }
	}


	
	/**
	 * Background job that rebuilds the doors layer for one door range and, when asked, draws the
	 * range's room elements and carcass onto the room-elements image, reporting milestones on the
	 * bar.
	 */
	public class DoorRangeProcessing extends SwingWorker<Void, Void>
	{
		RoomElementsReader _roomElementsReader;
		PaintCanvas _paint;
		boolean _processHighlightLayer;
		ChromaKeyColour _chromaKeyColour;
		OverlaySystem _overlaySystem;
		DoorRange _doorRangePermutation;
		boolean _rangeSetAlso;
		
		
		public DoorRangeProcessing( OverlaySystem overlaySystem, RoomElementsReader roomElementsreader, PaintCanvas paint, ChromaKeyColour chromaKeyColour, DoorRange doorRangePermutation, boolean rangeSetAlso, boolean processHighlightLayer )
		{
			_paint = paint;
			_chromaKeyColour = chromaKeyColour;
			_roomElementsReader = roomElementsreader;
			_overlaySystem = overlaySystem;
			_doorRangePermutation = doorRangePermutation;
			_rangeSetAlso = rangeSetAlso;
			_processHighlightLayer = processHighlightLayer;
		}
		
			
		/**
		 * Each step reads and writes shared overlay images, so two of these workers running at
		 * once write into the same images.
		 */
		@Override
		protected Void doInBackground() throws Exception 
		{
	    	_progressBar.setString("Redecorating...");
	    	_progressBar.setValue(0); 
	    	
			BitmapManager bitmapManager = _controlPanel.GetBitmapManager();

			BufferedImage constant = null;
			BufferedImage mixed2 = null;
			BufferedImage chroma = null;
			String renderedConstant = null;

			boolean deleteChroma = false;
			
			_roomElementsReader.SetDoorsColor(null);

			// For a null range, the listener's original images are used directly. deleteChroma
			// stays false, so these shared images are not flushed at the end.
			if( _doorRangePermutation == null )
			{
				renderedConstant = _roomElementsReader._doorsOnly;
				constant = _controlPanel.GetRoomHighlightingListener()._originalBufferedImage;
				chroma = _controlPanel.GetRoomHighlightingListener()._originalDoorsBufferedImage;
			}
			else
			{
				renderedConstant = _doorRangePermutation._renderedConstant._renderedConstant;

				// A load failure is only printed, and the following steps then run with whichever
				// images are still null.
				try
				{
					constant = bitmapManager.LoadImage( renderedConstant );
					chroma = bitmapManager.LoadImage( _doorRangePermutation._renderedChroma._renderedChroma );
				}
				catch(Throwable loadError)
				{
					loadError.printStackTrace();
				}
				
				// Marks constant and chroma as loaded by this worker, so both are flushed once
				// they are no longer needed.
				deleteChroma = true;
			}
			
			try
			{
				_progressBar.setValue(45);
				// A separate load of the same constant file. constant is replaced by its
				// chroma-keyed version in the room-elements step, while mixed2 becomes the doors
				// layer.
				mixed2 = bitmapManager.LoadImage( renderedConstant );
				_progressBar.setValue(60);
			}
			catch(Throwable loadError)
			{
				loadError.printStackTrace();
			}
			

			// The permutation is recorded before any compositing, and is null in the doors-only
			// case.
			_controlPanel.SetCurrentDoorsOnlyPermutation( _doorRangePermutation );
			
			// carcass handling...
			
			ChromaKeyMaterials ckm = _controlPanel.GetChromaKeyMaterials();	
			ChromaKeyColour chromaKeyColour = ckm.GetColour( "RangeRoomElements" );
	
			// Room elements and carcass are drawn only when _rangeSetAlso is set, a
			// "RangeRoomElements" colour exists and a range was given.
			if( _rangeSetAlso == true )
			{
			    if( chromaKeyColour != null && _doorRangePermutation!=null )
			    {
					// get the carcass material entry and chroma colour...
		
					MaterialEntry carcassMat = null;
					
					if( _doorRangePermutation == null )
					{
						carcassMat = _controlPanel.GetRoomElementsReader().GetBackgroundMaterial( "Carcass" );
					}
					else
					{
						// The carcass comes from the range's own material entry and becomes the
						// reader's current carcass, even when that entry is null.
						carcassMat = _doorRangePermutation._carcassmaterialEntry;
					}
					
					BufferedImage carcassImage = null;
		
					_controlPanel.GetRoomElementsReader()._currentCarcass = carcassMat;
					
					ChromaKeyColour carcasschromaKeyColour = ckm.GetColour( "Carcass" );
					
					if( carcasschromaKeyColour != null && carcassMat != null )
					{
						try
						{
							_progressBar.setValue(74);
				        	// The carcass file is keyed against the listener's original image with
				        	// the "Carcass" colour, and the bar moves 74, 86, 90. A failure leaves
				        	// carcassImage as the plain load, or null.
				        	carcassImage = bitmapManager.LoadImage( carcassMat._constantEntry._renderedConstant._renderedConstant );
							_progressBar.setValue(86);
							carcassImage = bitmapManager.GenerateChromaImage( _controlPanel.GetRoomHighlightingListener()._originalBufferedImage, carcassImage, carcasschromaKeyColour ) ;	
							_progressBar.setValue(90);
						}
						catch(Throwable carcassError)
						{				
							carcassError.printStackTrace();
						}
					}
	
					// Draws straight onto the overlay's room-elements image, so the result shows
					// without a separate set call.
					Graphics2D mergedSurface = _overlaySystem.GetRoomElementsImage().createGraphics();	
					
					try
					{	
						// if we have a bufferedImage for the "door range set", then process it...
			
						constant = bitmapManager.GenerateChromaImage( chroma, constant, chromaKeyColour );
						mergedSurface.drawImage( constant, 0, 0,  null); // the range's own room elements, with or without a carcass
	
						// The carcass is drawn after the range constant so it lies on top. The
						// quality hints apply only to that draw.
						if( carcassImage != null )
						{
			 				mergedSurface.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
					        mergedSurface.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
		
					        mergedSurface.drawImage( carcassImage, 0, 0,  null);
			
			        		carcassImage.flush();
			        		carcassImage = null;	        	
		        		}
	
				        mergedSurface.dispose();
			        	mergedSurface = null;
					}
					catch ( Throwable e )
					{
			        	// Any failure while drawing ends the worker at once, which skips the doors
			        	// layer, the room-elements update and the flushes below.
			        	return null;
					}
					
			        System.gc();

			    	_progressBar.setValue(94);	
				}

		        } // if _rangeSetAlso...
	    	

		    // Only an image loaded by this worker is flushed; the listener's original is kept.
		    if( deleteChroma == true )
	        {
		        constant.flush();
		        constant = null;	        	
			}

	        System.gc();
	        
			// handle door and door only layers...
			
	        ChromaKeyColour dooronlychromaKeyColour = ckm.GetColour( "Doors" );
    	    // The doors image is replaced only when a "Doors" colour exists. If the keying throws,
    	    // mixed2 is still the plain constant load and is set as the doors layer.
    	    if( dooronlychromaKeyColour != null )
    	    {
    	    	try
    			{
    	    		mixed2 = bitmapManager.GenerateChromaImage( chroma, mixed2, dooronlychromaKeyColour );
        			
        			_progressBar.setValue(98);	
			}
			catch ( Throwable e )
			{
	        	e.printStackTrace();
			}

			_overlaySystem.SetDoorsImage( mixed2 );	
		}
    	    
		// The reader's range room elements are updated only for a real range, not for doors-only.
		if( _doorRangePermutation != null )
			_roomElementsReader.UpdateDoorRangeRoomElements( _doorRangePermutation );

		    System.gc();

    		if( deleteChroma == true )
	        {
		        chroma.flush();
		        chroma = null;	        	
			}
			
			if( _processHighlightLayer == true )
			{
			}
			
			
	    	// The bar is shown full and reset at once, and done later restores the "RoomStudio"
	    	// text.
	    	_progressBar.setValue(100);	

	    	_progressBar.setValue(0);
	    	
	    	return null;
	    }

	    /**
	     * Repaints the canvas passed in when the worker was created, on the event dispatch thread.
	     */
	    @Override
	    public void done() 
	    {
	    	_progressBar.setString("RoomStudio");
	    	_paint.updateUI();
	    	System.gc();
	    }
	}	

	
	/**
	 * The same compositing steps as DoorRangeProcessing, with no progress-bar calls inside
	 * doInBackground; only done updates the bar text.
	 */
	public class AlternativeDoorRangeProcessing extends SwingWorker<Void, Void>
	{
		RoomElementsReader _roomElementsReader;
		PaintCanvas _paint;
		boolean _processHighlightLayer;
		ChromaKeyColour _chromaKeyColour;
		OverlaySystem _overlaySystem;
		DoorRange _doorRangePermutation;
		boolean _rangeSetAlso;
		
		
		public AlternativeDoorRangeProcessing( OverlaySystem overlaySystem, RoomElementsReader roomElementsreader, PaintCanvas paint, ChromaKeyColour chromaKeyColour, DoorRange doorRangePermutation, boolean rangeSetAlso, boolean processHighlightLayer )
		{
			_paint = paint;
			_chromaKeyColour = chromaKeyColour;
			_roomElementsReader = roomElementsreader;
			_overlaySystem = overlaySystem;
			_doorRangePermutation = doorRangePermutation;
			_rangeSetAlso = rangeSetAlso;
			_processHighlightLayer = processHighlightLayer;
		}
		
			
		@Override
		protected Void doInBackground() throws Exception 
		{
			BitmapManager bitmapManager = _controlPanel.GetBitmapManager();

			BufferedImage constant = null;
			BufferedImage mixed2 = null;
			BufferedImage chroma = null;
			String renderedConstant = null;

			boolean deleteChroma = false;
			
			_roomElementsReader.SetDoorsColor(null);

			// As in DoorRangeProcessing, a null range uses the listener's originals, and these are
			// never flushed here.
			if( _doorRangePermutation == null )
			{
				renderedConstant = _roomElementsReader._doorsOnly;
				constant = _controlPanel.GetRoomHighlightingListener()._originalBufferedImage;
				chroma = _controlPanel.GetRoomHighlightingListener()._originalDoorsBufferedImage;
			}
			else
			{
				renderedConstant = _doorRangePermutation._renderedConstant._renderedConstant;

				try
				{
					constant = bitmapManager.LoadImage( renderedConstant );
					chroma = bitmapManager.LoadImage( _doorRangePermutation._renderedChroma._renderedChroma );
				}
				catch(Throwable loadError)
				{
					loadError.printStackTrace();
				}
				
				deleteChroma = true;
			}
			
			try
			{
				mixed2 = bitmapManager.LoadImage( renderedConstant );
			}
			catch(Throwable loadError)
			{
				loadError.printStackTrace();
			}
			

			_controlPanel.SetCurrentDoorsOnlyPermutation( _doorRangePermutation );
			
			// carcass handling...
			
			ChromaKeyMaterials ckm = _controlPanel.GetChromaKeyMaterials();	
			ChromaKeyColour chromaKeyColour = ckm.GetColour( "RangeRoomElements" );
	
			// Room elements and carcass are drawn only with _rangeSetAlso, a "RangeRoomElements"
			// colour and a non-null range.
			if( _rangeSetAlso == true )
			{
			    if( chromaKeyColour != null && _doorRangePermutation!=null )
			    {
					// get the carcass material entry and chroma colour...
		
					MaterialEntry carcassMat = null;
					
					if( _doorRangePermutation == null )
					{
						carcassMat = _controlPanel.GetRoomElementsReader().GetBackgroundMaterial( "Carcass" );
					}
					else
					{
						carcassMat = _doorRangePermutation._carcassmaterialEntry;
					}
					
					BufferedImage carcassImage = null;
		
					_controlPanel.GetRoomElementsReader()._currentCarcass = carcassMat;
					
					ChromaKeyColour carcasschromaKeyColour = ckm.GetColour( "Carcass" );
					
					if( carcasschromaKeyColour != null && carcassMat != null )
					{
						try
						{
				        	carcassImage = bitmapManager.LoadImage( carcassMat._constantEntry._renderedConstant._renderedConstant );
							carcassImage = bitmapManager.GenerateChromaImage( _controlPanel.GetRoomHighlightingListener()._originalBufferedImage, carcassImage, carcasschromaKeyColour ) ;	
						}
						catch(Throwable carcassError)
						{				
							carcassError.printStackTrace();
						}
					}
	
					// The range constant and then the carcass are drawn onto the shared
					// room-elements image in place.
					Graphics2D mergedSurface = _overlaySystem.GetRoomElementsImage().createGraphics();	
					
					try
					{	
						// if we have a bufferedImage for the "door range set", then process it...
			
						constant = bitmapManager.GenerateChromaImage( chroma, constant, chromaKeyColour );
						mergedSurface.drawImage( constant, 0, 0,  null); // the range's own room elements, with or without a carcass
	
						if( carcassImage != null )
						{
			 				mergedSurface.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
					        mergedSurface.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
		
					        mergedSurface.drawImage( carcassImage, 0, 0,  null);
			
			        		carcassImage.flush();
			        		carcassImage = null;	        	
		        		}
	
				        mergedSurface.dispose();
			        	mergedSurface = null;
					}
					catch ( Throwable e )
					{
			        	// A drawing failure returns early, so the doors image is not replaced and
			        	// the range's room elements are not updated.
			        	return null;
					}
					
			        System.gc();
				}

		        } // if _rangeSetAlso...
	    	

		    if( deleteChroma == true )
	        {
		        constant.flush();
		        constant = null;	        	
			}

	        System.gc();
	        
			// handle door and door only layers...
			
	        ChromaKeyColour dooronlychromaKeyColour = ckm.GetColour( "Doors" );
    	    // Without a "Doors" colour the doors image is left unchanged. This is the image the
    	    // Western Homes worker reads after polling isDone.
    	    if( dooronlychromaKeyColour != null )
    	    {
    	    	try
    			{
    	    		mixed2 = bitmapManager.GenerateChromaImage( chroma, mixed2, dooronlychromaKeyColour );
			}
			catch ( Throwable e )
			{
	        	e.printStackTrace();
			}

			_overlaySystem.SetDoorsImage( mixed2 );	
		}
    	    
		if( _doorRangePermutation != null )
			_roomElementsReader.UpdateDoorRangeRoomElements( _doorRangePermutation );

		    System.gc();

    		if( deleteChroma == true )
	        {
		        chroma.flush();
		        chroma = null;	        	
			}
			
			if( _processHighlightLayer == true )
			{
			}
			
	    	
	    	return null;
	    }

	    @Override
	    public void done() 
	    {
	    	_progressBar.setString("RoomStudio");
	    	_paint.updateUI();
	    	System.gc();
	    }
	}	

	    
	/**
	 * Unlike the door methods, this neither calls DoorsAreNotCurrentlyAColourMix nor stores the
	 * worker on the control panel.
	 */
	public void ProcessRoomElements( OverlaySystem overlaySystem, RoomElementsReader roomElementsreader, PaintCanvas paint, ChromaKeyColour chromaKeyColour, RoomElementPermutation roomElementPermutation )
	{
		RoomElementProcessingTask roomElementTask = new RoomElementProcessingTask( overlaySystem, roomElementsreader, paint, chromaKeyColour, roomElementPermutation );

		roomElementTask.addPropertyChangeListener(this);
		roomElementTask.execute();
	}

	/**
	 * Background job that redraws the final room image for one room element permutation through
	 * the RoomElementsReader.
	 */
	class RoomElementProcessingTask extends SwingWorker<Void, Void>
	{
		RoomElementsReader _roomElementsReader;
		PaintCanvas _paint;
		ChromaKeyColour _chromaKeyColour;
		OverlaySystem _overlaySystem;
		RoomElementPermutation _roomElementPermutation;
		
		public RoomElementProcessingTask( OverlaySystem overlaySystem, RoomElementsReader roomElementsreader, PaintCanvas paint, ChromaKeyColour chromaKeyColour, RoomElementPermutation roomElementPermutation )
		{
			_paint = paint;
			_chromaKeyColour = chromaKeyColour;
			_roomElementsReader = roomElementsreader;
			_overlaySystem = overlaySystem;
			_roomElementPermutation = roomElementPermutation;
		}
		
			
		@Override
		protected Void doInBackground() throws Exception 
		{
	    	_progressBar.setString("Redecorating...");
	    	_progressBar.setValue(0); 

	    	// Clears the colour of the reader's current room element before the image is rebuilt.
	    	_roomElementsReader._currentMyRoomElement.SetColor(null);

	        // All the drawing is delegated to the reader, using the control panel's width and
	        // height as read when the worker runs.
	        _roomElementsReader.UpdateFinalDrawingImage( _overlaySystem, _roomElementPermutation, _chromaKeyColour, _paint, _controlPanel._width, _controlPanel._height );
  
	        // The bar moves from 50 to 100 with no work in between, and done resets it to 0.
	        _progressBar.setValue(50);

	        _progressBar.setValue(100);
	        
	    	return null;
	    }

	    @Override
	    public void done() 
	    {
	    	_progressBar.setValue(0);
	    	_progressBar.setString("RoomStudio");
	    	_paint.updateUI();
	    	System.gc();
	    }
	}
		
	/**
	 * The worker is stored in _handlesProcessing on this object's control panel, while it works
	 * with the controlPanel argument.
	 */
	public void ProcessHandles( ControlPanel controlPanel, DoorHandleMaterialPermutation doorHandlePermutation, boolean bShowProgress )
	{
		_controlPanel._handlesProcessing = new HandlesProcessingTask( controlPanel, doorHandlePermutation, bShowProgress );

		_controlPanel._handlesProcessing.addPropertyChangeListener(this);
		_controlPanel._handlesProcessing.execute();
	}
		
	/**
	 * Background job that records a door handle material permutation and merges the handles layer
	 * onto the canvas when a "Handles" colour exists.
	 */
	public class HandlesProcessingTask extends SwingWorker<Void, Void>
	{
		/**
		 * This field shadows the enclosing _controlPanel, so inside this class the name means the
		 * constructor argument.
		 */
		ControlPanel _controlPanel = null;
		DoorHandleMaterialPermutation _doorHandlePermutation = null;
		boolean _bShowProgress = false;

		public HandlesProcessingTask( ControlPanel controlPanel, DoorHandleMaterialPermutation doorHandlePermutation, boolean bShowProgress )
		{
			_bShowProgress = bShowProgress;
			_controlPanel = controlPanel;
			_doorHandlePermutation = doorHandlePermutation;
		}
		
		@Override
		protected Void doInBackground() throws Exception 
		{			
			if( _bShowProgress == true )
				_progressBar.setValue(0);
			
			// The permutation is recorded before the colour check, so it is kept even when no
			// "Handles" colour is configured.
			_controlPanel.GetDoorHandlesReader().SetCurrentDoorHandleMaterialPermutation( _doorHandlePermutation );
			
			ChromaKeyColour chromaColour = _controlPanel.GetChromaKeyMaterials().GetColour("Handles");
			
			if( chromaColour != null )
			{
		        _controlPanel.GetDoorHandlesReader().SetHandlesColor(null);
	        	
				if( _bShowProgress == true )
					_progressBar.setValue(50);
				
				// The handles colour is cleared just before this merge, matching how the door
				// workers clear the doors colour.
				_controlPanel.GetDoorHandlesReader().MergeHandlesLayer( chromaColour, null, _controlPanel.GetPaintCanvas(), _controlPanel );
			}
			
				// With progress shown the bar reads 0, 50, 100, 0, or 0, 100, 0 when there is no
				// "Handles" colour.
				if( _bShowProgress == true )
				{
					_progressBar.setValue(100);
				
					_progressBar.setValue(0);
				}
	    	return null;
	    }
		
	    @Override
	    public void done() 
	    {
	    	// Resets the bar and its text after every run, whatever _bShowProgress was.
	    	_progressBar.setValue(0);
	    	_progressBar.setString("RoomStudio");
	    	_controlPanel.GetPaintCanvas().updateUI();
	    	System.gc();
	    }
	}
	
	/**
	 * Both fields are used directly by every Process method and worker, so they must be set here
	 * before any job is started.
	 */
	public ImagingLoadBar( ControlPanel controlPanel, JProgressBar imageLoadBar )
	{
		_controlPanel = controlPanel;
		_progressBar = imageLoadBar;
	}

	/**
	 * The image-reader callbacks have empty bodies, so reads reported to this listener do not move
	 * the bar.
	 */
	@Override
	public void sequenceStarted(ImageReader source, int minIndex) 
	{
	}

	@Override
	public void sequenceComplete(ImageReader source) 
	{
	}

	@Override
	public void imageStarted(ImageReader source, int imageIndex) {
	}

	@Override
	public void imageProgress(ImageReader source, float percentageDone) {
	}

	@Override
	public void imageComplete(ImageReader source) {
	}

	@Override
	public void thumbnailStarted(ImageReader source, int imageIndex,
			int thumbnailIndex) {
	}

	@Override
	public void thumbnailProgress(ImageReader source, float percentageDone) {
	}

	@Override
	public void thumbnailComplete(ImageReader source) {
	}

	@Override
	public void readAborted(ImageReader source) {
	}

	/**
	 * Has an empty body, so action events sent here have no effect.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
	}

	/**
	 * Invoked when a task's progress property changes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) 
	{
		// The workers in this class set the bar through setValue and never call setProgress. When
		// a "progress" event does arrive, the bar is switched to indeterminate before the value is
		// set.
		if ("progress" == evt.getPropertyName()) 
		{
			// SwingWorker progress values lie between 0 and 100 and arrive boxed, so they are
			// unboxed here.
			int progress = (Integer) evt.getNewValue();
			_progressBar.setIndeterminate(true);
			_progressBar.setValue(progress);
		}
	}
}
