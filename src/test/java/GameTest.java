/*
 * Plays whole games through the menu's New Game in the shared emulator and checks movement,
 * eating, growth, hits, level end, bonuses, save-and-continue, and the high-score name entry that
 * follows a game over. play and collisionsOn bring a game to the moment collisions count, with the
 * wave emptied so no random fish interferes. fishOnPlayer and catchBonus then place a single fish
 * or bonus item on the shark in one event-thread step, and the test polls the live GameState for
 * the outcome. Every write to that state goes through Emulator.onEvents, so the game loop sees it
 * between frames.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs in FishGameCanvas, each from the menu's New Game, and the high-score entry that ends
 * one.
 */
public class GameTest
{
    /**
     * Raw key codes as canvases receive them; RulesTest checks that -4 maps to RIGHT, -6 to FIRE
     * and -7 to no game action.
     */
    static final int LEFT = -3, RIGHT = -4, SOFT1 = -6, BACK = -7;

    @BeforeClass
    public static void start() throws Exception
    {
        Emulator.start();
    }

    /**
     * New Game from the menu at a difficulty; returns once fish can be eaten (after the intro). The
     * fish are taken away before then: none can end the game between two looks.
     */
    static GameState play( int difficulty ) throws Exception
    {
        // Set on the event thread before choosing New Game, so the game starts at this difficulty
        // instead of the one in the settings.
        Emulator.onEvents( () -> Emulator.set( Emulator.menu(), "difficulty", difficulty ) );
        Emulator.choose( SharkCanvas.MENU_ITEM_NEW_GAME );
        return collisionsOn();
    }

    /**
     * Waits for STATE_SAFE, empties the wave during it, then waits for STATE_PLAY, so collisions
     * begin with no fish at all. Tests call it again after a level end or an Ouch to wait out the
     * next safe phase.
     */
    static GameState collisionsOn() throws Exception
    {
        GameState s = Emulator.state();
        Emulator.waitFor( "the safe start", () -> FishGameCanvas.STATE_SAFE == s.mode );
        Emulator.onEvents( () -> s.objectCount = 0 );
        Emulator.waitFor( "collisions", () -> FishGameCanvas.STATE_PLAY == s.mode );
        return s;
    }

    /** Leaves one still fish of the size on the player, and no bonus item; returns the score then. */
    static int fishOnPlayer( int size ) throws Exception
    {
        // All in one event step: the score is read before anything else changes, the shark's steps
        // are zeroed so it stays over the fish, and one 7-int object is written at the shark's
        // position. The big flag is 1 when the size is at least the shark's, the same rule
        // spawnWave follows in RulesTest. Any bonus item is also taken away.
        GameState s = Emulator.state();
        int[] score = new int[ 1 ];
        Emulator.onEvents( () -> {
            score[ 0 ] = s.score;
            s.stepX = s.stepY = 0;
            // sprite, x, y, dx, dy, transform, big
            System.arraycopy( new int[] { size, s.moveX, s.moveY, 0, 0, 0, size < s.playerSize ? 0 : 1 }, 0, s.objects, 0, 7 );
            s.objectCount = 1;
            s.bonusY = -1;
            Emulator.set( Emulator.game(), "bonusHideTime", Long.MIN_VALUE );
        } );
        return score[ 0 ];
    }

    @Test
    public void job03_newGameShowsTheSeaAndTheSharkMoves() throws Exception
    {
        // The counts are checked while the mode is still STATE_LEVEL_START, before collisionsOn
        // empties the wave. The world is four screens of 176 px, and x 88 is the screen's centre.
        Emulator.onEvents( () -> Emulator.set( Emulator.menu(), "difficulty", 2 ) );
        Emulator.choose( SharkCanvas.MENU_ITEM_NEW_GAME );
        GameState s = Emulator.state();
        assertSame( Emulator.game(), Emulator.current() );
        assertEquals( FishGameCanvas.STATE_LEVEL_START, s.mode );
        assertEquals( 0, s.completedLevels );       // "Level 1"
        assertEquals( 9, s.objectCount );           // Hard: 6 small and 3 big fish from level 1 on
        assertEquals( 15, s.bubbleCount );
        assertEquals( 10, s.speckCount );
        assertEquals( 4 * 176, s.playArea.width() );
        collisionsOn();
        // the shark (second size) at the screen's centre
        Emulator.waitFor( "the shark", () -> 0xffd060 == Emulator.pixel( 88, s.moveY ) );

        FishGameCanvas game = Emulator.game();
        // Holding RIGHT moves the shark until the key is released; playerTransform 8192 is the
        // facing seen going right, and 0 is the facing seen going left at the end of the test.
        Emulator.press( game, RIGHT );
        Emulator.waitFor( "moving right", () -> s.moveX > 50 );
        assertEquals( 8192, s.playerTransform );
        // Released directly on the event thread; an unchanged moveX 200 ms later shows that
        // movement stops on release rather than coasting.
        Emulator.onEvents( () -> game.keyReleased( RIGHT ) );
        int x = s.moveX;
        Thread.sleep( 200 );
        assertEquals( x, s.moveX );

        // left past 0 wraps to the world's far end
        Emulator.onEvents( () -> s.moveX = 10 );
        Emulator.press( game, LEFT );
        Emulator.waitFor( "the wrap", () -> s.moveX > 4 * 176 - 40 );
        assertEquals( 0, s.playerTransform );
    }

    @Test
    public void job03_theSharkMovesAtAPlayableSpeed() throws Exception
    {
        // The wrap-safe step is (now - x + width) % width; with a width of 704, going from 700 to
        // 6 adds (6 - 700 + 704) % 704 = 10. Over one second the total must be positive but less
        // than one world width.
        GameState s = play( 0 );
        FishGameCanvas game = Emulator.game();
        int width = s.playArea.width(), x = s.moveX, moved = 0;
        Emulator.press( game, RIGHT );
        // summed between looks, since the shark wraps at the world's end
        for ( long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep( 5 ) )
        {
            int now = s.moveX;
            moved += ( now - x + width ) % width;
            x = now;
        }
        Emulator.onEvents( () -> game.keyReleased( RIGHT ) );
        assertTrue( "moved " + moved + " px in a second", moved > 0 && moved < width );
    }

    @Test
    public void job04_eatGrowGetHitAndFinishALevel() throws Exception
    {
        GameState s = play( 0 );
        int score = fishOnPlayer( 0 );
        Emulator.waitFor( "eating", () -> s.score > score );
        assertEquals( 0, ( s.score - score ) % 20 );   // the fish's width, once or more

        // With eaten at EAT_THRESHOLD, one more fish grows the shark from size 1 to 2.
        Emulator.onEvents( () -> s.eaten = FishGameCanvas.EAT_THRESHOLD );
        fishOnPlayer( 0 );
        Emulator.waitFor( "growing", () -> 2 == s.playerSize );

        // At size 6 with eaten at EAT_LIMIT, one more fish ends the level: the mode goes to
        // STATE_LEVEL_DONE with completedLevels at 1, and level 2's wave then holds 6 fish.
        Emulator.onEvents( () -> { s.playerSize = 6; s.eaten = FishGameCanvas.EAT_LIMIT; } );
        fishOnPlayer( 0 );
        Emulator.waitFor( "the level's end, counted", () -> FishGameCanvas.STATE_LEVEL_DONE == s.mode && 1 == s.completedLevels );
        Emulator.waitFor( "level 2 with one fish more", () -> 6 == s.objectCount );

        collisionsOn();
        // Hearts are read before the hit so the single loss can be checked. The Ouch text is
        // looked for in colorHighlight inside x 60 to 120, y 100 to 120.
        int hearts = s.hearts;
        fishOnPlayer( 1 );                          // the shark's own size
        Emulator.waitFor( "Ouch", () -> FishGameCanvas.STATE_OUCH == s.mode );
        assertEquals( hearts - 1, s.hearts );
        Emulator.waitFor( "Ouch!", () -> Emulator.shows( GameConstants.colorHighlight, 60, 100, 120, 120 ) );

        // the last heart goes at the next hit, once the shark can be hit again
        Emulator.onEvents( () -> s.hearts = 1 );
        collisionsOn();
        fishOnPlayer( 1 );
        Emulator.waitFor( "Game Over", () -> FishGameCanvas.STATE_GAME_OVER == s.mode );
        assertEquals( 0, s.hearts );
        // After Game Over, BACK leaves for the menu without writing a save.
        Emulator.press( Emulator.game(), BACK );    // MENU: a finished game is not kept to continue
        assertFalse( FishGameCanvas.hasSave() );
    }

    /** Puts the bonus item of the kind on the shark (it is drawn from its top left) and waits for the catch. */
    static void catchBonus( GameState s, int kind ) throws Exception
    {
        // Fish are cleared so no hit interferes, and the shark's steps are stopped. The item is
        // drawn from its top left, so placing it 6 px up and left puts it over the shark's point;
        // the catch is seen when bonusY becomes -1.
        Emulator.onEvents( () -> {
            s.objectCount = 0;
            s.stepX = s.stepY = 0;
            s.bonusType = kind;
            s.bonusX = s.moveX - 6;
            s.bonusY = s.moveY - 6;
        } );
        Emulator.waitFor( "the catch", () -> -1 == s.bonusY );
    }

    @Test
    public void job05_bonuses() throws Exception
    {
        GameState s = play( 0 );
        FishGameCanvas game = Emulator.game();
        // The item may rise and be gone between two looks: its hide time changes then too.
        Object hidden = Emulator.get( game, "bonusHideTime" );
        Emulator.waitFor( "the bonus item", () -> s.bonusY > s.playArea.y1 || !hidden.equals( Emulator.get( game, "bonusHideTime" ) ) );

        int hearts = s.hearts;
        catchBonus( s, 0 );                         // life
        assertEquals( hearts + 1, s.hearts );

        catchBonus( s, 1 );                         // piranha: its icon, and a bigger fish is eaten
        // The piranha's start time leaves the Long.MIN_VALUE "not running" value. The icon's
        // colour is checked at (11, 26), and then a size-6 fish, bigger than the shark, is eaten
        // without costing a heart.
        assertNotEquals( Long.MIN_VALUE, s.bonusStartTimes[ 0 ] );
        Emulator.waitFor( "the piranha icon", () -> 0xff8000 == Emulator.pixel( 11, 26 ) );
        int score = fishOnPlayer( 6 );
        Emulator.waitFor( "eating", () -> s.score > score );
        assertEquals( hearts + 1, s.hearts );

        catchBonus( s, 2 );                         // lock: the shark stays
        // Under the lock, a held RIGHT leaves moveX unchanged for 200 ms.
        int x = s.moveX;
        Emulator.press( game, RIGHT );
        Thread.sleep( 200 );
        assertEquals( x, s.moveX );

        catchBonus( s, 3 );                         // freeze: the fish stay
        Emulator.onEvents( () -> {
            // Under freeze, a fish with dx 3 placed 300 px right of the shark keeps its x
            // (objects[1]) for 200 ms. The assertion rereads moveX, which stays put because the
            // shark's steps were zeroed.
            System.arraycopy( new int[] { 0, s.moveX + 300, s.moveY, 3, 0, 0, 0 }, 0, s.objects, 0, 7 );
            s.objectCount = 1;
        } );
        Thread.sleep( 200 );
        assertEquals( s.moveX + 300, s.objects[ 1 ] );

        // All timers are cleared first, so a running timer afterwards can only come from the
        // randomize item. Each of its outcomes is accepted: a timed bonus, an extra heart or 250
        // points.
        Emulator.onEvents( () -> java.util.Arrays.fill( s.bonusStartTimes, Long.MIN_VALUE ) );
        int before = s.score;
        hearts = s.hearts;
        catchBonus( s, 4 );                         // randomize: another bonus or 250 points
        boolean timed = s.bonusStartTimes[ 0 ] != Long.MIN_VALUE || s.bonusStartTimes[ 1 ] != Long.MIN_VALUE || s.bonusStartTimes[ 2 ] != Long.MIN_VALUE;
        assertTrue( timed || hearts + 1 == s.hearts || before + 250 == s.score );
    }

    @Test
    public void job06_saveToMenuAndContinue() throws Exception
    {
        GameState s = play( 0 );
        FishGameCanvas game = Emulator.game();
        SharkCanvas menu = Emulator.menu();
        Emulator.press( game, RIGHT );
        // Moving the shark and adding a running piranha timer and a mirrored moving fish gives the
        // save non-default values to round-trip.
        Emulator.waitFor( "moving right", () -> s.moveX > 300 );
        Emulator.onEvents( () -> {
            s.bonusStartTimes[ 0 ] = s.playTime + 1000;
            System.arraycopy( new int[] { 0, s.moveX + 300, s.moveY, 2, 0, 8192, 0 }, 0, s.objects, 0, 7 );
            s.objectCount = 1;
        } );

        String[] saved = new String[ 1 ];
        // BACK and the snapshot run in the same event step, so no frame changes the state between
        // the save and the snapshot.
        Emulator.onEvents( () -> { game.keyPressed( BACK ); saved[ 0 ] = Emulator.fields( s ); } );
        assertTrue( FishGameCanvas.hasSave() );
        Emulator.waitFor( "the menu", () -> menu == Emulator.current() );
        // With a save present, the menu lists 7 items and highlights Continue at row 0.
        assertEquals( 7, Emulator.get( menu, "menuCount" ) );   // Continue is listed, first
        assertEquals( 0, menu.menuIndex );

        String[] loaded = new String[ 1 ];
        // FIRE on Continue loads the save; the snapshot taken in the same step must equal the one
        // taken when saving.
        Emulator.onEvents( () -> { menu.keyPressed( Canvas.KEY_NUM5 ); loaded[ 0 ] = Emulator.fields( s ); } );
        assertEquals( saved[ 0 ], loaded[ 0 ] );
        Emulator.waitFor( "the game", () -> game == Emulator.current() );
    }

    @Test
    public void job07_highScoreEntry() throws Exception
    {
        GameState s = play( 0 );
        // One heart left plus 100 points: the size-6 fish then ends the game with a score that
        // opens name entry on the menu canvas.
        Emulator.onEvents( () -> { s.score += 100; s.hearts = 1; } );
        fishOnPlayer( 6 );
        SharkCanvas menu = Emulator.menu();
        Emulator.waitFor( "name entry", () -> SharkCanvas.SCENE_NAME_ENTRY == Emulator.scene() && menu == Emulator.current() );
        int score = s.score;
        assertEquals( "your score is " + score, Emulator.get( menu, "gameOverMessage" ) );
        StringBuffer name = (StringBuffer) Emulator.get( menu, "playerName" );
        // The name is cleared and the letter grid's cursor is put at row 0, column 0, so the key
        // sequence below gives a known name.
        Emulator.onEvents( () -> { name.setLength( 0 ); Emulator.set( menu, "nameCol", 0 ); Emulator.set( menu, "nameRow", 0 ); } );

        // RIGHT moves the grid cursor to B and SOFT1 enters it. KEY_NUM2 starts a pending A, and
        // KEY_NUM3 commits that A and starts a D, which commits on its own after a pause, hence
        // the wait. POUND then erases the D.
        Emulator.press( menu, RIGHT );              // grid cursor to B
        Emulator.press( menu, SOFT1 );
        Emulator.press( menu, Canvas.KEY_NUM2 );    // A, then D from another key at once
        Emulator.press( menu, Canvas.KEY_NUM3 );
        Emulator.waitFor( "BAD", () -> "BAD".equals( name.toString() ) );
        Emulator.press( menu, Canvas.KEY_POUND );
        assertEquals( "BA", name.toString() );

        // BACK finishes the entry: the name and score go to row 0 of the table, and that row is
        // drawn in yellow.
        Emulator.press( menu, BACK );               // DONE
        assertEquals( SharkCanvas.SCENE_HIGH_SCORES, Emulator.scene() );
        assertEquals( 0, Emulator.get( menu, "newScoreIndex" ) );
        assertEquals( "BA", ( (String[]) Emulator.get( SharkCanvas.class, "highScoreNames" ) )[ 0 ] );
        assertEquals( score, ( (int[]) Emulator.get( SharkCanvas.class, "highScoreValues" ) )[ 0 ] );
        Emulator.waitFor( "the new row highlighted", () -> Emulator.shows( 0xffff00, 20, 33, 176, 47 ) );

        // Leaving the table stores it: the record begins with the first name as UTF and its score
        // as an int, the same layout MenuTest writes in job08.
        Emulator.press( menu, BACK );
        DataInputStream in = new DataInputStream( new ByteArrayInputStream( Emulator.record( SharkCanvas.HIGH_SCORES_STORE ) ) );
        assertEquals( "BA", in.readUTF() );
        assertEquals( score, in.readInt() );
    }
}
