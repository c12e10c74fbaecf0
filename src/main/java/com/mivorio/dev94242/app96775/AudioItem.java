/*
 * Describes one playlist track as final fields copied from an AudioItemBuilder or read back from a
 * Parcel, and answers where and how the track is played. The Parcel form writes the fields in
 * declaration order, with the source type as its enum name. The Parcel constructor must read them
 * back in exactly that order. getUri and getUrl both return the media address, so the player, the
 * cache and the info dialog all key a track the same way.
 */
package com.mivorio.dev94242.app96775;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Items are replaced rather than changed; AudioItemBuilder makes them.
 */
public final class AudioItem
    implements Parcelable
{
    
    
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();
    
    final String title;
    final String artist;
    final String album;
    final SourceType sourceType;
    /**
     * The file name under the playlist's folder for an asset, else the track's URL.
     */
    final String mediaUrl;
    final String artUrl;
    final String genre;
    final int duration;
    
    
    AudioItem(AudioItemBuilder builder)
    {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        sourceType = builder.sourceType;
        mediaUrl = builder.mediaUrl;
        artUrl = builder.artUrl;
        genre = builder.genre;
        duration = builder.duration;
    }
    
    
    AudioItem(Parcel in)
    {
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        // valueOf throws on a name that SourceType does not define, so writer and reader must
        // share the same enum.
        sourceType = SourceType.valueOf(in.readString());
        mediaUrl = in.readString();
        artUrl = in.readString();
        genre = in.readString();
        duration = in.readInt();
    }
    
    
    @Override
    public final int describeContents()
    {
        return 0;
    }
    
    
    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
        out.writeString(title);
        out.writeString(artist);
        out.writeString(album);
        // name() throws on a null sourceType, so every item sent in a Parcel needs a source type.
        out.writeString(sourceType.name());
        out.writeString(mediaUrl);
        out.writeString(artUrl);
        out.writeString(genre);
        out.writeInt(duration);
    }
    
    
    /**
     * Two items are the same track when both are null, or their source, address and title match.
     */
    static boolean isSame(AudioItem a, AudioItem b)
    {
        if (a == null || b == null)
            return a == b;
        // Artist, album, art and duration are ignored; for example, the same URL under two
        // different titles counts as two tracks.
        return a.sourceType == b.sourceType && a.mediaUrl.equals(b.mediaUrl) && a.title.equals(b.title);
    }
    
    
    final String getTitle()
    {
        return title;
    }
    
    
    final String getArtist()
    {
        return artist;
    }
    
    
    final String getAlbum()
    {
        return album;
    }
    
    
    /**
     * Items carry no year of their own; it is read from the track's tags when asked for.
     */
    final String getYear()
    {
        return "";
    }
    
    
    /**
     * The key the player, the cache and the track-info lookups use for this track.
     */
    final String getUri()
    {
        return mediaUrl;
    }
    
    
    /**
     * The track's address as the track-info dialog and the track arrays name it.
     */
    final String getUrl()
    {
        return mediaUrl;
    }
    
    
    final SourceType getType()
    {
        return sourceType;
    }
    
    
    final boolean isAsset()
    {
        return sourceType == SourceType.ASSET;
    }
    
    
    final boolean isRemote()
    {
        // Every type other than ASSET counts as remote, including URI and any live-stream type.
        return sourceType != SourceType.ASSET;
    }
    
    
    /**
     * Only whole files can be kept in the cache; a live stream has no end.
     */
    final boolean isCacheable()
    {
        return sourceType == SourceType.URI;
    }
}
