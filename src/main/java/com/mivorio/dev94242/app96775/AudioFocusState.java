package com.mivorio.dev94242.app96775;

/**
 * Enumeration values that represent the state of audio focus. 
 *
 */
enum AudioFocusState 
{
    /**
     * Ordered from no playback allowed, through reduced volume, to full playback.
     */
    NoFocusNoDuck,    // we don't have audio focus, and can't duck
    NoFocusCanDuck,   // we don't have focus, but can play at a low volume
    // ("ducking")
    Focused           // we have full audio focus
}
