package com.mivorio.dev94242.app96775;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry: the stored playback position, the download status, whether the file is cached
 * and the path of the cached file.
 */
public final class CacheItem
    implements Parcelable
{
    
    
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    
    private static final CacheItem EMPTY = new CacheItemBuilder().setContent(CacheResult.NONE).build();
    
    final int position;
    final CacheResult content;
    final boolean ready;
    final String key;
    
    
    CacheItem(CacheItemBuilder builder)
    {
        position = builder.position;
        content = builder.content;
        ready = builder.ready;
        key = builder.key;
    }
    
    
    CacheItem(Parcel in)
    {
        position = in.readInt();
        content = CacheResult.valueOf(in.readString());
        ready = in.readInt() != 0;
        key = in.readString();
    }
    
    
    static CacheItem empty()
    {
        return EMPTY;
    }
    
    
    @Override
    public final int describeContents()
    {
        return 0;
    }
    
    
    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(position);
        out.writeString((content != null ? content : CacheResult.NONE).name());
        out.writeInt(ready ? 1 : 0);
        out.writeString(key);
    }
}
