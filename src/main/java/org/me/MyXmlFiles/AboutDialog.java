/*
 * Wraps a caller-supplied panel in a dialog at a fixed position and size, with the panel filling
 * the BorderLayout content pane.
 */
package org.me.MyXmlFiles;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class AboutDialog extends JDialog 	{
    
    /** Creates a dialog showing the given panel */
	  public AboutDialog(JPanel ObjectPanel) {
		  getContentPane().setLayout(new BorderLayout());
		  setLocation(220, 200);
          setSize(680,150);
  		  // Adding without a constraint puts the panel in BorderLayout's centre region, so it
  		  // takes the whole dialog area.
  		  getContentPane().add(ObjectPanel);
	    }
}
