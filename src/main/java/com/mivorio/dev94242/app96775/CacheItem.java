/*
 * Holds one immutable cache entry, built from a CacheItemBuilder or read back from a Parcel;
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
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
    
    /**
     * A single shared entry with status NONE that empty() returns, so no new object is made each
     * time.
     */
    private static final CacheItem EMPTY = new CacheItemBuilder().setStatus(CacheResult.NONE).build();
    
    final int position;
    final CacheResult status;
    final boolean cached;
    final String path;
    
    
    CacheItem(CacheItemBuilder builder)
    {
        position = builder.position;
        status = builder.status;
        cached = builder.cached;
        path = builder.path;
    }
    
    
    CacheItem(Parcel in)
    {
        position = in.readInt();
        // The status travels as its enum name, and writeToParcel writes a null status as NONE, so
        // a parcel it wrote never gives valueOf a missing name.
        status = CacheResult.valueOf(in.readString());
        // The boolean is sent as an int: 1 for true, 0 for false.
        cached = in.readInt() != 0;
        path = in.readString();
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
        out.writeString((status != null ? status : CacheResult.NONE).name());
        out.writeInt(cached ? 1 : 0);
        out.writeString(path);
    }
}
