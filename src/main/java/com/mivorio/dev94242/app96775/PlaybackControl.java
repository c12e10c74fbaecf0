/*
 * Declares only two calls for implementers: isActive and pause.
 */
package com.mivorio.dev94242.app96775;

/**
 * Playback control interface.
 *
 */
public interface PlaybackControl
{
    
    
    public abstract boolean isActive();
    
    public abstract void pause();
    
    
}
