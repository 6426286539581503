/*
 * Starts the MIDlet once inside the test JVM under MicroEmulator. It gives the tests reflective
 * access to the game's private fields and methods, pixel reads from the emulated screen, and a way
 * to run code on the display's event thread. start must run first, because every other helper
 * reaches the MIDlet, its canvases or the emulator's device through static instances that exist
 * only after the boot. Steps that change game state or press keys go through onEvents, which
 * queues them with callSerially and polls until they have run, so they never interleave with a
 * paint or key the emulator delivers itself.
 */
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;

/**
 * Test helper: runs the MIDlet in MicroEmulator inside this JVM (record stores in memory), reads
 * the game's private state and the emulator's screen, and runs steps on the emulator's event
 * thread, where it also delivers keys and paints.
 */
class Emulator
{
    /** When the logo, and then the main menu, were first seen. */
    static long logoShown, menuShown;

    static void start() throws Exception
    {
        if ( null == Midlet.getInstance() )
        {
            org.microemu.app.Main.main( new String[] { "--rms", "memory", "--appclassloader", "system", "Midlet" } );
            waitFor( "the logo", () -> 0x3070b0 == pixel( 64, 64 ) );
            logoShown = System.currentTimeMillis();
            if ( SharkCanvas.SCENE_NONE != scene() )
                throw new AssertionError( "no logo scene" );
            waitFor( "the main menu", () -> SharkCanvas.SCENE_MENU == scene() );
            menuShown = System.currentTimeMillis();
        }
    }

    static SharkCanvas menu()
    {
        return SharkCanvas.getInstance();
    }

    static FishGameCanvas game()
    {
        return FishGameCanvas.getInstance();
    }

    /**
     * The returned GameState is the game's live object, so tests that write its fields change the
     * running game; they do it inside onEvents so the write lands between frames.
     */
    static GameState state()
    {
        return (GameState) get( game(), "state" );
    }

    /**
     * Unboxes SharkCanvas's private currentScene for comparison with the SCENE_ constants.
     */
    static int scene()
    {
        return (Integer) get( menu(), "currentScene" );
    }

    /**
     * The Displayable the MIDlet's Display shows now; tests compare it by identity with the two
     * canvases.
     */
    static Object current()
    {
        return Midlet.getDisplay().getCurrent();
    }

    /** Shows the menu with the item highlighted. */
    static void showMenu( int item ) throws Exception
    {
        // menuIndex is a row on screen, so the absolute item is shifted by the private menuOffset;
        // with an offset of 1, item 1 would become row 0.
        SharkCanvas menu = menu();
        onEvents( () -> {
            menu.setScene( SharkCanvas.SCENE_MENU );
            menu.menuIndex = item - (Integer) get( menu, "menuOffset" );
        } );
        // The emulator hides a canvas that is made current again, so only another one is replaced.
        if ( menu != current() )
            onEvents( () -> Midlet.getDisplay().setCurrent( menu ) );
        // Polls the canvas's private hidden flag until it clears, which is when the menu can be
        // seen again and take keys.
        waitFor( "the menu", () -> !(Boolean) get( menu, "hidden" ) );
    }

    /** Shows the menu with the item highlighted and presses FIRE. */
    static void choose( int item ) throws Exception
    {
        showMenu( item );
        // KEY_NUM5 maps to FIRE, so this opens the highlighted item; the key is delivered on the
        // event thread by press.
        press( menu(), Canvas.KEY_NUM5 );
    }

    static byte[] record( String store ) throws Exception
    {
        // Opens without creating the store, so a missing store throws and fails the test; only
        // record ID 1 is read, the one the game's code and the tests treat as the whole store.
        RecordStore rs = RecordStore.openRecordStore( store, false );
        byte[] data = rs.getRecord( 1 );
        rs.closeRecordStore();
        return data;
    }

    /** The game's fields that a save keeps, as text. */
    static String fields( GameState s )
    {
        // Joins the saved fields into one string so two states compare with a single assertEquals.
        // objects is cut to 7 ints per live object, so entries past objectCount never affect the
        // comparison, and playArea takes part only through x2.
        return Arrays.asList( s.mode, s.playTime, s.paused, s.difficultyOffset, s.completedLevels, s.hearts, s.score,
            s.eaten, s.playerSize, s.moveX, s.moveY, s.stepX, s.stepY, s.playerTransform, s.bonusX, s.bonusY, s.bonusType,
            s.playArea.x2 )
            + Arrays.toString( Arrays.copyOf( s.objects, 7 * s.objectCount ) ) + Arrays.toString( s.bonusStartTimes )
            + Arrays.toString( s.bubblePositions ) + Arrays.toString( s.speckPositions );
    }

    /** Calls a private method. */
    static Object call( Object target, String name, Object... args )
    {
        // Matches by name alone among the methods declared on the target's own class, so with an
        // overloaded name the first one found is invoked, and inherited methods are not searched.
        // args must already fit that method's parameters.
        for ( Method method : target.getClass().getDeclaredMethods() )
        {
            if ( method.getName().equals( name ) )
            {
                method.setAccessible( true );
                try
                {
                    return method.invoke( target, args );
                }
                catch ( InvocationTargetException ex )
                {
                    // Rethrows the method's own exception as the cause, so a failure inside the
                    // game shows that exception rather than the reflection wrapper.
                    throw new AssertionError( ex.getCause() );
                }
                catch ( IllegalAccessException ex )
                {
                    throw new AssertionError( ex );
                }
            }
        }
        throw new AssertionError( "no method " + name );
    }

    /** Reads a private field; target is the object, or the class for a static field. */
    static Object get( Object target, String name )
    {
        try
        {
            // A Class target means a static field, read with a null receiver; any other object is
            // the instance.
            return field( target, name ).get( target instanceof Class ? null : target );
        }
        catch ( IllegalAccessException ex )
        {
            throw new AssertionError( ex );
        }
    }

    static void set( Object target, String name, Object value )
    {
        try
        {
            field( target, name ).set( target instanceof Class ? null : target, value );
        }
        catch ( IllegalAccessException ex )
        {
            throw new AssertionError( ex );
        }
    }

    private static Field field( Object target, String name )
    {
        // getDeclaredField searches only the exact class, not superclasses, and a wrong name fails
        // the test at once with an AssertionError.
        Class type = target instanceof Class ? (Class) target : target.getClass();
        try
        {
            Field field = type.getDeclaredField( name );
            field.setAccessible( true );
            return field;
        }
        catch ( NoSuchFieldException ex )
        {
            throw new AssertionError( ex );
        }
    }

    /** Waits up to 15 s for the condition, polling. */
    static void waitFor( String what, BooleanSupplier condition ) throws InterruptedException
    {
        // The deadline is fixed before the first check, and the condition is tested before any
        // sleep, so one that already holds returns at once; otherwise it is polled every 20 ms
        // until 15 s have passed.
        long end = System.currentTimeMillis() + 15000;
        while ( !condition.getAsBoolean() )
        {
            if ( System.currentTimeMillis() > end )
            {
                throw new AssertionError( "timed out waiting for " + what );
            }
            Thread.sleep( 20 );
        }
    }

    /** Runs the step on the emulator's event thread, between paints and key events, and waits for it. */
    static void onEvents( Runnable step ) throws InterruptedException
    {
        // A one-element array lets the lambda flag completion. If the step throws, done is never
        // set and the caller fails on the 15 s timeout.
        final boolean[] done = { false };
        Midlet.getDisplay().callSerially( () -> { step.run(); done[ 0 ] = true; } );
        waitFor( "the event thread", () -> done[ 0 ] );
    }

    /** Presses a key on the canvas, on the event thread where the emulator delivers keys. */
    static void press( javax.microedition.lcdui.Canvas canvas, int keyCode ) throws InterruptedException
    {
        onEvents( () -> {
            // Calls keyPressed directly on the event thread instead of going through the
            // emulator's key input. Any canvas that is not a SharkCanvas is cast to
            // FishGameCanvas.
            if ( canvas instanceof SharkCanvas )
                ( (SharkCanvas) canvas ).keyPressed( keyCode );
            else
                ( (FishGameCanvas) canvas ).keyPressed( keyCode );
        } );
    }

    /** Is any pixel of the colour in the rectangle? */
    static boolean shows( int color, int x1, int y1, int x2, int y2 )
    {
        // Both end coordinates are exclusive, scanning is row by row and stops at the first match,
        // and an empty rectangle gives false.
        for ( int y = y1; y < y2; y++ )
            for ( int x = x1; x < x2; x++ )
                if ( color == pixel( x, y ) )
                    return true;
        return false;
    }

    /** The colour of a pixel on the emulator's screen, 0xRRGGBB, or -1 before its first paint. */
    static int pixel( int x, int y )
    {
        // Reads the device's display image; masking off alpha lets results compare with 0xRRGGBB
        // literals such as 0x3070b0.
        Image screen = ( (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay() ).getDisplayImage();
        if ( null == screen )
            return -1;
        int[] rgb = new int[ 1 ];
        screen.getRGB( rgb, 0, 1, x, y, 1, 1 );
        return rgb[ 0 ] & 0xffffff;
    }
}
