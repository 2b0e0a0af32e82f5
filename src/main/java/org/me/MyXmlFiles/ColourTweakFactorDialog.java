/*
 * Swing panel whose slider, running from 0 to 512, sets a brightness value that the label shows
 * divided by 256, so 256 reads 1.0 and 512 reads 2.0. The constructor stores the canvas and the
 * starting value, builds the components, and then pushes the value into the slider and the label.
 * Slider events copy the slider position into _colourFactor. Drag and change events also write it
 * to the canvas brightness and ask the canvas to refresh, while property changes update only the
 * label.
 */
package org.me.MyXmlFiles;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.me.OverlaySystem.PaintCanvas;

public class ColourTweakFactorDialog extends JPanel
{
	public long GetColourFactorValue()
	{
		return _colourFactor;
	}
  	/**
  	 * Holds the raw slider scale (0 to 512), not the divided factor; the constructor overwrites
  	 * the 255 default.
  	 */
  	public long _colourFactor = 255;
  	PaintCanvas _Canvas = null;
    
    public ColourTweakFactorDialog(PaintCanvas paint, long colourFactor) 
    	{ 
    	_Canvas = paint;
	    _colourFactor = colourFactor; 
	    // This must run before the next line, because jSlider1 is null until initComponents
	    // creates it.
	    initComponents();
  		// The slider clamps the value to its range and fires a change event if the value differs
  		// from its default of 50. That event reloads _colourFactor and writes it to the canvas, so
  		// a starting value of 600 ends up as 512 in both places.
  		jSlider1.setValue((int)_colourFactor);
	    // The division is done in float, so 128 shows as 0.5.
	    valueLabel.setText( Float.toString( _colourFactor/256.0f ));
	    }

  	/**
  	 * The int slider value widens to long and always lies between 0 and 512.
  	 */
  	long GrabValueFromSlider()
  	{
  		int val = jSlider1.getValue();
  		return val;
  	}
  	

  // This method is called from within the constructor to
    // initialize the form.
    private void initComponents() {
    	jLabel1 = new JLabel();
    	jSlider1 = new JSlider();
    	jLabel2 = new JLabel();
    	jLabel3 = new JLabel();
    	jLabel4 = new JLabel();
    	valueLabel = new JLabel();

		setEnabled(false);
		jLabel1.setText("This slider indicates how much to brighten the image as a whole");

		// The minimum stays at the JSlider default of 0, which matches the "0.0" end label.
		jSlider1.setMaximum(512);
		jSlider1.setMinorTickSpacing(10);
		jSlider1.setPaintLabels(true);
		jSlider1.setPaintTicks(true);
		jSlider1.setToolTipText("Adjust the amount the colour is mixed");
		jSlider1.addMouseMotionListener(new MouseMotionAdapter() {
		    @Override
		    public void mouseDragged(MouseEvent evt) {
		        jSlider1MouseDragged(evt);
		    }
		});

		// Property change events cover bean properties rather than the value, and their handler
		// leaves the canvas untouched.
		jSlider1.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
			    jSlider1PropertyChange(evt);
			}
		    });

		// the keyboard and clicks on the track change the value without a drag
		jSlider1.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
			    // Null is passed because the handler never reads its event argument.
			    jSlider1MouseDragged(null);
			}
		    });

		// The end labels show 512/256 and 0/256.
		jLabel2.setText("2.0");

		jLabel3.setText("0.0");

		jLabel4.setText("Brightness Factor:");

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
		    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		    .addGroup(layout.createSequentialGroup()
		         .addGap(10, 10, 10)
		         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		              .addComponent(jLabel1)
		              .addGroup(layout.createSequentialGroup()
		                   .addComponent(jLabel4)
		                   .addGap(21, 21, 21)
		                   .addComponent(valueLabel, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
		              .addGroup(layout.createSequentialGroup()
		                   .addComponent(jLabel3)
		                   .addGap(14, 14, 14)
		                   .addComponent(jSlider1, GroupLayout.PREFERRED_SIZE, 
		                        GroupLayout.DEFAULT_SIZE, 
		                        GroupLayout.PREFERRED_SIZE)
		                   .addGap(20, 20, 20)
		                   .addComponent(jLabel2))))
		    );
		layout.setVerticalGroup(
		    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		    .addGroup(layout.createSequentialGroup()
		         .addGap(20, 20, 20)
		         .addComponent(jLabel1)
		         .addGap(6, 6, 6)
		         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		              .addComponent(jLabel4)
		              .addComponent(valueLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
		         .addGap(10, 10, 10)
		         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		              .addGroup(layout.createSequentialGroup()
		                   .addGap(10, 10, 10)
		                   .addComponent(jLabel3))
		              .addComponent(jSlider1, GroupLayout.PREFERRED_SIZE, 
		                   GroupLayout.DEFAULT_SIZE, 
		                   GroupLayout.PREFERRED_SIZE)
		              .addGroup(layout.createSequentialGroup()
		                   .addGap(10, 10, 10)
		                   .addComponent(jLabel2)))
		         .addContainerGap(13, Short.MAX_VALUE))
		    );

	    }

    private void jSlider1PropertyChange(PropertyChangeEvent evt)
    	{
	    _colourFactor = GrabValueFromSlider();
    	valueLabel.setText( Float.toString( _colourFactor/256.0f ));
      }

    private void jSlider1MouseDragged(MouseEvent evt)
    {
	    _colourFactor = GrabValueFromSlider();
	    valueLabel.setText( Float.toString( _colourFactor/256.0f ));

	    // trigger render
	    _Canvas._brightness = _colourFactor;
	    // Refreshes the canvas so it picks up the new brightness, then refreshes this panel.
	    _Canvas.updateUI();
	    updateUI();		      

      }
    
private JLabel jLabel1;
private JLabel jLabel2;
private JLabel jLabel3;
private JLabel jLabel4;
private JSlider jSlider1;
private JLabel valueLabel;
	
}
