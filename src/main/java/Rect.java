/*
 * Integer rectangle kept as two corners, with x2 and y2 lying just outside it, so width and height
 * are plain differences and any rectangle with x1 >= x2 or y1 >= y2 is empty. Methods change the
 * corners in place, test overlap, write an intersection into a Rect the caller supplies, and
 * stream the four ints in the order x1, y1, x2, y2 that readFrom and writeTo share.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

 // Represents rectangle with integer coordinates.
// Doesn't check parameters passed to public methods.
public final class Rect
{
    // top left corner
    public int x1, y1;

    // bottom-right corner (right and bottom edges excluded)
    public int x2, y2;

    public Rect()
    {
        x1 = 0;
        y1 = 0;
        x2 = 0;
        y2 = 0;
    }
    
    public Rect( int x1, int y1, int x2, int y2 )
    {
        this.x1 = x1; 
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public final void clear()
    {
        x1 = 0; 
        y1 = 0;
        x2 = 0;
        y2 = 0;
    }
    
    public final void copyFrom( Rect rect )
    {
        x1 = rect.x1;
        y1 = rect.y1;
        x2 = rect.x2;
        y2 = rect.y2;
    }
    
    public final void set( int x1, int y1, int x2, int y2 )
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public final void setPositionAndSize( int x, int y, int width, int height )
    {
        x1 = x;
        y1 = y;

        // Example: (10, 20, 30, 40) gives x2 = 40 and y2 = 60.
        x2 = x + width;
        y2 = y + height;
    }

    public final void translate( int x, int y )
    {
        x1 += x;
        x2 += x;
        y1 += y;
        y2 += y;
    }

    public final void inflate( int x, int y )
    {
        // Each side moves outward, so width grows by 2x: inflate(2, 1) turns a 10x10 rectangle
        // into 14x12, and negative values shrink it.
        x1 -= x;
        x2 += x;
        y1 -= y;
        y2 += y;
    }

    public final int width()
    {
        return x2 - x1;
    }

    public final int height()
    {
        return y2 - y1;
    }

    public final boolean isEmpty()
    {
        return ( x1 >= x2 ) || ( y1 >= y2 );
    }

    // left and top edges of rectangle belong to this rectangle,
    // right and bottom edges don't
    public final boolean intersects( Rect rect )
    {
        // Each test rejects on one side. Because right and bottom edges are excluded, rectangles
        // that only touch, such as one with x2 = 10 and another with x1 = 10, do not intersect.
        if ( y1 >= rect.y2 )
        {
            return false;
        }

        if ( x1 >= rect.x2 )
        {
            return false;
        }

        if ( x2 <= rect.x1 )
        {
            return false;
        }

        if ( y2 <= rect.y1 )
        {
            return false;
        }

        return true;
    }

    // store intersection of rectangles to destination
    // return value - whether intersection is nonempty
    static public boolean intersection( Rect rect1, Rect rect2, Rect dest )
    {
        // All four bounds go into locals before dest is written, so dest may be rect1 or rect2
        // itself, as in Sprite.draw.
        int x1 = Math.max( rect1.x1, rect2.x1 );
        int y1 = Math.max( rect1.y1, rect2.y1 );
        int x2 = Math.min( rect1.x2, rect2.x2 );
        int y2 = Math.min( rect1.y2, rect2.y2 );

        dest.set( x1, y1, x2, y2 );

        return !dest.isEmpty();
    }

    public void readFrom( DataInputStream stream )
    {
        try
        {
            // On IOException, fields read before the failure keep their new values and the rest
            // keep their old ones.
            x1 = stream.readInt();
            y1 = stream.readInt();
            x2 = stream.readInt();
            y2 = stream.readInt();
        }
        catch ( IOException ex )
        {
            Util.log( ex.toString() );
            ex.printStackTrace();
        }
    }

    public void writeTo( DataOutputStream stream )
    {
        try
        {
            stream.writeInt( x1 );
            stream.writeInt( y1 );
            stream.writeInt( x2 );
            stream.writeInt( y2 );
        }
        catch ( IOException ex )
        {
            Util.log( ex.toString() );
            ex.printStackTrace();
        }
    }
};
