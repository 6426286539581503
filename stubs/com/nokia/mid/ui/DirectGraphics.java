package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for Nokia's UI API: image drawing with a manipulation such as a horizontal flip.
 */
public interface DirectGraphics
{
    public static final int FLIP_HORIZONTAL = 8192;

    public void drawImage( Image image, int x, int y, int anchor, int manipulation );
}
