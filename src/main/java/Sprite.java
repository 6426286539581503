import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A rectangular region of a shared image, drawn relative to an anchor with an optional flip.
 */
public class Sprite implements GameConstants 
{
    private final Image image;
    
    private final Rect scratchRect = new Rect();    // optimization
    
    public final Rect frame = new Rect();       // bounding box of the sprite on the image

    public Sprite( Image image, int x, int y, int width, int height )
    {
        this.image = image;
        
        frame.setPositionAndSize( x, y, width, height );
        
        ++ Midlet.spriteCount;
        
        // Yields after each sprite, so other threads can run while the many static sprites are
        // created.
        Thread.yield();
    }
    
    // Stores the sprite's screen bounds for position (x, y) and anchor into bounds
    final public void computeBounds( int x, int y, int anchor, Rect bounds )
    {
        int dx = Util.alignOffset( anchor, frame.width() );
        int dy = Util.alignOffset( anchor >> 2, frame.height() );

        bounds.setPositionAndSize( x + dx, y + dy, frame.width(), frame.height() );
    }
    
    // Renders a sprite at screen position (x, y) and anchor point anchor
    synchronized public void draw( Graphics graphics, int x, int y, int anchor, int transform, Rect clip )
    {
        // The low anchor bits align horizontally and anchor >> 2 aligns vertically. Example:
        // ALIGN_CENTER|ALIGN_VCENTER with a 20x10 frame at (50, 30) puts the frame's top-left at
        // (40, 25).
        int px = x + Util.alignOffset( anchor, frame.width() );
        int py = y + Util.alignOffset( anchor >> 2, frame.height() );

        computeBounds( x, y, anchor, scratchRect );
        
        // scratchRect is both input and output, which intersection allows. The method is
        // synchronized because every call shares this scratch object. Nothing is drawn when the
        // sprite lies fully outside clip.
        if ( Rect.intersection( scratchRect, clip, scratchRect ) )
        {
            graphics.setClip( scratchRect.x1, scratchRect.y1, scratchRect.width(), scratchRect.height() );
            
            // A transform of 0 means a plain draw; any other value goes through DirectGraphics.
            if ( 0 == transform )
            {
                // The whole image is offset by -frame.x1, -frame.y1, so only the frame region
                // falls inside the clip.
                graphics.drawImage( image, px - frame.x1, py - frame.y1, 0 );
            }
            else
            {
                DirectGraphics dg = DirectUtils.getDirectGraphics( graphics );
                            
                dg.drawImage( image, px - frame.x1, py - frame.y1, 0, transform );
            }
        }
    }
}
