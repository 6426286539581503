/*
 * Ignores all arguments, unlike Nokia's device API.
 */
package com.nokia.mid.sound;

/**
 * Stand-in for Nokia's sound API: the phone's tone player. There is no device here, so it plays no
 * audio.
 */
public class Sound
{
    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 2;

    public Sound( byte[] data, int format )
    {
    }

    public void play( int loops )
    {
    }

    public void stop()
    {
    }

    public void setGain( int gain )
    {
    }
}
