/*
 * One store object is shared by reference by all entries of a playlist tree, so a mode or folder
 * change through any entry is seen by all.
 */
package com.mivorio.dev94242.app96775;

/**
 * The store a PlaylistEntry belongs to: the playlist-level data that travels with a playlist's
 * entries (owner class name, assets folder, repeat and playlist modes) but is not a feed field.
 */
final class PlaylistStore
{
    
    
    /**
     * Name of the class the playlist was built for; Audio11345 reloads a playlist owned by another.
     */
    String owner = "";
    
    
    /**
     * Assets folder of the playlist's asset tracks, e.g. "Audio11345".
     */
    String folder = "";
    
    
    /**
     * These defaults hold until a builder, a Parcel or a cache file sets the modes.
     */
    RepeatMode repeatMode = RepeatMode.OFF;
    
    
    PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
}
