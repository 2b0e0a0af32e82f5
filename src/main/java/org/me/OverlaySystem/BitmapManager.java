package org.me.OverlaySystem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import org.me.MyXmlFiles.ChromaKeyColour;
import org.me.MyXmlFiles.Vec3;

/**
 * Pixel operations on int-backed images. Most methods read or write the arrays backing the images,
 * so edits land directly in the caller's images. Loops pair pixels by index, so images used
 * together need matching width and height.
 */
public class BitmapManager 
{
	List<MyBitmap> _permutationList;
	//list of permutations
	PaintCanvas _paintcanvas;
	// reference to the central paintcanvas that has very many elements in it :)
	ImagingLoadBar _bitmapProgressBar;
	
	// this is a crude mechanism through which we will be able to tell the
	// bitmap manager whether the directory structure is flattened or not
	boolean _flattenedDirectoryStructure = false;

	// constructor
	public BitmapManager(ImagingLoadBar bitmapProgressBar)
	{
		_bitmapProgressBar = bitmapProgressBar;
		_permutationList = new ArrayList<MyBitmap>();
	}

	public void SetPaintCanvas(PaintCanvas paintcanvas)
	{
		_paintcanvas = paintcanvas;
	}
	
	/**
	 * Returns null when either image is null. Otherwise imageMap itself is masked in place and
	 * returned, not a copy.
	 */
	public BufferedImage GenerateChromaImage(BufferedImage chroma, BufferedImage imageMap, ChromaKeyColour chromaKeyColour)
	{
		if (imageMap==null)
		{
			return null;
		}
		BufferedImage doorOverlay = null;
	
		if (chroma!=null && imageMap!=null)
		{
			doorOverlay = MixChromaAndMap( chroma, imageMap, chromaKeyColour.Red(), chromaKeyColour.Green(), chromaKeyColour.Blue());
		}
		return doorOverlay;
	}

	// this method is the 'ghost machine' to apply invisibility to any object in the room.
	public void ApplyInvisibility( BufferedImage chromaMap, 
							BufferedImage imageToInvisibilise,
							ChromaKeyColour colour, 
							ChromaKeyColour individualChroma, 
							ChromaKeyColour monochromaColour,
							BufferedImage individualMap 
							)
	{
		int[] chromaMapData = GetBufferData(chromaMap);
		int[] imageData = GetBufferData(imageToInvisibilise);
		int[] individualMapData = GetBufferData(individualMap);
		
		// loop through every pixel
		for( int i = 0; i < chromaMapData.length; i++)
		{
			// read out colour at this point
			long chromaColor = chromaMapData[ i ];
			// A pixel is cleared only when both maps hold their key colour at this index.
			// individualMapData must be at least as long as chromaMapData.
			long individualchroma = individualMapData[i];
			
			long chromared   = (chromaColor & 0xff0000) >> 16;
			long chromagreen = (chromaColor & 0x00ff00) >> 8;
			long chromablue   = (chromaColor & 0x0000ff);
			
			long individualred   = (individualchroma & 0xff0000) >> 16;
			long individualgreen = (individualchroma & 0x00ff00) >> 8;
			long individualblue   = (individualchroma & 0x0000ff);
			
			// test whether this is correct colour
			if (chromared == colour._red &&
				chromagreen == colour._green &&
				chromablue == colour._blue &&
				individualred == individualChroma._red &&
				individualgreen == individualChroma._green &&
				individualblue == individualChroma._blue )
			{
				// if it is => make it invisible.
				imageData[i] = 0x00000000;
			}
		}								
	}
	
		
	// Turn all colours into invisibility state
	public void Invisiblize(BufferedImage img)
	{
		int[] data = GetBufferData(img);
		int len = data.length;
		for( int i = 0; i < len; i++)
		{
			data[ i ] = 0x00000000;
		}
	}
	
	// Return coloured image from chroma and colour
	public BufferedImage GenerateChromaImage(String chromaImagePath, BufferedImage imageMap, ChromaKeyColour chromaKeyColour)
	{
		// Same masking as the other overload, with the chroma loaded from a classpath resource. A
		// missing or unreadable resource yields null rather than an exception.
		if (imageMap==null)
		{
			return null;
		}
		BufferedImage doorOverlay = null;
		BufferedImage chromaImage = null;
		// loading the image from the image path
		try 
		{
			chromaImage = LoadImage( chromaImagePath );
		}
		catch(Throwable ex)	
		{
			ex.printStackTrace();
		}
		
		if (chromaImage!=null && imageMap!=null)
		{
			doorOverlay = MixChromaAndMap( chromaImage, imageMap, chromaKeyColour.Red(), chromaKeyColour.Green(), chromaKeyColour.Blue());
		}
		else
		{
			int poo = 2;
		}
		
		if ( chromaImage != null )
		{
			chromaImage.flush();
			chromaImage = null;
		}
		return doorOverlay;
	}

	
	/**
	 * Monochrome tint: the grey average times brighten goes into red and green, clamped at 255,
	 * and blue is always 255. Example: (30, 60, 90) with brighten 2 gives average 60 and output
	 * (120, 120, 255).
	 */
	public void ColourHighlight(BufferedImage constant, float brighten, int[] writeTo)
	{
		if (constant == null)
		{
			return;
		}

		WritableRaster permr =  constant.getRaster();
		DataBuffer permdb = permr.getDataBuffer();
		if (permdb.getDataType() != DataBuffer.TYPE_INT)
		{
			throw new IllegalStateException("Hey that must be a int!");
		}
		if (permdb.getNumBanks() != 1)
		{
			throw new IllegalStateException("Uh - Someone else got to do this job!");
		}
		DataBufferInt permdbi = (DataBufferInt) permdb;
		int[] originaldata = permdbi.getData();

		int total = constant.getWidth() * constant.getHeight();

		for(int i = 0; i < total; i++)
		{
			long originaldataColor = originaldata[i];
			long originalred = (originaldataColor & 0xff0000) >> 16;
			long originalgreen = (originaldataColor & 0x00ff00) >> 8;
			long originalblue = (originaldataColor & 0x0000ff);


			float average = ( originalred + originalgreen +originalblue ) / 3.0f;
			
			float multiplyRed = average * brighten;
			multiplyRed = Math.min(multiplyRed, 255.0f); 
			
			float multiplyGreen = average * brighten;
			multiplyGreen = Math.min(multiplyGreen, 255.0f);  
			
			float multiplyBlue = 255;
			int finalr = ((int)multiplyRed) << 16;
			int finalg = ((int)multiplyGreen) << 8;
			int finalb = ((int)multiplyBlue);
			writeTo[i] = finalr | finalg | finalb | 0xff000000;					
		}		
	}

	/**
	 * Scales each channel by brighten into opaque pixels in writeTo. A colour that overflows keeps
	 * its direction instead of being clamped per channel.
	 */
	public void BrightenColour(BufferedImage constant, float brighten, int[] writeTo)
	{
		if (constant == null)
		{
			return;
		}

		WritableRaster permr =  constant.getRaster();
		DataBuffer permdb = permr.getDataBuffer();
		if (permdb.getDataType() != DataBuffer.TYPE_INT)
		{
			throw new IllegalStateException("Hey that must be a int!");
		}
		if (permdb.getNumBanks() != 1)
		{
			throw new IllegalStateException("Uh - Someone else got to do this job!");
		}
		DataBufferInt permdbi = (DataBufferInt) permdb;
		int[] originaldata = permdbi.getData();

		int total = constant.getWidth() * constant.getHeight();

		for(int i = 0; i < total; i++)
		{
			long originaldataColor = originaldata[i];
			long originalred = (originaldataColor & 0xff0000) >> 16;
			long originalgreen = (originaldataColor & 0x00ff00) >> 8;
			long originalblue = (originaldataColor & 0x0000ff);


			float multiplyRed = (float)originalred * brighten;
			float multiplyGreen = (float)originalgreen * brighten;
			float multiplyBlue =  (float)originalblue * brighten;

			// when a channel overflows, rescale the colour along its direction so that channel becomes 255
			if (multiplyRed > 255)
			{
				// Dividing 255 by red's share of the unit vector stretches it so red lands on 255.
				// Example: (200, 100, 50) with brighten 1.5 gives (300, 150, 75), rescaled to
				// (255, 127.5, 63.75) and stored as (255, 127, 63).
				Vec3 fullvect = new Vec3(multiplyRed,multiplyGreen,multiplyBlue);

				Vec3 unitVect =  new Vec3(fullvect);
				unitVect.Normalize();

				Vec3 axisVect = new Vec3(1,0,0);

				float dot = axisVect.dot(unitVect);
				fullvect = new Vec3(unitVect);
				fullvect.scale(255/dot);
				multiplyRed = fullvect.getX();
				multiplyGreen = fullvect.getY();
				multiplyBlue = fullvect.getZ();
			}
			// If green was larger than red it is still above 255 after the red step, and this
			// rescale brings both down, so the largest channel ends at 255.
			if (multiplyGreen > 255)
			{
				Vec3 fullvect = new Vec3(multiplyRed,multiplyGreen,multiplyBlue);

				Vec3 unitVect =  new Vec3(fullvect);
				unitVect.Normalize();

				Vec3 axisVect = new Vec3(0,1,0);

				float dot = axisVect.dot(unitVect);
				fullvect = new Vec3(unitVect);
				fullvect.scale(255/dot);
				multiplyRed = fullvect.getX();
				multiplyGreen = fullvect.getY();
				multiplyBlue = fullvect.getZ();

			}
			if (multiplyBlue > 255)
			{
				Vec3 fullvect = new Vec3(multiplyRed,multiplyGreen,multiplyBlue);

				Vec3 unitVect =  new Vec3(fullvect);
				unitVect.Normalize();

				Vec3 axisVect = new Vec3(0,0,1);

				float dot = axisVect.dot(unitVect);
				fullvect = new Vec3(unitVect);
				fullvect.scale(255/dot);
				multiplyRed = fullvect.getX();
				multiplyGreen = fullvect.getY();
				multiplyBlue = fullvect.getZ();

			}

			int finalr = ((int)multiplyRed) << 16;
			int finalg = ((int)multiplyGreen) << 8;
			int finalb = ((int)multiplyBlue);
			writeTo[i] = finalr | finalg | finalb | 0xff000000;					
		}
	}

	// return the int pixel data backing the supplied image
	public int[] GetBufferData(BufferedImage bufferedImage )
	{
		WritableRaster r = bufferedImage.getRaster();
		// must be a single bank int buffer
		DataBuffer db = r.getDataBuffer();
		if (db.getDataType() != DataBuffer.TYPE_INT)
		{
			throw new IllegalStateException("Hey that must be a int!");
		}
		if (db.getNumBanks() != 1)
		{
			throw new IllegalStateException("Uh - Someone else got to do this job!");
		}
		DataBufferInt dbi = (DataBufferInt) db;
		int[] data = dbi.getData();
	

		return data;
	}
	

	// Mix the supplied colour with the image supplied
	public void MixImageWithColour(BufferedImage constant, Color color, int[] writeTo)
	{
		if (constant == null)
		{
			return;
		}

		WritableRaster permr =  constant.getRaster();
		DataBuffer permdb = permr.getDataBuffer();
		if (permdb.getDataType() != DataBuffer.TYPE_INT)
		{
			throw new IllegalStateException("Hey that must be a int!");
		}
		if (permdb.getNumBanks() != 1)
		{
			throw new IllegalStateException("Uh - Someone else got to do this job!");
		}
		DataBufferInt permdbi = (DataBufferInt) permdb;
		int[] originaldata = permdbi.getData();

		int total = constant.getWidth() * constant.getHeight();

		for(int i = 0; i < total; i++)
		{
			long originaldataColor = originaldata[i];
			long originalred = (originaldataColor & 0xff0000) >> 16;
			long originalgreen = (originaldataColor & 0x00ff00) >> 8;
			long originalblue = (originaldataColor & 0x0000ff);


			float multiplyRed = ((float)originalred / 255.0f) * ((float)color.getRed() / 255.0f);
			float multiplyGreen = ((float)originalgreen / 255.0f) * ((float)color.getGreen() / 255.0f);
			float multiplyBlue = ((float)originalblue / 255.0f) * ((float)color.getBlue() / 255.0f);

			multiplyRed *= 255.0f;
			multiplyGreen *= 255.0f;
			multiplyBlue *= 255.0f;

			int finalr = ((int)multiplyRed) << 16;
			int finalg = ((int)multiplyGreen) << 8;
			int finalb = ((int)multiplyBlue);
			writeTo[i] = finalr | finalg | finalb | 0xff000000;					
		}		
	}

	// Return a mixed buffered image
	public BufferedImage MixImageWithColour(BufferedImage constant, Color color)
	{
		if (constant == null)
		{
			return null;
		}
		BufferedImage blendedImg = new BufferedImage(constant.getWidth(), constant.getHeight(), BufferedImage.TYPE_INT_ARGB);
		
		// get the data of the new image
		int[] newdata =  GetBufferData(blendedImg);
		
		// now mix the image with the supplied colour
		MixImageWithColour(constant, color, newdata);
		
		return blendedImg;
	}

	// Mix image with the lightmask permutation
	public BufferedImage MixImage(BufferedImage constant, BufferedImage Lightmask)
	{
		if (constant == null)
		{
			return null;
		}

		if (Lightmask == null)
		{
			return null;
		}

		BufferedImage blendedImg = new BufferedImage(constant.getWidth(), constant.getHeight(), BufferedImage.TYPE_INT_ARGB);

		// get the data of the new image
		int[] newdata = GetBufferData( blendedImg ); 

		int[] originaldata =  GetBufferData( constant );

		int[] lightmaskdata = GetBufferData( Lightmask );

		int total = blendedImg.getWidth() * blendedImg.getHeight();

		for(int i = 0; i < total; i++)
		{
			long originaldataColor = originaldata[i];
			long lightmaskDataColor = lightmaskdata[ i ];
			long originalred = (originaldataColor & 0xff0000) >> 16;
			long originalgreen = (originaldataColor & 0x00ff00) >> 8;
			long originalblue = (originaldataColor & 0x0000ff);

			long grayScaleValue = (lightmaskDataColor & 0xff0000) >> 16;
			float fGrayScaleValue = ((float)grayScaleValue / 255.0f);

			float multiplyRed = (float)originalred * fGrayScaleValue;
			float multiplyGreen = (float)originalgreen * fGrayScaleValue;
			float multiplyBlue = (float)originalblue * fGrayScaleValue;

			int finalr = ((int)multiplyRed) << 16;
			int finalg = ((int)multiplyGreen) << 8;
			int finalb = ((int)multiplyBlue);
			newdata[i] = finalr | finalg | finalb | 0xff000000;					
		}
		return blendedImg;
	}

	// Mix chroma and map together
	public BufferedImage MixChromaAndMap( BufferedImage chroma, BufferedImage permimage, int redComp, int greenComp, int blueComp)
	{
		// get the data of both images
		int[] data = GetBufferData( chroma );
		int[] permdata = GetBufferData( permimage );

		// now go through the data and get rid of any values that don't match the supplied colour range
		int total = chroma.getWidth() * chroma.getHeight();

		for(int i = 0; i < total; i++)
		{
			long rgb      = data[i];
			if ( ((rgb & 0xff0000)>>16) == redComp && ((rgb & 0x00ff00)>>8) == greenComp && ((rgb & 0x0000ff)) == blueComp ) 
			{
				int poo = 0;
			}
			else 
			{
				permdata[i] = 0x00000000;
			}
		}
		return permimage;
	}

	// load an image with the supplied image name
	public BufferedImage LoadImage( String image )
	{		
		if (image==null)
		{
			return null;
		}
		System.gc();

		BufferedImage jpegImg = null;

		InputStream imageStream = getClass().getClassLoader().getResourceAsStream(image);

		if (imageStream==null)
		{
			return null;
		}

		try (imageStream)
		{	
			ImageInputStream imageInputStream = ImageIO.createImageInputStream( imageStream );
			BufferedImage newImage = ImageIO.read( imageInputStream );

			// Redrawing into TYPE_INT_ARGB gives the int raster GetBufferData requires. If no
			// ImageIO reader accepts the data, newImage is null and the caught exception leaves
			// the result null.
			jpegImg = new BufferedImage(newImage.getWidth(), newImage.getHeight(), BufferedImage.TYPE_INT_ARGB);

			// now draw the image down onto it
			Graphics2D jpegConversionSurface = jpegImg.createGraphics();
			jpegConversionSurface.drawImage(newImage, 0, 0, null);
			jpegConversionSurface.dispose();
			jpegConversionSurface = null;

			newImage.flush();
			newImage = null;
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}

		return jpegImg;
	}
	
	// Get the URL associated with a resource string
	public URL GetUrl(String resStr)
	{
		if(_flattenedDirectoryStructure)
		{
			URL newURL = null;
			
			// file names exist in the form:  
			// matgloss/matgloss.jpg
			
			// We are looking for 
			// matgloss.jpg 
			
			// to to this we just make a file object on the string  and do a split
			File fileName = new File(resStr);
			
			// we don't want the directory name just the full name of the file
			String fileNameItself = fileName.getName();
			
			// risky: files with the same name in different directories would collide
			newURL = getClass().getClassLoader().getResource(fileNameItself);
			
			// Null when no resource with that bare file name exists.
			return newURL;
			
		}
		else
		{
			// normal non broken way !
			return getClass().getClassLoader().getResource(resStr);
		}
	}
}
