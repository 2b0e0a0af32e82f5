/*
 * Holds an overlay's global and local priorities and the image it produces; the local priority
 * starts at -1.
 */
package org.me.OverlaySystem;

import java.awt.Image;

public class Overlay
{
    int _globalPriority;
    int _localPriority = -1;

    Image _image;
    
    public Overlay(int globalPriority)
    {
        _globalPriority = globalPriority;
    }

    Image CreateFinalImage( Image permutationMap, Image chromaBitmap )
    {
        _image = permutationMap;

        return _image;
    }
}
