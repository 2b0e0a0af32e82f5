/*
 * A Swing panel that wraps a JColorChooser cut down to its first chooser panel, with an empty
 * preview. Each selection change goes to the ControlPanel through ChangeColour, and also to the
 * HSBGradient bar along with its HSB values from Color.RGBtoHSB. SetGradientBar has to be called
 * before the first selection change, because stateChanged uses _hsbGradient without checking for
 * null. RGBToHSV builds its own hue/saturation/value from the Arg and Module helpers.
 */
package org.me.OverlaySystem;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.me.MyXmlFiles.ControlPanel;

public class ColourChooser extends JPanel implements ChangeListener
{
	ControlPanel _controlPanel = null;
	String _roomElementName = null;
	HSBGradient _hsbGradient = null;
	
	void SetGradientBar(JPanel panel)
	{
		// The cast means any JPanel that is not an HSBGradient throws ClassCastException. The bar
		// starts at white, whose HSB is hue 0, saturation 0, brightness 1.
		_hsbGradient = ((HSBGradient)panel);
		
		// according to the hsb values, set the colour of the thompee
		float[] hsbVals = Color.RGBtoHSB(255, 255,255,null);
		
		_hsbGradient.SetCurrentColour(new Color(255, 255,255), hsbVals);
	}
			
	Color RGBToHSV(Color col)
	{
		int r = col.getRed();
		int g = col.getGreen();
		int b = col.getBlue();

		// The sum is divided as an int before it becomes a float, so the fraction is dropped, e.g.
		// (1+1+2)/3 gives 1.
		float grey = (r+g+b)/3; // greyscale version
		float xa = (float)(g - r) / (float)Math.sqrt(2.0);
		float ya = (float)(b+b-r-g) / (float)Math.sqrt(6.0);

		// For pure red (255,0,0): grey is 85 and value is 33. Arg gives -5π/6, which is -150
		// degrees, and adding 150 makes Hue 0. Saturation comes out as 100, because the angle
		// equals atan(sqrt 6).
		int value = (int)(grey / 2.55f);
		int Hue = (int)(Arg(xa, ya) * 180.0f/(float)Math.PI + 150.0f);
		int Saturation = (int)(Arg(grey, Module(r-grey, g-grey, b-grey)) * 100.0f / (float)Math.atan(Math.sqrt(6.0)));

		// A grey or black pixel has no meaningful hue, so it is forced to 0.
		if (Saturation == 0 || grey == 0.0f)  Hue=0;	

		if (Hue < 0)
			Hue += 360;
		if (Hue >=360)
			Hue -=360;   

		// convert back to Color, the hue scaled from 0..359 degrees to 0..255
		Color answer = new Color(Hue * 255 / 359,Saturation,value);

		return answer;
	}

	// returns the module of a vector
	float Module(float x, float y, float z)
	{
		return (float)Math.sqrt(x*x + y*y + z*z);
	}

	// returns the angle of the 2d vector (xa, ya)
	float Arg(float xa, float ya)
	{
		// Gives the angle of (xa, ya) in the range -π to π, and handles the axis cases before any
		// division by xa.
		float fArg = 0;
		if (xa == 0 && ya == 0)
			return fArg;
		if (xa == 0 && ya >= 0)
			return (float)Math.PI/2.0f;
		if (ya == 0 && xa < 0) 
			return (float)Math.PI;
		if (xa == 0 && ya < 0) 
			return -(float)Math.PI/2.0f;
		if (xa > 0){
			fArg = (float)(Math.atan(ya/xa));
			return fArg;
		}
		else if (xa < 0 && ya >= 0){
			fArg = (float)(Math.PI - Math.atan(-ya/xa));
			return fArg;
		}
		else if (xa < 0 && ya < 0){
			fArg = (float)(-Math.PI + Math.atan(-ya/-xa));
			return fArg;
		}
		return -1;
	}
	
  private javax.swing.JColorChooser jColorChooser1;
  
  // constructor
  public ColourChooser(ControlPanel controlPanel) 
  {
	  // This must run first, since the lines below dereference jColorChooser1.
	  initComponents();

	  // reference to the central control panel
	  _controlPanel = controlPanel;

	  // empty preview panel, keep only the first chooser panel
	  jColorChooser1.setPreviewPanel(new JPanel());
	  jColorChooser1.getSelectionModel().addChangeListener(this);
	  // Index 1 is removed over and over until only the first panel is left.
	  while (jColorChooser1.getChooserPanels().length > 1)
		  jColorChooser1.removeChooserPanel( jColorChooser1.getChooserPanels()[1] );
	  
	  setPreferredSize(new Dimension(450,140));
  }

  private void initComponents() 
  {
	  jColorChooser1 = new JColorChooser();
	  jColorChooser1.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
	  jColorChooser1.setOpaque(false);

	  GroupLayout layout = new GroupLayout(this);
	  this.setLayout(layout);
	  layout.setHorizontalGroup(
	      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	      .addGroup(layout.createSequentialGroup()
	          .addContainerGap()
	          .addComponent(jColorChooser1, GroupLayout.DEFAULT_SIZE, 431, Short.MAX_VALUE)
	          .addContainerGap()
	      )
	  );
	  layout.setVerticalGroup(
	      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	      .addGroup(layout.createSequentialGroup()
	          .addContainerGap()
	          .addComponent(jColorChooser1, GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE)
	          .addContainerGap()
	      )
	  );
  }
  
  @Override
  public void stateChanged(ChangeEvent e) 
  {
		Color newColor = jColorChooser1.getColor();
		_controlPanel.ChangeColour(newColor);
		
	    // according to the hsb values, set the colour of the thompee
	    float[] hsbVals = Color.RGBtoHSB(newColor.getRed(),newColor.getGreen(), newColor.getBlue(),null);
	    
	    _hsbGradient.SetCurrentColour(newColor, hsbVals);
  }

	public void SetRoomElementName(String roomElementName) 
	{
		_roomElementName = roomElementName;
	}
}
