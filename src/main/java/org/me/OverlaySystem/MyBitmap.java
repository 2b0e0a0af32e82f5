/*
 * Names an image resource and loads it on demand into a BufferedImage; GetImage returns null until
 * LoadBitmap has succeeded.
 */
package org.me.OverlaySystem;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class MyBitmap
{
    BufferedImage _image = null;
    String _name;

    public MyBitmap(String bitmap)
    {
        _name = bitmap;
    }

    public boolean equals(MyBitmap bitmap)
    {
        return _name.equals(bitmap.GetName());
    }

    public String GetName()
    {
        return _name;
    }

    public BufferedImage GetImage()
    {
        return _image;
    }

    public void LoadBitmap(PaintCanvas paintCanvas)
    {
        // The name is resolved through the class loader as a classpath resource; a missing
        // resource leaves the image null without error.
        URL tryUrl = getClass().getClassLoader().getResource( _name );

        if (tryUrl != null)
        {
            try
            {
                _image = ImageIO.read(tryUrl);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
