import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs on SharkCanvas's screens, in one emulator run: the start first, the exit last.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class MenuTest
{
    /**
     * Raw codes; RulesTest checks that -1 maps to UP and KEY_NUM5 to FIRE.
     */
    static final int FIRE = Canvas.KEY_NUM5, UP = -1, DOWN = -2, BACK = -7;

    @BeforeClass
    public static void start() throws Exception
    {
        Emulator.start();
    }

    /**
     * The menu font's height, used to work out where rows are drawn.
     */
    static int lineHeight()
    {
        return GameConstants.fontMediumBold.getHeight();
    }

    @Test
    public void job01_logoThenMenuWithMusic() throws Exception
    {
        // Emulator.start saw the logo scene, then the menu
        assertTrue( Emulator.menuShown - Emulator.logoShown > 1000 );
        Emulator.waitFor( "the menu's background", () -> 0x000080 == Emulator.pixel( 64, 64 ) );
        assertSame( Emulator.get( GameConstants.musicSound, "sound" ), Emulator.get( SoundPlayer.class, "currentSound" ) );
    }

    @Test
    public void job02_menuMovesWrapsAndOpens() throws Exception
    {
        SharkCanvas menu = Emulator.menu();
        // With no save there are 6 items, and New Game is the first row.
        Emulator.showMenu( SharkCanvas.MENU_ITEM_NEW_GAME );     // no save: Continue is not listed
        assertEquals( 6, Emulator.get( menu, "menuCount" ) );
        assertEquals( 0, menu.menuIndex );

        // UP from row 0 wraps to the last row, 5. The highlight's y is 27 + row × (lineHeight + 4)
        // + 5; with a 16-px font and row 5 that is 27 + 100 + 5 = 132. Two DOWNs then go 5 → 0 →
        // 1, the High Scores item.
        Emulator.press( menu, UP );
        assertEquals( 5, menu.menuIndex );
        // the highlight frame moves to the last row
        Emulator.waitFor( "the highlight", () -> 0xffff00 == Emulator.pixel( 20, 27 + 5 * ( lineHeight() + 4 ) + 5 ) );
        Emulator.press( menu, DOWN );
        Emulator.press( menu, DOWN );
        assertEquals( 1, menu.menuIndex );

        Emulator.press( menu, FIRE );
        assertEquals( SharkCanvas.SCENE_HIGH_SCORES, Emulator.scene() );
        Emulator.press( menu, BACK );
        assertEquals( SharkCanvas.SCENE_MENU, Emulator.scene() );
    }

    @Test
    public void job08_highScoresFromTheStore() throws Exception
    {
        // Five entries are written as UTF name plus int score, the table's own layout. Opening
        // with true creates the store if it is missing, and choosing High Scores reads it again on
        // that visit.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( bytes );
        for ( int i = 0; i < 5; i++ )
        {
            out.writeUTF( "P" + i );
            out.writeInt( 900 - 100 * i );
        }
        RecordStore rs = RecordStore.openRecordStore( SharkCanvas.HIGH_SCORES_STORE, true );
        rs.addRecord( bytes.toByteArray(), 0, bytes.size() );
        rs.closeRecordStore();

        Emulator.choose( SharkCanvas.MENU_ITEM_HIGH_SCORES );
        assertEquals( SharkCanvas.SCENE_HIGH_SCORES, Emulator.scene() );
        assertArrayEquals( new String[] { "P0", "P1", "P2", "P3", "P4" }, (String[]) Emulator.get( SharkCanvas.class, "highScoreNames" ) );
        assertArrayEquals( new int[] { 900, 800, 700, 600, 500 }, (int[]) Emulator.get( SharkCanvas.class, "highScoreValues" ) );
        // the scores, right-aligned, and the white MENU label stand inside the screen's right edge
        Emulator.waitFor( "the scores", () -> Emulator.shows( 0xb0b0ff, 130, 33, 176, 48 ) );
        Emulator.waitFor( "MENU", () -> Emulator.shows( 0xffffff, 130, 205, 176, 220 ) );

        Emulator.press( Emulator.menu(), BACK );
        assertEquals( SharkCanvas.SCENE_MENU, Emulator.scene() );
    }

    @Test
    public void job09_settingsAreStoredAndReadBack() throws Exception
    {
        SharkCanvas menu = Emulator.menu();
        Emulator.choose( SharkCanvas.MENU_ITEM_SETTINGS );
        assertEquals( SharkCanvas.SCENE_SETTINGS, Emulator.scene() );
        // The settings rows wrap: UP from the first row reaches Sound, and FIRE there turns sound
        // off. DOWN from Sound wraps to Easy, and two more DOWNs reach Hard.
        Emulator.press( menu, UP );                 // wraps to Sound
        Emulator.press( menu, FIRE );
        assertFalse( SoundPlayer.isSoundEnabled() );
        Emulator.press( menu, DOWN );               // wraps to Easy
        Emulator.press( menu, DOWN );
        Emulator.press( menu, DOWN );
        Emulator.press( menu, FIRE );
        assertEquals( 2, menu.getDifficulty() );
        // Hard's box is the chosen one, Easy's no longer
        int rowHeight = lineHeight() + 8;
        Emulator.waitFor( "Hard chosen", () -> 0x20c020 == Emulator.pixel( 37, 22 + 2 * rowHeight + 7 )
            && 0xe0e0e0 == Emulator.pixel( 37, 22 + 7 ) );

        Emulator.press( menu, BACK );
        // Leaving settings writes the store as a boolean for sound, then an int for difficulty.
        DataInputStream in = new DataInputStream( new ByteArrayInputStream( Emulator.record( "SETTINGS" ) ) );
        assertFalse( in.readBoolean() );
        assertEquals( 2, in.readInt() );

        // as after a restart: the new canvas reads the store at start, before any visit
        Emulator.onEvents( () -> SoundPlayer.setSoundEnabled( true ) );
        SharkCanvas restarted = new SharkCanvas();
        assertEquals( 2, restarted.getDifficulty() );
        assertFalse( SoundPlayer.isSoundEnabled() );
        // its logo ends in 2 s; waited for, so that its menu music plays with sound still off
        Emulator.waitFor( "its menu", () -> SharkCanvas.SCENE_MENU == (Integer) Emulator.get( restarted, "currentScene" ) );
        // as when reading failed at start: the next visit reads the store
        Emulator.onEvents( () -> {
            Emulator.set( menu, "settingsLoaded", false );
            Emulator.set( menu, "difficulty", 0 );
            SoundPlayer.setSoundEnabled( true );
        } );
        Emulator.choose( SharkCanvas.MENU_ITEM_SETTINGS );
        assertEquals( 2, menu.getDifficulty() );
        assertFalse( SoundPlayer.isSoundEnabled() );
        // Sound is turned on again before BACK, so that BACK saves sound as on for the later jobs.
        Emulator.onEvents( () -> SoundPlayer.setSoundEnabled( true ) );
        Emulator.press( menu, BACK );
    }

    @Test
    public void job10_starTogglesSoundAndSoundsStopEachOther() throws Exception
    {
        SharkCanvas menu = Emulator.menu();
        // STAR toggles sound on the menu, on the game canvas, and in name entry, where the digit
        // keys type letters instead.
        Emulator.press( menu, Canvas.KEY_STAR );
        assertFalse( SoundPlayer.isSoundEnabled() );
        Emulator.press( Emulator.game(), Canvas.KEY_STAR );
        assertTrue( SoundPlayer.isSoundEnabled() );
        Emulator.onEvents( () -> menu.setScene( SharkCanvas.SCENE_NAME_ENTRY ) );
        Emulator.press( menu, Canvas.KEY_STAR );
        assertFalse( SoundPlayer.isSoundEnabled() );
        Emulator.press( menu, Canvas.KEY_STAR );
        assertTrue( SoundPlayer.isSoundEnabled() );

        // Only one sound plays at a time: each play replaces SoundPlayer's current sound, and
        // silentSound leaves none.
        Emulator.onEvents( () -> GameConstants.musicSound.play() );
        assertSame( Emulator.get( GameConstants.musicSound, "sound" ), Emulator.get( SoundPlayer.class, "currentSound" ) );
        Emulator.onEvents( () -> GameConstants.clickSound.play() );
        assertSame( Emulator.get( GameConstants.clickSound, "sound" ), Emulator.get( SoundPlayer.class, "currentSound" ) );
        Emulator.onEvents( () -> GameConstants.silentSound.play() );
        assertNull( Emulator.get( SoundPlayer.class, "currentSound" ) );
    }

    @Test
    public void job11_helpPages() throws Exception
    {
        SharkCanvas menu = Emulator.menu();
        Emulator.choose( SharkCanvas.MENU_ITEM_HELP );
        // Help starts at page 0, and UP there stays at 0. Two DOWNs reach the bonus page, where
        // the life icon is checked; the second DOWN from page 3 leaves it at 3, so paging stops at
        // both ends. The icon's y is 33 + lineHeight + 5 + 6.
        Emulator.onEvents( () -> Emulator.set( menu, "helpPage", 0 ) );
        Emulator.press( menu, UP );
        assertEquals( 0, Emulator.get( menu, "helpPage" ) );
        Emulator.press( menu, DOWN );
        Emulator.press( menu, DOWN );
        // the bonus page shows the life icon
        int iconY = 33 + lineHeight() + 5 + 6;
        Emulator.waitFor( "the life icon", () -> 0xff4040 == Emulator.pixel( 11, iconY ) );
        Emulator.press( menu, DOWN );
        Emulator.press( menu, DOWN );
        assertEquals( 3, Emulator.get( menu, "helpPage" ) );
        Emulator.waitFor( "the freeze icon", () -> 0x80ffff == Emulator.pixel( 11, iconY ) );
        Emulator.press( menu, BACK );
    }

    @Test
    public void job12_about() throws Exception
    {
        Emulator.choose( SharkCanvas.MENU_ITEM_ABOUT );
        assertEquals( SharkCanvas.SCENE_ABOUT, Emulator.scene() );
        // Credits are found by their 0xb0b0ff text anywhere in x 0 to 176, y 90 to 130.
        Emulator.waitFor( "the credits", () -> Emulator.shows( 0xb0b0ff, 0, 90, 176, 130 ) );
        Emulator.press( Emulator.menu(), BACK );
    }

    @Test
    public void job13_exitSavesSettingsAndEnds() throws Exception
    {
        SharkCanvas menu = Emulator.menu();
        // STAR turns sound off, so Exit has a changed setting to save before the MIDlet ends; the
        // stored boolean is then false.
        Emulator.press( menu, Canvas.KEY_STAR );    // sound off, settings changed
        Emulator.choose( SharkCanvas.MENU_ITEM_EXIT );
        Emulator.waitFor( "the MIDlet's end", () -> Midlet.destroyed );
        assertFalse( new DataInputStream( new ByteArrayInputStream( Emulator.record( "SETTINGS" ) ) ).readBoolean() );
    }
}
