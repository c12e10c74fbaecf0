package com.mivorio.dev94242.app96775;

// Enumeration to capture the state of our player
enum PlayerState 
{
    /**
     * Only Playing and Paused have a prepared player; Playing may still be silent while focus is
     * lost.
     */
    Stopped,    // media player is stopped and not prepared to play
    Preparing,  // media player is preparing...
    Playing,    // playback active (media player ready!). (but the media player may actually be
    // paused in this state if we don't have audio focus. But we stay in this state
    // so that we know we have to resume playback once we get focus back)
    Paused      // playback paused (media player ready!)
}
