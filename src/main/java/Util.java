/*
 * Static helpers shared by the game: logging to standard output, image loading, clipping, anchor
 * alignment, shadowed text at fixed screen spots, key mapping, record store lookup and deletion,
 * and bounded random ints. Every text drawer goes through drawShadowedText, which uses alignOffset
 * with the same split of anchor bits as Sprite: low bits for horizontal, bits shifted right by 2
 * for vertical. Failures in loading and store access are logged and swallowed, so callers get
 * null, false or nothing done.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Util implements GameConstants 
{
    static public void log( String text )
    {
        System.out.println( text );
    }
    
    // Loads image from resource
    static public Image loadImage( String resource )
    {
        Image image = null;
        
        try
        {
            // Only IOException is caught, so a resource that cannot be loaded yields a null image
            // for the caller.
            image = Image.createImage( resource );
        }
        catch ( IOException ex )
        {
            log( ex.toString() );
            
            ex.printStackTrace();
        }
        
        return image;
    }
    
    
    // Resets clipping rectangle to fill whole display
    static public void resetClip( Graphics graphics )
    {
        graphics.setClip( 0, 0, screenWidth, screenHeight );        
    }
            
    static public void setClip( Graphics graphics, Rect rect )
    {
        graphics.setClip( rect.x1, rect.y1, rect.width(), rect.height() );        
    }

    // dimension to align
    // a - align
    // return dx
    static public int alignOffset( int align, int length )
    {
        // Only bits 1 and 2 are tested, center first, and the result is how far to move left or
        // up. Example: centering a length of 21 gives -21 / 2 = -10, since Java division truncates
        // toward zero.
        int dx = 0;
        
        if ( ( align & ALIGN_CENTER) != 0 )
        {
            dx = -length / 2;
        }
        else
        if ( ( align & ALIGN_END ) != 0 )
        {
            dx = -length;
        }
        
        return dx;
    }
    
    // Draw text with black shadow and given color
    static public void drawShadowedText( 
        String text, 
        Graphics g, 
        int x, 
        int y, 
        int align, 
        int color )
    {
        Font font = g.getFont();
        
        int width = font.stringWidth( text );
        int height = font.getHeight();
        
        // The horizontal offset uses the low bits and the vertical one uses align >> 2; for
        // ALIGN_CENTER | ALIGN_VCENTER, which is 5, both halve, so the text is centered on (x, y).
        x += Util.alignOffset( align, width );
        y += Util.alignOffset( align >> 2, height );
        
        g.setColor( 0x00000000 );    // black
        // The shadow is drawn first, one pixel right and down, so the colored text drawn next
        // covers it; MIDP treats anchor 0 as top-left, matching the offsets computed above.
        g.drawString( text, x + 1, y + 1, 0 );
        
        // draw colored text
        g.setColor( color );
        g.drawString( text, x, y, 0 );
    }
            
    // Draws string in medium bold font at top center
    static public void drawTitle( 
        String text, 
        Graphics graphics )
    {
        graphics.setFont( fontMediumBold );

        drawShadowedText( text, graphics, centerX, 3, ALIGN_CENTER, 0x00ffffff );
    }
    
    // Draws string in small bold font at bottom left
    static public void drawHeaderLeft( 
        String text, 
        Graphics graphics )
    {
        graphics.setFont( fontSmallBold );

        // ALIGN_BOTTOM alone is 8, which has no horizontal bits, and 8 >> 2 = 2 moves y up by the
        // font height, so the text's bottom sits on bottomY at x = 2.
        drawShadowedText( text, graphics, 2, bottomY, ALIGN_BOTTOM, 0x00ffffff );
    }
    
    // Draws string in small bold font at bottom right
    static public void drawHeaderRight( 
        String text, 
        Graphics graphics )
    {
        graphics.setFont( fontSmallBold );

        drawShadowedText( text, graphics, rightX - 2, bottomY, ALIGN_END | ALIGN_BOTTOM, 0x00ffffff );
    }
    
    // Draws string in medium bold font at screen center
    static public void drawCenterTitle( 
        String text, 
        Graphics graphics )
    {
        graphics.setFont( fontMediumBold );

        drawShadowedText( text, graphics, centerX, centerY, ALIGN_CENTER | ALIGN_VCENTER, colorHighlight );
    }
    
    // Draws string in medium font at screen center
    static public void drawCenterLabel( 
        String text, 
        Graphics graphics )
    {
        graphics.setFont( fontMedium );

        drawShadowedText( text, graphics, centerX, centerY, ALIGN_CENTER | ALIGN_VCENTER, colorHighlight );
    }
    
    // Maps platform keyCode to game action:
    // 2, 4, 6, 8 - Up, Left, Right, Down
    // 5 and soft key -6 - Fire
    // soft key -7 - 0
    // other keys - canvas game action
    static public int mapKey( int keyCode, FullCanvas canvas )
    {
        int key;
        // These keys are fixed here before getGameAction is consulted, so they keep these meanings
        // whatever the device maps them to.
        switch( keyCode )
        {
            case Canvas.KEY_NUM2:
                key = Canvas.UP;
                break;
            case Canvas.KEY_NUM4:
                key = Canvas.LEFT;
                break;
            case Canvas.KEY_NUM6:
                key = Canvas.RIGHT;
                break;
            case Canvas.KEY_NUM8:
                key = Canvas.DOWN;
                break;
            case Canvas.KEY_NUM5:
            case FullCanvas.KEY_SOFTKEY1:
                key = Canvas.FIRE;
                break;
            case FullCanvas.KEY_SOFTKEY2:
                key = 0;
                break;
            default:
                key = canvas.getGameAction( keyCode );
                break;
        }
        return key;
    }

    
    // Deletes Record Store with specified name
    static public void deleteStore( String name )
    {
        log( "deleteRS(" + name + ")" );
               
        try
        {
            // The existence check keeps deleteRecordStore from throwing for a missing store; it
            // can still throw, for example if the store is open, and that is only logged.
            if ( hasStore( name ) )
            {
                RecordStore.deleteRecordStore( name );
            }
        }
        catch ( RecordStoreException ex )
        {
            log( ex.toString() );
            
            ex.printStackTrace();
        }
    }
    
    // Returns true if there is a Record Store with specified name 
    static public boolean hasStore( String inName )
    {
        log( "hasRS(" + inName + ")" );
        
        boolean result = false;
        
        try
        {
            // listRecordStores returns null when the suite has no record stores, hence the check.
            String[] names = RecordStore.listRecordStores();
            
            if ( null != names )
            {
                for ( int i = 0; i < names.length; ++i )
                {
                    String s = names[ i ];
                    
                    if ( s.equals( inName ) )
                    {
                        result = true;
                        
                        break;
                    }
                }
            }
        }
        catch ( Exception ex )
        {
            log( ex.toString() );
            
            ex.printStackTrace();
        }
        
        log( "hasRS() return " + result );
        
        return result;
    }

    /**
     * Seeded from the clock, so each run gives a different sequence.
     */
    static private Random random  = new Random( System.currentTimeMillis() );

    // Return random number in [ 0...maxValue ].
    static public int randomInt( int maxValue )
    {
        if ( maxValue < 0 )
        {
            return 0;
        }
        
        // Masking the sign bit gives 0..2^31-1, so the remainder is never negative; randomInt(9)
        // thus returns 0 to 9 inclusive.
        int value = random.nextInt() & 0x7fffffff;
        
        return value % (maxValue + 1);
    }    
}
