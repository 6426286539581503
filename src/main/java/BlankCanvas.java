/*
 * An empty full-screen canvas, created so GameConstants can read the screen size.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

class BlankCanvas extends FullCanvas 
{
    protected void paint( Graphics g ) 
    {
    }
}
