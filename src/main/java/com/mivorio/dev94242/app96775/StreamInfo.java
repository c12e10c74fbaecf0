/*
 * Holds one immutable status snapshot. Every field is final and is set only by the constructor,
 * and each getter returns its field unchanged, so a snapshot can be shared between threads once
 * built.
 */
package com.mivorio.dev94242.app96775;

/**
 * A Shoutcast server's status. The shared empty instance stands for "status could not be read".
 */
final class StreamInfo
{
    
    
    /**
     * All counts are zero and the description is empty, so isOnline reports false for it.
     */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");
    
    final int currentListeners;
    final int onlineStatus;
    final int peakListeners;
    final int maxListeners;
    final int uniqueListeners;
    final int bitrate;
    final String description;
    
    
    /**
     * The arguments come in the order of the server's seven-field status page.
     */
    StreamInfo(int currentListeners, int onlineStatus, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String description)
    {
        this.currentListeners = currentListeners;
        this.onlineStatus = onlineStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.description = description;
    }
    
    
    /**
     * Returns the same shared instance every time, so callers can recognise it by reference.
     */
    static StreamInfo empty()
    {
        return EMPTY;
    }
    
    
    /**
     * Any nonzero status counts as online; the exact value stays available through
     * getOnlineStatus.
     */
    final boolean isOnline()
    {
        return onlineStatus != 0;
    }
    
    
    final String getDescription()
    {
        return description;
    }
    
    
    final int getOnlineStatus()
    {
        return onlineStatus;
    }
    
    
    final int getCurrentListeners()
    {
        return currentListeners;
    }
    
    
    final int getUniqueListeners()
    {
        return uniqueListeners;
    }
    
    
    final int getPeakListeners()
    {
        return peakListeners;
    }
    
    
    final int getMaxListeners()
    {
        return maxListeners;
    }
    
    
    final int getBitrate()
    {
        return bitrate;
    }
}
