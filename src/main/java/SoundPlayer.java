import com.nokia.mid.sound.Sound;

import java.io.InputStream;

/**
 * Wraps one Sound. A single static currentSound is shared by all players.
 */
public class SoundPlayer 
{
    static private boolean soundEnabled = true;
    static private Sound currentSound = null;

    private Sound sound = null;

    static public boolean isSoundEnabled()
    {
        return soundEnabled;
    }

    // Enable/disable sounds
    static public void toggleSound()
    {
        soundEnabled = !soundEnabled;       
    }
    
    static public void setSoundEnabled( boolean enable )
    {
        soundEnabled = enable;
    }
    
    // Stops the currently playing sound (if any)
    static public void stopCurrent()
    {
        if ( null != currentSound )
        {
            currentSound.stop();
            
            currentSound = null;
        }
    }
    
    public SoundPlayer()
    {
    }

    public SoundPlayer( String fileName )
    {
        loadFromResource( fileName );
    }

    public SoundPlayer( byte[] data )
    {
        loadFromBytes( data );
        
        // 0xff is 255, the gain given to every tone built from bytes. Data that Sound rejects
        // leaves sound null, and no gain is set.
        if ( null != sound )
            sound.setGain( 0xff );
    }
    
    public void loadFromResource( String fileName )
    {
        try
        {
            InputStream is = this.getClass().getResourceAsStream( fileName );

            // At most 5000 bytes are read in a single call. A missing resource or any other
            // exception leaves sound null.
            byte[] data = new byte[ 5000 ];
            is.read( data );
            is.close();

            sound = new Sound( data, Sound.FORMAT_WAV );
        }
        catch ( Exception ex )
        {
        }
    }
    
    // Creates the sound from a byte array
    public void loadFromBytes( byte[] data )
    {
        try
        {
            sound = new Sound( data, Sound.FORMAT_TONE );
        }
        catch ( Exception ex )
        {
            Util.log( ex.toString() );
            
            ex.printStackTrace();
        }
    }
    
    public void clearSound()
    {
        sound = null;
    }
    
    // Plays the sound
    public void play()
    {
        // The current sound is stopped even when sound is disabled or this player has none.
        stopCurrent();
        
        if ( null != sound && soundEnabled )
        {
            currentSound = sound;
            
            // Plays the sound once.
            sound.play( 1 );
        }
    }
}
