package com.nokia.mid.ui;

/**
 * Stand-in for Nokia's UI API: the phone's backlight. There is no device here, so it does nothing.
 */
public class DeviceControl
{
    public static void setLights( int num, int level )
    {
    }
}
