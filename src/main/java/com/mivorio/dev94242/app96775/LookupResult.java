/*
 * Immutable holder of three tag strings, where empty() always returns one shared instance whose
 * fields are all empty strings, never null.
 */
package com.mivorio.dev94242.app96775;

/**
 * Tags read from a track. The shared empty instance stands for "nothing found".
 */
final class LookupResult
{
    
    
    /**
     * Created once, so every empty() call returns this same object, and comparing a result by
     * reference with empty() tells the nothing-found case.
     */
    private static final LookupResult EMPTY = new LookupResult("", "", "");
    
    final String artist;
    final String album;
    final String year;
    
    
    LookupResult(String artist, String album, String year)
    {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }
    
    
    static LookupResult empty()
    {
        return EMPTY;
    }
    
    
    final String getArtist()
    {
        return artist;
    }
    
    
    final String getAlbum()
    {
        return album;
    }
    
    
    final String getYear()
    {
        return year;
    }
}
