/*
 * Rebuilds CacheItem objects from a Parcel through CacheItem's Parcel constructor, and allocates
 * typed CacheItem arrays when Android asks for them.
 */
package com.mivorio.dev94242.app96775;

import android.os.Parcel;
import android.os.Parcelable;

// Interface Creator implementation
final class CacheItemCreator implements Parcelable.Creator
{

    
    @Override
    public final Object createFromParcel(Parcel in)
    {
        return new CacheItem(in);
    }

    
    @Override
    public final Object[] newArray(int size)
    {
        return new CacheItem[size];
    }

    
}
