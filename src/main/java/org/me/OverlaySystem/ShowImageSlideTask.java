/*
 * Fills the control panel's shared thumbnail bar, _controlPanel._panel, with buttons for one of
 * four kinds of content: door ranges, room element permutations, oven group materials or door
 * handle permutations. Each public PerformTask overload first lets KillOtherThreads cancel and
 * forget every tracked worker. It then creates one SwingWorker of the matching inner class,
 * records it in that kind's list and executes it. Each worker's doInBackground runs its Process
 * method on the event thread through invokeAndWait, and Process clears the panel before adding
 * buttons. Each worker's done method then sizes the panel at 98 pixels per component by 85 high
 * and refreshes it.
 */
package org.me.OverlaySystem;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.me.MyXmlFiles.ControlPanel;
import org.me.MyXmlFiles.DoorHandlePermutation;
import org.me.MyXmlFiles.DoorHandlesReader;
import org.me.MyXmlFiles.DoorRange;
import org.me.MyXmlFiles.OvenGroup;
import org.me.MyXmlFiles.RoomElement;
import org.me.MyXmlFiles.RoomElementPermutation;
import org.me.MyXmlFiles.RoomElementsReader;

public class ShowImageSlideTask 
{
    /**
     * Workers started by PerformTask, one list per kind. KillOtherThreads cancels and empties all
     * four lists before a new worker is added, so after each PerformTask only the newest worker is
     * tracked.
     */
    List<ShowDoorImagesBar> _threadDoorRunnings;
    List<ShowImagesBar> _threadRunnings;
	List<ShowHandlesImagesBar> _threadHandleRunnings;
	List<ShowOvenThumbnailsBar> _threadOvenRunnings;
    /**
     * Owns the shared _panel that every worker clears and refills. It also supplies the readers
     * and the bitmap manager used to find thumbnails.
     */
    ControlPanel _controlPanel;
	
	/**
	 * Starts with four empty worker lists, so the first PerformTask has nothing to cancel.
	 */
	public ShowImageSlideTask(ControlPanel controlPanel, JToolBar toolBar)
	{
        _controlPanel = controlPanel;
        _threadRunnings = new ArrayList<ShowImagesBar>();
        _threadDoorRunnings = new ArrayList<ShowDoorImagesBar>();
        _threadHandleRunnings = new ArrayList<ShowHandlesImagesBar>();
        _threadOvenRunnings = new ArrayList<ShowOvenThumbnailsBar>();
	}
	
	/**
	 * Builds one text button per single-handle permutation read from the control panel's door
	 * handle reader.
	 */
	class ShowHandlesImagesBar extends SwingWorker<Void, HandleThumbnailAction>
    {
        DoorHandlePermutation _currentDoorHandle;
		
		public ShowHandlesImagesBar(DoorHandlePermutation doorHandle)
        {
            _currentDoorHandle = doorHandle;
        }
        
        
		 /**
		  * Runs on the event thread. Each button's action is a DoorThumbnail with no icon and no
		  * range, so its look comes from the text, margin and bold 12-point font. The permutation
		  * itself goes to the HandleMouseListener. Appending at getComponentCount keeps the
		  * buttons in reader order, and an empty permutation list leaves the panel empty.
		  */
		 public Void Process()
         {
             _controlPanel._panel.removeAll();
             DoorHandlesReader doorHandlesReader = _controlPanel.GetDoorHandlesReader();
             for (int i=0; i < doorHandlesReader._singleHandlePermutations.size(); i++)
             {
                DoorHandlePermutation doorHandlePermutation = doorHandlesReader._singleHandlePermutations.get(i);
            	  
                 DoorThumbnail thumbAction = new DoorThumbnail(_controlPanel, null,null);
                JButton thumbButton = new JButton(doorHandlePermutation.toString());
                thumbButton.setAction(thumbAction);
                thumbButton.setMargin(new Insets(13,4,13,4));
                Font newFont = new Font("Arial", Font.BOLD, 12);
             	thumbButton.setFont(newFont);
            	 thumbButton.addMouseListener(new HandleMouseListener(_controlPanel, doorHandlePermutation));
            	thumbButton.setToolTipText(doorHandlePermutation.toString());
                _controlPanel._panel.add(thumbButton, _controlPanel._panel.getComponentCount());
             thumbButton.updateUI();
             // setAction replaced the label, so the text is set again
             thumbButton.setText(doorHandlePermutation.toString());
                 
             }
            return null;
            
         } 
		
		
		 @Override
	     protected Void doInBackground() throws Exception 
	     {
            // the bar is a Swing panel, so it is filled on the event thread, unless a newer task cancelled this one
            SwingUtilities.invokeAndWait(() -> { if (!isCancelled()) Process(); });
	        // Nothing is computed off the event thread, so the worker yields no value. The done
	        // method still runs afterwards, even when the worker was cancelled.
	        return null;
	     }
		 
		 /**
		  * Runs on the event thread after the worker ends, whether it finished or was cancelled.
		  * The width is 98 pixels per component: 12 handle buttons give 98 × 12 = 1176, so the
		  * preferred size is 1176 by 85.
		  */
		 @Override
	     public void done()
	     {
         	int numOfComponents = _controlPanel._panel.getComponentCount();
             int width = 98 * numOfComponents;
             _controlPanel._panel.setPreferredSize(new Dimension(width, 85));

         	_controlPanel._panel.updateUI();
	     }
	     
	} 
	
	/**
	 * Shows one image button per door range whose thumbnail the bitmap manager can locate,
	 * followed by a logo button. Every button's action carries the range passed to the constructor
	 * as the current range.
	 */
	class ShowDoorImagesBar extends SwingWorker<Void, DoorThumbnail>
    {
        DoorRange _currentDoorRange;
		
		public ShowDoorImagesBar(DoorRange doorRange)
        {
            _currentDoorRange = doorRange;
        }
        
        
		 /**
		  * The logo button is added first at index 0, and each range button is then inserted just
		  * before it. Ranges therefore keep reader order and the logo ends up last: [L], then [A,
		  * L], then [A, B, L]. A range whose thumbnail URL is null gets no button.
		  */
		 public Void Process()
         {
             _controlPanel._panel.removeAll();
             URL originalimageURL = getClass().getClassLoader().getResource("Logo.JPG");

             DoorIcon originalicon = new DoorIcon(_controlPanel, originalimageURL, null);
                DoorThumbnail originalthumbAction = new DoorThumbnail(_controlPanel, originalicon, _currentDoorRange);
                JButton originalthumbButton = new JButton(originalthumbAction);
                // The logo button's listener gets a null range, while each range button's listener
                // gets its own range.
                originalthumbButton.addMouseListener(new DoorRangeMouseListener(_controlPanel, null, originalthumbButton));
                originalthumbButton.setToolTipText("Powered by Brightplan");
                _controlPanel._panel.add(originalthumbButton, 0);

             RoomElementsReader doorRangesReader = _controlPanel.GetRoomElementsReader();
             for (int i=0; i < doorRangesReader._doorRanges.size(); i++)
             {
                 DoorRange range = doorRangesReader._doorRanges.get(i);
            	  URL imageURL = _controlPanel.GetBitmapManager().GetUrl(range.GetThumbnailPath());

            	 if (imageURL != null) 
            	{
            		DoorIcon icon = new DoorIcon(_controlPanel, imageURL, range);
                    	if (icon != null) 
                    	{
                    		DoorThumbnail thumbAction = new DoorThumbnail(_controlPanel, icon,_currentDoorRange);
                    		JButton thumbButton = new JButton(thumbAction);
                    		thumbButton.addMouseListener(new DoorRangeMouseListener(_controlPanel, range, thumbButton));
                    		// The material name is added to the tooltip only when it is present,
                    		// giving "maker - range in material" rather than "maker - range".
                    		if (range._materialName != null)
                    		{
                    			thumbButton.setToolTipText(range._manufacturerName + " - " + range._rangeName + " in " + range._materialName);
                    		}
                    		else
                    		{
                    			thumbButton.setToolTipText(range._manufacturerName + " - " + range._rangeName);
                    		}
                    		// insert before the logo button so it stays last
                    		_controlPanel._panel.add(thumbButton, _controlPanel._panel.getComponentCount() - 1);
                    	}
                    }


               }
           
            return null;
            
         } 

		
		 @Override
	     protected Void doInBackground() throws Exception 
	     {
            // the bar is a Swing panel, so it is filled on the event thread, unless a newer task cancelled this one
            SwingUtilities.invokeAndWait(() -> { if (!isCancelled()) Process(); });
	        return null;
	     }
		 
		 @Override
	     public void done()
	     {
        	// The count includes the logo button, so three ranges give 4 × 98 = 392 pixels of
        	// width.
        	int numOfComponents = _controlPanel._panel.getComponentCount();
            int width = 98 * numOfComponents;
            _controlPanel._panel.setPreferredSize(new Dimension(width, 85));

        	_controlPanel._panel.updateUI();
	     }
	     
	}
	
	/**
	 * Shows one image button per material entry of an oven group. Each button's action is tied to
	 * the given room element and to the permutation the group returns for that entry.
	 */
	class ShowOvenThumbnailsBar extends SwingWorker<Void, ThumbnailAction>
    {
        OvenGroup _ovenGroup;
        RoomElement _roomElement;
        
        public ShowOvenThumbnailsBar(RoomElement roomElement, OvenGroup ovenGroup)
        {
            _roomElement = roomElement;
            _ovenGroup = ovenGroup;
        }
        
        
		 public Void Process()
         {
             // Each button is inserted at index 0, so the buttons appear in reverse entry order.
             _controlPanel._panel.removeAll();
             int width = 0;
             for (int i=0; i < _ovenGroup._materialEntries.size(); i++) 
             {
                 RoomElementPermutation roomElemPerm = _ovenGroup.GetRoomElementPermutation(_ovenGroup._materialEntries.get(i));	      
                 // The width grows by 65 for every entry, whether or not a button is added for it.
                 width = width + 65;
                 String thumbnailPath = roomElemPerm._materialEntry._constantEntry.GetThumbnailPath();
                 // A path that is only the thumbnail folder prefix, with no file name after it, is
                 // replaced by a fixed default thumbnail.
                 if (thumbnailPath.equals("Renderings/Thumbnails/"))
                 	thumbnailPath = "Renderings/Thumbnails/110 Cherry.jpg";
                 // The path is trimmed before the lookup. If no URL is found, missing.jpg is tried
                 // next, and the entry is skipped only when both lookups return null.
                 URL imageURL = _controlPanel.GetBitmapManager().GetUrl(thumbnailPath.trim());
                 if (imageURL == null)
                 {
                 	imageURL = _controlPanel.GetBitmapManager().GetUrl("missing.jpg");
                 }
                 if (imageURL != null) 
                 {
                     ImageIcon icon = new ImageIcon(imageURL);
                     if (icon != null)
                     {

                         ThumbnailAction thumbAction = new ThumbnailAction(_controlPanel, icon, _roomElement, roomElemPerm);
                         JButton thumbButton = new JButton(thumbAction);
                         // A custom name becomes the tooltip only when it is non-null and
                         // non-empty; otherwise the permutation's own name is used.
                         if (roomElemPerm._materialEntry._customName != null && roomElemPerm._materialEntry._customName.length() > 0)
                         {
                         	thumbButton.setToolTipText(roomElemPerm._materialEntry._customName);
                         }
                         else
                         {
                         	thumbButton.setToolTipText(roomElemPerm.GetName());
                         }
                         _controlPanel._panel.add(thumbButton,0);
                     }
                 }
                 
                 // Set inside the loop, so after n entries the size is 65n by 100; for example, 4
                 // entries give 260 by 100. The done method later replaces this size.
                 _controlPanel._panel.setPreferredSize(new Dimension(width, 100));
                 
             }
             return null;
           	
         } 
		
		 @Override
	     protected Void doInBackground() throws Exception 
	     {
            // the bar is a Swing panel, so it is filled on the event thread, unless a newer task cancelled this one
            SwingUtilities.invokeAndWait(() -> { if (!isCancelled()) Process(); });
	        return null;
	     }
		 
		 @Override
	     public void done()
	     {
			 // Here updateUI runs before the resize, whereas the door and handle bars resize
			 // first. The size is again 98 pixels per component by 85.
			 _controlPanel._panel.updateUI();
         	int numOfComponents = _controlPanel._panel.getComponentCount();
             int width = 98 * numOfComponents;
             _controlPanel._panel.setPreferredSize(new Dimension(width, 85));

	     }
	     
	}
	
	
	/**
	 * Shows the permutations of one room element. For each permutation it chooses between a logo
	 * button, a plain colour swatch and an image thumbnail.
	 */
	class ShowImagesBar extends SwingWorker<Void, ThumbnailAction>
    {
        RoomElement _roomElement;
        
        public ShowImagesBar(RoomElement roomElement)
        {
            _roomElement = roomElement;
        }

        
        
		 public Void Process()
         {
             _controlPanel._panel.removeAll();
             
             // The panel has already been cleared, so the element named Handles ends with an empty
             // bar here.
             if (_roomElement.GetRoomElementName().equals("Handles"))
                 return null;
            int width = 0;

             System.out.println("There are " + _roomElement._permutationList.size() + " permutations");
             for (int i=0; i < _roomElement._permutationList.size(); i++)
             {
            	  // Counts 65 pixels for every permutation, even when no button is made for it.
            	  width = width + 65;
                 RoomElementPermutation roomElemPerm = _roomElement._permutationList.get(i);
                 String thumbnailPath = roomElemPerm.GetThumbnailPath();
                 // Path priority: for the Oven element, the material's constant-entry thumbnail.
                 // Otherwise the door range thumbnail is used when the permutation is range
                 // generated or simply has a door range. Failing both, the permutation's own path
                 // is kept.
                 if (_roomElement.GetRoomElementName().equals("Oven"))
                 	thumbnailPath = roomElemPerm._materialEntry._constantEntry.GetThumbnailPath();
                 else if (roomElemPerm.IsRangeGenerated())
                 {
   	          		thumbnailPath = roomElemPerm._materialEntry._doorRange.GetThumbnailPath();
                 }
                 else if (roomElemPerm._materialEntry._doorRange != null)
                 {		 //It's possible to have a door range and not be range generated
                     thumbnailPath = roomElemPerm._materialEntry._doorRange.GetThumbnailPath();
                 }
                 System.out.println("Thumbnail path for " + roomElemPerm.GetName() + " is " + thumbnailPath);
                 
                 // A null path means there is no image, so the permutation falls to the colour
                 // swatch branch unless it is background generated.
                 boolean textureTest = (thumbnailPath != null);
                 ThumbnailAction thumbAction;
                 JButton thumbButton;
                 
                 // Background-generated materials always show the logo resource, whatever their
                 // path. If building the icon throws, only the message is printed and the action
                 // gets a null icon.
                 if (roomElemPerm._materialEntry.IsBackgroundGenerated())
                 {
                     URL originalimageURL = getClass().getClassLoader().getResource("Logo.JPG");
                	 System.out.println("Getting resource from..." + originalimageURL);

                     ImageIcon originalicon = null;
                     try
                     {
                         originalicon = new ImageIcon(originalimageURL);
                     }
                     catch (Exception ex)
                     {
                         System.out.println("\nException " + ex.getMessage());
                     }
                     if (originalicon != null)
                     {
                    	 System.out.println("\nImage Icon did instantiate");
                     }
                     else
                     {
                    	 System.out.println("\nImage Icon did NOT instantiate");
                     }

                     thumbAction = new ThumbnailAction(_controlPanel, originalicon, _roomElement, roomElemPerm);
                     thumbButton = new JButton(thumbAction);
                     thumbButton.setToolTipText("Powered by Brightplan");
                     _controlPanel._panel.add(thumbButton,0);
                     System.out.println(" | Added Button");
                 }
                 
                 else if (textureTest == false)
                 {
                     int red = roomElemPerm._materialEntry._constantEntry.GetRed();
                     int green = roomElemPerm._materialEntry._constantEntry.GetGreen();
                     int blue = roomElemPerm._materialEntry._constantEntry.GetBlue();

                     ColourThumbnail icon = new ColourThumbnail(red, green, blue);
                     if (icon != null)
                     {
                         thumbAction = new ThumbnailAction(_controlPanel, icon, _roomElement, roomElemPerm);
                         thumbButton = new JButton(thumbAction);
                         // Used as the tooltip only when the custom name is null, for example
                         // "Red(200) Green(150) Blue(100)". An empty custom name still wins here,
                         // because only null is checked.
                         String colourStr = "Red(" + red + ") Green(" + green + ") Blue(" + blue + ")";
                         if (roomElemPerm._materialEntry._customName != null)
                         {
                        	 _controlPanel._panel.add(roomElemPerm._materialEntry._customName, thumbButton);
                             thumbButton.setToolTipText(roomElemPerm._materialEntry._customName);
                         }
                         else
                         {
                        	 _controlPanel._panel.add(roomElemPerm.GetName(), thumbButton);
                             thumbButton.setToolTipText(colourStr);
                         }
                     }
                 }
                 else
                 {
                    	System.out.println("\nGetting resource 2 from..." + thumbnailPath);
                    	// If the bitmap manager finds no URL for this path, no button is added for
                    	// the permutation.
                    	URL imageURL = _controlPanel.GetBitmapManager().GetUrl(thumbnailPath);
                        System.out.println("\nFound " + imageURL);
                        if (imageURL != null) 
                        {
                            System.out.println("\nInstantiating image icon " + imageURL);
                            ImageIcon icon = new ImageIcon(imageURL);
                            if (icon != null)
                            {
                                System.out.println("\nIcon exists");
                                thumbAction = new ThumbnailAction(_controlPanel, icon, _roomElement, roomElemPerm);
                                thumbButton = new JButton(thumbAction);
                                if (roomElemPerm._materialEntry._customName != null && roomElemPerm._materialEntry._customName.length() > 0)
                                {
                                	thumbButton.setToolTipText(roomElemPerm._materialEntry._customName);
                                }
                                else
                                {
                                	thumbButton.setToolTipText(roomElemPerm.GetName());
                                }
                                _controlPanel._panel.add(thumbButton,0);

                                System.out.println("\nAdded icon to panel");
                            }
                        }
                 }
             }
             // Provisional size of 65 pixels per permutation by 100; for example, 6 permutations
             // give 390 by 100. The done method then sets 98 pixels per component by 85.
             _controlPanel._panel.setPreferredSize(new Dimension(width, 100));

             return null;
         } 
		 
		 @Override
	     protected Void doInBackground() throws Exception 
	     {
			 // the bar is a Swing panel, so it is filled on the event thread, unless a newer task cancelled this one
			 SwingUtilities.invokeAndWait(() -> { if (!isCancelled()) Process(); });
	         return null;
	     }
		 
		 @Override
	     public void done()
	     {	
			 _controlPanel._panel.updateUI();
         	int numOfComponents = _controlPanel._panel.getComponentCount();
             int width = 98 * numOfComponents;
             _controlPanel._panel.setPreferredSize(new Dimension(width, 85));
	     }

	}
	
	
	
	/**
	 * Cancels every tracked worker of all four kinds without interrupting it, then empties each
	 * list. Each loop repeats until a full pass finds every worker done. Because cancel(false)
	 * marks a worker done at once, a pass that cancels something is followed by exactly one more
	 * pass. A cancelled worker whose Process has not yet run on the event thread skips it through
	 * its isCancelled check.
	 */
	public void KillOtherThreads()
	{
	    	boolean allFinished = false;
	        while (!allFinished)
	        {
	        	allFinished = true;
	        	for (int i=0; i < _threadRunnings.size(); i++)
	        	{
	        		ShowImagesBar runningThread = _threadRunnings.get(i);
	        		if (!runningThread.isDone())
	        		{
	        			runningThread.cancel(false);
	        			allFinished = false;
	        		}
	        	}
	        }
	        _threadRunnings.clear();
	        
	        allFinished = false;
	        while (!allFinished)
	        {
	        	allFinished = true;
	        	for (int i=0; i < _threadDoorRunnings.size(); i++)
	        	{
	        		ShowDoorImagesBar runningThread = _threadDoorRunnings.get(i);
	        		if (!runningThread.isDone())
	        		{
	        			runningThread.cancel(false);
	        			allFinished = false;
	        		}
	        	}
	        }
	        _threadDoorRunnings.clear();
	        
	        allFinished = false;
	        while (!allFinished)
	        {
	        	allFinished = true;
	        	for (int i=0; i < _threadHandleRunnings.size(); i++)
	        	{
	        		ShowHandlesImagesBar runningThread = _threadHandleRunnings.get(i);
	        		if (!runningThread.isDone())
	        		{
	        			runningThread.cancel(false);
	        			allFinished = false;
	        		}
	        	}
	        }
	    	_threadHandleRunnings.clear();

	        allFinished = false;
	        while (!allFinished)
	        {
	        	allFinished = true;
	        	for (int i=0; i < _threadOvenRunnings.size(); i++)
	        	{
	        		ShowOvenThumbnailsBar runningThread = _threadOvenRunnings.get(i);
	        		if (!runningThread.isDone())
	        		{
	        			runningThread.cancel(false);
	        			allFinished = false;
	        		}
	        	}
	        }
	    	_threadOvenRunnings.clear();
	}
	
	/**
	 * Every overload follows the same order: cancel and forget all earlier workers, record the new
	 * worker, then execute it. The result is true in every case.
	 */
	public boolean PerformTask(DoorRange doorRangeToShow)
	{
		KillOtherThreads();
		ShowDoorImagesBar showImages = new ShowDoorImagesBar(doorRangeToShow);
		_threadDoorRunnings.add(showImages);
		showImages.execute();
		return true;

	}
	
	/**
	 * Shows a room element's permutations; the element named Handles yields an empty bar.
	 */
	public boolean PerformTask(RoomElement roomElementToShow)
	{
		KillOtherThreads();
		ShowImagesBar showImages = new ShowImagesBar(roomElementToShow);
		_threadRunnings.add(showImages);
		showImages.execute();
		return true;

	}
	/**
	 * Shows an oven group's materials, each tied to the given room element.
	 */
	public boolean PerformTask(RoomElement roomElementToShow, OvenGroup ovenGroup)
	{
		KillOtherThreads();
		ShowOvenThumbnailsBar showOvens = new ShowOvenThumbnailsBar(roomElementToShow, ovenGroup);
		_threadOvenRunnings.add(showOvens);
		showOvens.execute();
		return true;

	}
	
	/**
	 * Shows every single-handle permutation from the control panel's door handle reader.
	 */
	public boolean PerformTask(DoorHandlePermutation doorhandleElementToShow) 
	{
		KillOtherThreads();
		ShowHandlesImagesBar showImages = new ShowHandlesImagesBar(doorhandleElementToShow);
		_threadHandleRunnings.add(showImages);
		showImages.execute();
		return true;
		
	}
}
