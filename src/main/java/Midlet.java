/*
 * Entry point for the application manager. The constructor stores this instance and its Display in
 * static fields for getInstance and getDisplay, records in resourceFound whether resource "/p"
 * exists, and sets the backlight. startApp makes SharkCanvas.getInstance() the current screen,
 * pauseApp and destroyApp log and report the state change, and destroyApp also raises the static
 * destroyed flag.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Midlet extends MIDlet implements GameConstants
{
    /**
     * Counts Sprite objects; every Sprite constructor increments it.
     */
    public static int spriteCount = 0;
    
    public static boolean destroyed = false;
        
    static private Midlet instance = null;
    
    static private Display display = null;    
     
    static public boolean resourceFound;
    
    public Midlet()
    {
        Util.log( "akim.Midlet()" );
        
        // Until the constructor runs, getInstance and getDisplay return null.
        instance = this;
        
        display = Display.getDisplay( this );
        
        try
        {
            Class clss = this.getClass();
            
            // The stream is never read, only closed. Only whether the resource "/p" exists is
            // recorded in resourceFound.
            InputStream is = clss.getResourceAsStream( "/p" );
            
            resourceFound = ( null != is );
            
            if ( resourceFound )
                is.close();
        }
        catch ( Exception ex )
        {
            resourceFound = false;
            
            ex.printStackTrace();
        }
        
        DeviceControl.setLights( 0, 100 );    // display backlight at level 100
    }
    
    static public Midlet getInstance()
    {
        return instance;
    }
    
    static public Display getDisplay()
    {
        return display;
    }
    
    protected void startApp() throws MIDletStateChangeException 
    {
        Util.log( "startApp()" );
        
        try
        {
            Util.log( "_dispaly=" + display );
            
            // Any exception is logged and swallowed, so startApp never throws
            // MIDletStateChangeException.
            display.setCurrent( SharkCanvas.getInstance() );            
        }
        catch ( Exception ex )
        {
            Util.log( ex.toString() );
            
            ex.printStackTrace();
        }
    }
    
    protected void pauseApp()
    {
        Util.log( "pauseApp()" );
        
        notifyPaused();        
    }
    
    protected void destroyApp( boolean unconditional ) throws MIDletStateChangeException
    {
        Util.log( "destroyApp(" + unconditional + ")" );
        
        // Set whatever the unconditional argument is.
        destroyed = true;
                
        notifyDestroyed();        
    }
}
