package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for Nokia's UI API: hands out a DirectGraphics that draws through MIDP 2.0's
 * Graphics.drawRegion, mirrored for FLIP_HORIZONTAL.
 */
public class DirectUtils
{
    public static DirectGraphics getDirectGraphics( final Graphics graphics )
    {
        return new DirectGraphics()
        {
            public void drawImage( Image image, int x, int y, int anchor, int manipulation )
            {
                // Other manipulations, such as rotations, draw untransformed here, whereas Nokia's
                // implementation applies them.
                int transform = ( manipulation == FLIP_HORIZONTAL ) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;

                // drawImage takes anchor 0 as TOP | LEFT
                graphics.drawRegion( image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y,
                    ( 0 == anchor ) ? Graphics.TOP | Graphics.LEFT : anchor );
            }
        };
    }
}
