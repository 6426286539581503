/*
 * Calls game and menu logic directly, with chosen values, on the canvases and state of the shared
 * emulator. It covers the save and load of GameState, Rect edges, alignment and key mapping,
 * high-score insertion, multi-tap name entry, frame animation, a fish's screen x across the
 * world's wrap, wave sizes, bonus countdowns and collisions. Private members are reached through
 * Emulator.call, get and set. Most tests write the live GameState on the test thread and call the
 * canvas's methods there.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called on the game's own classes with chosen state.
 */
public class RulesTest implements GameConstants
{
    @BeforeClass
    public static void start() throws Exception
    {
        Emulator.start();
    }

    @Test
    public void gameStateComesBackFromItsSave()
    {
        // Every field that fields() compares gets a non-default value. The 140 objects hold -70 to
        // 69, so negative values and all 20 slots round-trip too.
        GameState a = new GameState();
        a.mode = FishGameCanvas.STATE_PLAY;
        a.playTime = 98765;
        a.difficultyOffset = 4;
        a.completedLevels = 3;
        a.hearts = 7;
        a.score = 12345;
        a.eaten = 77;
        a.playerSize = 6;
        a.moveX = 600;
        a.moveY = 300;      // past 255, as on a screen taller than 256 px
        a.stepX = -5;
        a.stepY = 5;
        a.playerTransform = 8192;
        a.objectCount = 20;
        for ( int i = 0; i < 140; i++ )
            a.objects[ i ] = i - 70;
        a.bonusX = 300;
        a.bonusY = 150;
        a.bonusType = 4;
        a.bonusStartTimes[ 1 ] = 4321;

        GameState b = new GameState();
        // Round trip: a fresh state loaded from a's save must match a field for field.
        b.load( a.save() );
        assertEquals( Emulator.fields( a ), Emulator.fields( b ) );
    }

    @Test
    public void rectEdgesAndIntersection()
    {
        // A Rect is x1, y1, x2, y2 with its right and bottom edges excluded: rectangles that only
        // touch do not intersect, while a 1-px overlap at (9, 9) does.
        Rect a = new Rect( 0, 0, 10, 10 );
        assertFalse( a.intersects( new Rect( 10, 0, 20, 10 ) ) );  // right edge excluded
        assertFalse( a.intersects( new Rect( 0, 10, 10, 20 ) ) );  // bottom edge excluded
        assertTrue( a.intersects( new Rect( 9, 9, 20, 20 ) ) );

        Rect dest = new Rect( 5, 5, 20, 20 );
        // The result is written into dest even when dest is also an input. Corners that only touch
        // at (10, 10) give false.
        assertTrue( Rect.intersection( a, dest, dest ) );         // dest may be an input
        assertEquals( "5 5 10 10", dest.x1 + " " + dest.y1 + " " + dest.x2 + " " + dest.y2 );
        assertFalse( Rect.intersection( a, new Rect( 10, 10, 20, 20 ), dest ) );
    }

    @Test
    public void alignmentAndKeyMapping()
    {
        // No flags means no offset, and ALIGN_CENTER takes half the size, rounded down: 15 / 2 = 7
        // gives -7. ALIGN_END takes the whole size. With both flags the result is -10, and the
        // vertical flags shifted down two bits give the same -10.
        assertEquals( 0, Util.alignOffset( 0, 20 ) );
        assertEquals( -7, Util.alignOffset( ALIGN_CENTER, 15 ) );
        assertEquals( -20, Util.alignOffset( ALIGN_END, 20 ) );
        assertEquals( -10, Util.alignOffset( ALIGN_CENTER | ALIGN_END, 20 ) );
        assertEquals( -10, Util.alignOffset( ( ALIGN_VCENTER | ALIGN_END ) >> 2, 20 ) );

        SharkCanvas canvas = Emulator.menu();
        // Digits 2, 4, 6, 8 and 5 map to the directions and FIRE, -6 also to FIRE, -1 to UP and -4
        // to RIGHT, and -7 to no game action (0).
        int[][] keys = { { Canvas.KEY_NUM2, Canvas.UP }, { Canvas.KEY_NUM4, Canvas.LEFT }, { Canvas.KEY_NUM6, Canvas.RIGHT },
            { Canvas.KEY_NUM8, Canvas.DOWN }, { Canvas.KEY_NUM5, Canvas.FIRE }, { -6, Canvas.FIRE }, { -7, 0 },
            { -1, Canvas.UP }, { -4, Canvas.RIGHT } };
        for ( int[] key : keys )
            assertEquals( key[ 1 ], Util.mapKey( key[ 0 ], canvas ) );
    }

    @Test
    public void highScoresInsertInRankAndTiesGoBelow() throws Exception
    {
        SharkCanvas menu = Emulator.menu();
        String[] names = (String[]) Emulator.get( SharkCanvas.class, "highScoreNames" );
        int[] values = (int[]) Emulator.get( SharkCanvas.class, "highScoreValues" );
        // Trace: 350 goes in below 400, giving A B X C D, and E drops out. 300 ties with C and
        // goes below it, giving A B X C Y, and D drops out. submitScore then rejects 300 because
        // it is not above the lowest entry. showMenu puts the menu back for other tests.
        Emulator.onEvents( () -> {
            System.arraycopy( new String[] { "A", "B", "C", "D", "E" }, 0, names, 0, 5 );
            System.arraycopy( new int[] { 500, 400, 300, 200, 100 }, 0, values, 0, 5 );
            Emulator.set( menu, "score", 350 );
            menu.addHighScore( "X" );
            Emulator.set( menu, "score", 300 );
            menu.addHighScore( "Y" );
        } );
        assertArrayEquals( new String[] { "A", "B", "X", "C", "Y" }, names );
        assertArrayEquals( new int[] { 500, 400, 350, 300, 300 }, values );
        assertFalse( menu.submitScore( 300 ) );     // only above the lowest
        Emulator.showMenu( SharkCanvas.MENU_ITEM_NEW_GAME );
    }

    @Test
    public void multiTapCyclesWrapsAndCommits() throws Exception
    {
        SharkCanvas menu = Emulator.menu();
        StringBuffer name = (StringBuffer) Emulator.get( menu, "playerName" );
        // Three presses of 2 cycle A, B, C, and the pending C commits after 500 ms.
        Emulator.onEvents( () -> { menu.setScene( SharkCanvas.SCENE_NAME_ENTRY ); name.setLength( 0 ); } );
        for ( int key : new int[] { 2, 2, 2 } )
            Emulator.press( menu, Canvas.KEY_NUM0 + key );
        Emulator.waitFor( "C after 500 ms", () -> "C".equals( name.toString() ) );
        // Five presses of 7 run P, Q, R, S and back to P. Key 0 commits the pending P and adds a
        // space at once, and key 1 adds nothing.
        for ( int key : new int[] { 7, 7, 7, 7, 7 } )      // PQRS, then P again
            Emulator.press( menu, Canvas.KEY_NUM0 + key );
        Emulator.press( menu, Canvas.KEY_NUM0 );           // commits P, and a space at once
        Emulator.press( menu, Canvas.KEY_NUM1 );           // no letters
        assertEquals( "CP ", name.toString() );
        // POUND erases only committed letters, so the pending G from 4 survives and commits later.
        Emulator.press( menu, Canvas.KEY_NUM4 );
        Emulator.press( menu, Canvas.KEY_POUND );          // erases the last committed letter only
        Emulator.waitFor( "G", () -> "CPG".equals( name.toString() ) );
        // Six more spaces stop at 8 characters: "CPG" plus five spaces.
        for ( int i = 0; i < 6; i++ )
            Emulator.press( menu, Canvas.KEY_NUM0 );
        assertEquals( "CPG     ", name.toString() );        // at most 8
        Emulator.showMenu( SharkCanvas.MENU_ITEM_NEW_GAME );
    }

    @Test
    public void frameAnimationFollowsItsSequence()
    {
        // Two 1-px sprites cut from one strip, played in the sequence 0, 1, 0 with zero delays.
        // getFrame(1) returns the red sprite, painting index 1 turns a 1-px screen red, and two
        // advances reach index 2, the third entry, which points back to sprite 0.
        Image strip = Image.createImage( 2, 1 );        // white, then red
        Graphics g = strip.getGraphics();
        g.setColor( 0xff0000 );
        g.fillRect( 1, 0, 1, 1 );
        Sprite white = new Sprite( strip, 0, 0, 1, 1 ), red = new Sprite( strip, 1, 0, 1, 1 );
        FrameAnimation animation = new FrameAnimation( new Sprite[] { white, red }, new int[] { 0, 1, 0 }, new int[] { 0, 0, 0 } );
        assertSame( red, animation.getFrame( 1 ) );
        Image screen = Image.createImage( 1, 1 );
        animation.paintIndex( 1, screen.getGraphics(), 0, 0, 0, 0, new Rect( 0, 0, 1, 1 ) );
        int[] rgb = new int[ 1 ];
        screen.getRGB( rgb, 0, 1, 0, 0, 1, 1 );
        assertEquals( 0xff0000, rgb[ 0 ] & 0xffffff );
        animation.advance();
        animation.advance();
        assertEquals( 2, Emulator.get( animation, "currentIndex" ) );  // the third entry, two sprites
    }

    @Test
    public void fishScreenXAcrossTheWrap()
    {
        FishGameCanvas game = Emulator.game();
        GameState s = Emulator.state();
        // Each case is shark x, fish x and expected screen x for a fish 20 px wide. The fish's
        // offset from the shark is added to 88: 130 - 100 = 30 gives 118. Across the wrap, 10 +
        // 704 - 690 = 24 gives 112, and the other way round -24 gives 64. A fish half a world away
        // is off screen and gives Integer.MIN_VALUE.
        int[][] cases = { { 100, 130, 118 }, { 690, 10, 112 }, { 10, 690, 64 }, { 0, 352, Integer.MIN_VALUE } };
        for ( int[] c : cases )
        {
            s.moveX = c[ 0 ];
            assertEquals( c[ 2 ], Emulator.call( game, "fishScreenX", c[ 1 ], 20 ) );
        }
    }

    @Test
    public void fishCountsFollowDifficultyAndLevel()
    {
        FishGameCanvas game = Emulator.game();
        GameState s = Emulator.state();
        // Each case is difficultyOffset, completedLevels, small count and big count: offset 2 at
        // level 0 gives 5 + 2 fish, and offset 4 after 12 levels gives 11 + 9. Small fish come
        // first, and each fish's big flag at index 6 agrees with its size compared to the shark's.
        int[][] cases = { { 2, 0, 5, 2 }, { 4, 12, 11, 9 } };   // difficultyOffset, completedLevels: small, big
        for ( int[] c : cases )
        {
            s.difficultyOffset = c[ 0 ];
            s.completedLevels = c[ 1 ];
            Emulator.call( game, "spawnWave" );
            assertEquals( c[ 2 ] + c[ 3 ], s.objectCount );
            for ( int i = 0; i < s.objectCount; i++ )
            {
                boolean big = i >= c[ 2 ];
                assertEquals( big ? 1 : 0, s.objects[ 7 * i + 6 ] );
                assertEquals( big, s.objects[ 7 * i ] >= s.playerSize );
            }
        }
    }

    @Test
    public void bonusEndsWhenItsCountdownEnds()
    {
        FishGameCanvas game = Emulator.game();
        GameState s = Emulator.state();
        // With the play clock stopped, playTime stays at the 50000 set here. After updateBonus,
        // the piranha timer, with 29999 ms gone, is still running, while the lock timer, with
        // 10000 ms gone, is reset to Long.MIN_VALUE.
        Emulator.set( game, "playStartTime", Long.MIN_VALUE );     // play clock stopped at seed
        s.playTime = 50000;
        s.bonusStartTimes[ 0 ] = 50000 - 29999;                         // piranha, 1 ms left
        s.bonusStartTimes[ 1 ] = 50000 - 10000;                         // lock, countdown over
        s.bonusStartTimes[ 2 ] = Long.MIN_VALUE;
        Emulator.call( game, "updateBonus" );
        assertEquals( 50000 - 29999, s.bonusStartTimes[ 0 ] );
        assertEquals( Long.MIN_VALUE, s.bonusStartTimes[ 1 ] );
    }

    /** One fish at a distance from the shark (of size 3) in the world; returns the state after collisions. */
    static GameState collide( int fishSize, int dx, boolean piranha, int sharkX )
    {
        // The shark is fixed at size 3 and y 100, with 3 hearts, no score and no bonus item.
        // Adding 704 before the modulo keeps a negative offset inside the world: shark x 2 with dx
        // -4 puts the fish at 702. A start time of 1 on every timer stands for a running piranha.
        GameState s = Emulator.state();
        s.mode = FishGameCanvas.STATE_PLAY;
        s.hearts = 3;
        s.score = 0;
        s.playerSize = 3;
        s.moveX = sharkX;
        s.moveY = 100;
        s.bonusY = -1;
        Arrays.fill( s.bonusStartTimes, piranha ? 1 : Long.MIN_VALUE );
        System.arraycopy( new int[] { fishSize, ( sharkX + dx + 704 ) % 704, 100, 0, 0, 0, 1 }, 0, s.objects, 0, 7 );
        s.objectCount = 1;
        Emulator.call( Emulator.game(), "checkCollisions" );
        return s;
    }

    @Test
    public void collisionsEatSmallerFishAndHitOnTheirSizeOrLarger()
    {
        // A fish of the shark's own size hits, giving STATE_OUCH with 2 hearts. A size-2 fish is
        // eaten for 30 points, and with the piranha a size-5 fish is eaten for 45. The wrap case
        // eats across x 0.
        GameState s = collide( 3, 0, false, 300 );
        assertEquals( "hit", FishGameCanvas.STATE_OUCH + " 2", s.mode + " " + s.hearts );
        s = collide( 2, 0, false, 300 );
        assertEquals( "eaten", 30, s.score );
        s = collide( 5, 0, true, 300 );
        assertEquals( "eaten with the piranha", 45, s.score );
        s = collide( 2, -4, false, 2 );
        assertEquals( "eaten across the wrap", 30, s.score );
        // 36 px apart, the two half widths of 18 just meet, and with excluded edges nothing
        // collides: the mode stays STATE_PLAY and the score stays 0.
        s = collide( 3, 36, false, 300 );           // half widths 18 + 18
        assertEquals( "apart", FishGameCanvas.STATE_PLAY + " 0", s.mode + " " + s.score );
    }
}
