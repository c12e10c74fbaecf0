/*
 * Fluent builder for AudioItem. Fields start as empty strings, SourceType.URI and a duration of 0.
 * Each setter stores its argument unchecked, null included, and returns this for chaining, and
 * build hands the builder to AudioItem's constructor.
 */
package com.mivorio.dev94242.app96775;

public final class AudioItemBuilder 
{


    String title = "";
    
    
    String artist = "";
    

    
    String album = "";
    
    
    SourceType sourceType = SourceType.URI;
    

    
    String mediaUrl = "";
    

    
    String artUrl = "";
    
    
    String genre = "";
    

    
    int duration = 0;

    
    
    public AudioItemBuilder()
    {

    }
    
    
    /**
     * Copies every field of the template, which must not be null, so one field can be changed on
     * an existing item, as in new AudioItemBuilder(item).setArtist(url).build().
     */
    public AudioItemBuilder(AudioItem template)
    {
        title = template.title;
        artist = template.artist;
        album = template.album;
        sourceType = template.sourceType;
        mediaUrl = template.mediaUrl;
        artUrl = template.artUrl;
        genre = template.genre;
        duration = template.duration;
    }
    
    

    public final AudioItemBuilder setTitle(String title) 
    {
        this.title = title;
        return this;
    }
    
    
    
     public final AudioItemBuilder setArtist(String artist) 
    {
        this.artist = artist;
        return this;
    }
    

    
     public final AudioItemBuilder setAlbum(String album) 
    {
        this.album = album;
        return this;
    }
    
    
    
     public final AudioItemBuilder setSourceType(SourceType sourceType) 
    {
        this.sourceType = sourceType;
        return this;
    }
    

    
     public final AudioItemBuilder setMediaUrl(String mediaUrl) 
    {
        this.mediaUrl = mediaUrl;
        return this;
    }
    

    
     public final AudioItemBuilder setArtUrl(String artUrl) 
    {
        this.artUrl = artUrl;
        return this;
    }
    
    
    
     public final AudioItemBuilder setGenre(String genre) 
    {
        this.genre = genre;
        return this;
    }
    

    
     public final AudioItemBuilder setDuration(int duration) 
    {
        this.duration = duration;
        return this;
    }


    /**
     * Each call makes a new AudioItem from the current fields, and the builder stays usable
     * afterwards.
     */
    public final AudioItem build() 
    {        
        return new AudioItem(this);
    }
}
