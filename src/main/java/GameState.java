import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Complete game state. save and load handle fields in one fixed order, so a new field must take
 * the same position in both.
 */
public class GameState 
{
    public static final int MAX_COINS = 10;

    public Rect playArea = new Rect();     // game area, four screens wide
    
    public int mode;
    public long playTime;
    public boolean paused;
    public int difficultyOffset;
    public int completedLevels;
    public int hearts = 1;
    public int score;                 // total score
    public int eaten;
    public int playerSize;
    public int moveX, moveY;            // player position

    // level data
    public int stepX;
    public int stepY;
    public int playerTransform;
    /**
     * Number of 7-int records in use in objects. It must not exceed 20, since objects holds 20 * 7
     * ints.
     */
    public int objectCount;          
    // 7 numbers per object or empty slot
        
    public int[] objects = new int[ 20 * 7 ];
    
    /**
     * Offsets of an object's 7 ints: sprite index, x, y, x step, y step, transform and type (0
     * small, 1 big). They are static but not final, so they are not compile-time constants and
     * cannot serve as switch case labels.
     */
    static public int OBJECT_SPRITE = 0;
    static public int OBJECT_X = 1;
    static public int OBJECT_Y = 2;
    static public int OBJECT_DX = 3;
    static public int OBJECT_DY = 4;
    static public int OBJECT_TRANSFORM = 5;
    static public int OBJECT_TYPE = 6;

    public static final int TIMED_BONUS_COUNT = 3;
    
    public int bonusX;                 // bonus item's world x
    public int bonusY;            // bonus item's y (or -1)
    public int bonusType;
    public long[] bonusStartTimes = new long[ TIMED_BONUS_COUNT ];
    
    public GameState()
    {
        reset();
    }

    // Reset state to initial level to start a game
    public void reset()
    {
        // Upper & lower area for status text
        int barHeight = GameConstants.fontSmallBold.getHeight() + 2;
    
        // The play area sits between the top and bottom bars. Example: a 128x128 screen with a
        // 14-pixel bar gives x 0..512 and y 14..114, a height of 100.
        playArea.setPositionAndSize( 0, barHeight, GameConstants.screenWidth * 4, GameConstants.screenHeight - 2 * barHeight );

        mode = 0;
        playTime = 0;
        
        paused = false;
        
        difficultyOffset = 0;
        completedLevels = 0;
        
        hearts = 1;
        score = 0;
        eaten = 0;
        playerSize = 0;
        
        moveX = 0; 
        // The player starts at the left edge, vertically centered in the play area.
        moveY = playArea.y1 + playArea.height() / 2;
        
        stepX = 0;
        stepY = 0;
        playerTransform = 0;           
        objectCount = 0;
        
        bonusX = 0;
        
        bonusY = -1;
        
        bonusType = 0;

        for ( int i = 0; i < bonusStartTimes.length; ++i )
        {
            // Long.MIN_VALUE marks a timed bonus that is not active.
            bonusStartTimes[ i ] = Long.MIN_VALUE;
        }
        

        // initialize bubbles at random positions
        bubbleCount = MAX_BUBBLES;
        // bubblePositions is declared further down, but field initializers run before the
        // constructor body, so the array exists when the constructor calls reset.
        for ( int i = 0; i < bubbleCount; ++i )
        {
            int j = 2 * i;
            
            // Each bubble uses two slots, x at 2*i and y at 2*i+1. randomInt(n) returns 0..n, so
            // width()-1 keeps x inside [x1, x2).
            bubblePositions[ j ] = playArea.x1 + Util.randomInt( playArea.width() - 1 );
            bubblePositions[ j + 1] = playArea.y1 + Util.randomInt( playArea.height() - 1 );
        }
        
        
        // initialize specks
        speckCount = MAX_SPECKS;
        for ( int i = 0; i < speckCount; ++i )
        {
            int j = 2 * i;
            
            speckPositions[ j ] = playArea.x1 + Util.randomInt( playArea.width() - 1 );
            speckPositions[ j + 1] = playArea.y1 + Util.randomInt( playArea.height() - 1 );
        }
    }
    
    // deserialize state
    public void load( byte[] data )
    {
        try
        {
            // Fields must be read in exactly the order save writes them.
            ByteArrayInputStream bais = new ByteArrayInputStream( data );
            DataInputStream dis = new DataInputStream( bais );
            
            playArea.readFrom( dis );
            mode = dis.readInt();
            playTime = dis.readLong();
            paused = dis.readBoolean();
            // save writes difficultyOffset, completedLevels, hearts and playerSize with write(int),
            // which keeps only the low 8 bits. read() returns 0..255, or -1 at end of stream, so
            // only values in 0..255 come back unchanged.
            difficultyOffset = dis.read();
            completedLevels = dis.read();
            hearts = dis.read();
            score = dis.readInt();
            eaten = dis.readInt();
            playerSize = dis.read();
            moveX = dis.readInt();
            moveY = dis.readInt();
            stepX = dis.readInt();
            stepY = dis.readInt();
            playerTransform = dis.readInt();
            objectCount = dis.readInt();
            
            // objectCount comes from the data and bounds this loop, while objects has room for 20
            // records.
            for ( int i = 0; i < objectCount; ++i )
            {
                int j = 7 * i;
                
                objects[ j + 0 ] = dis.readInt();
                objects[ j + 1 ] = dis.readInt();
                objects[ j + 2 ] = dis.readInt();
                objects[ j + 3 ] = dis.readInt();
                objects[ j + 4 ] = dis.readInt();
                objects[ j + 5 ] = dis.readInt();
                objects[ j + 6 ] = dis.readInt();
            }
            
            bonusX = dis.readInt();
            bonusY = dis.readInt();
            bonusType = dis.readInt();
            
            for ( int i = 0; i < bonusStartTimes.length; ++i )
            {
                bonusStartTimes[ i ] = dis.readLong();
            }
            
            // bubbleCount must not exceed MAX_BUBBLES, and speckCount must not exceed MAX_SPECKS,
            // the sizes of the position arrays.
            bubbleCount = dis.readInt();
            for ( int i = 0; i < bubbleCount; ++i )
            {
                int j = 2 * i;
                
                bubblePositions[ j ] = dis.readInt();
                bubblePositions[ j + 1 ] = dis.readInt();
            }
            
            speckCount = dis.readInt();
            for ( int i = 0; i < speckCount; ++i )
            {
                int j = 2 * i;
                
                speckPositions[ j ] = dis.readInt();
                speckPositions[ j + 1 ] = dis.readInt();
            }
        }
        catch ( IOException ex )
        {
            // The state stays partly loaded, holding the fields read before the error.
            Util.log( ex.toString() );
            ex.printStackTrace();
        }
    }
    
    // serialize state
    public byte[] save()
    {
        byte[] data = null;
        
        try
        {
            // 1000 is only the initial buffer size; the stream grows as needed.
            ByteArrayOutputStream baos = new ByteArrayOutputStream( 1000 );
            DataOutputStream dos = new DataOutputStream( baos );

            playArea.writeTo( dos );
            dos.writeInt( mode );
            dos.writeLong( playTime );
            dos.writeBoolean( paused );

            // These are written as single bytes; see the matching reads in load. moveX, moveY,
            // stepX, stepY and playerTransform below are written as ints.
            dos.write( difficultyOffset );
            dos.write( completedLevels );
            dos.write( hearts );

            dos.writeInt( score );
            dos.writeInt( eaten );
            dos.write( playerSize );

            dos.writeInt( moveX );
            dos.writeInt( moveY );

            dos.writeInt( stepX );
            dos.writeInt( stepY );
            dos.writeInt( playerTransform );

            dos.writeInt( objectCount );

            for ( int i = 0; i < objectCount; ++i )
            {
                int j = 7 * i;

                dos.writeInt( objects[ j + 0 ] );
                dos.writeInt( objects[ j + 1 ] );
                dos.writeInt( objects[ j + 2 ] );

                dos.writeInt( objects[ j + 3 ] );
                dos.writeInt( objects[ j + 4 ] );
                dos.writeInt( objects[ j + 5 ] );
                dos.writeInt( objects[ j + 6 ] );
            }

            dos.writeInt( bonusX );
            dos.writeInt( bonusY );
            dos.writeInt( bonusType );
            
            for ( int i = 0; i < bonusStartTimes.length; ++i )
            {
                dos.writeLong( bonusStartTimes[ i ] );
            }

            dos.writeInt( bubbleCount );
            for ( int i = 0; i < bubbleCount; ++i )
            {
                int j = 2 * i;
                
                dos.writeInt( bubblePositions[ j ] );
                dos.writeInt( bubblePositions[ j + 1 ] );
            }
            
            dos.writeInt( speckCount );
            for ( int i = 0; i < speckCount; ++i )
            {
                int j = 2 * i;
                
                dos.writeInt( speckPositions[ j ] );
                dos.writeInt( speckPositions[ j + 1 ] );
            }

            data = baos.toByteArray();
        }
        catch ( IOException ex )
        {
            Util.log( ex.toString() );
            ex.printStackTrace();
        }
        
        // Returns null if writing failed.
        return data;
    }

    public static final int MAX_LIVES = 5;

    public int bubbleCount = 0;
    public static final int MAX_BUBBLES = 15;
    public int[] bubblePositions = new int[ 2 * MAX_BUBBLES ];
    
    public int speckCount = 0;
    public static final int MAX_SPECKS = 10;
    public int[] speckPositions = new int[ 2 * MAX_SPECKS ];
}
