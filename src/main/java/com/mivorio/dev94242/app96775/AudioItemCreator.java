/*
 * Parcelable.Creator for AudioItem: createFromParcel rebuilds an item with AudioItem's Parcel
 * constructor, and newArray allocates an AudioItem array of the given size.
 */
package com.mivorio.dev94242.app96775;

import android.os.Parcel;
import android.os.Parcelable;

// Interface Creator implementation
final class AudioItemCreator implements Parcelable.Creator
{
    
    
    @Override
    public final Object createFromParcel(Parcel in)
    {
        return new AudioItem(in);
    }

    
    @Override
    public final Object[] newArray(int size)
    {
        return new AudioItem[size];
    }

    
}
