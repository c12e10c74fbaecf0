package com.mivorio.dev94242.app96775;

/**
 * Interface represents the commands that AudioFocusHelper can control. 
 *
 */

public interface AudioFocusListener
{
    
    public abstract void onFocusGained();
    /**
     * canDuck is true when playback may go on at a lower volume instead of stopping.
     */
    public abstract void onFocusLost(boolean canDuck);
    
}
