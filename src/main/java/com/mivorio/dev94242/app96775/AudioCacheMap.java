/*
 * Holds per-URI download records in a HashMap and serves as the CacheManager that the player and
 * cache service query. Every setter is copy-on-write: it takes the current CacheItem, or the empty
 * one for an unknown URI, rebuilds it through CacheItemBuilder with one field changed, and puts it
 * back. A setter on an unknown URI therefore creates the entry. The map travels in intents as a
 * Parcel (a count, then key and item pairs) and is stored as JSON by AudioCacheSaver and
 * AudioCacheLoader.
 */
package com.mivorio.dev94242.app96775;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The cache entries of one cache file, keyed by URI. Every status set is reported to the listener;
 * the Parcel and the JSON form carry all entries but not the listener. Public because Parcel
 * reads CREATOR by reflection.
 */
public final class AudioCacheMap
    implements CacheManager, Parcelable
{
    
    
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
    {
        @Override
        public AudioCacheMap createFromParcel(Parcel in)
        {
            return new AudioCacheMap(in);
        }
        
        
        @Override
        public AudioCacheMap[] newArray(int size)
        {
            return new AudioCacheMap[size];
        }
    };
    
    /**
     * A shared instance; its entries and listener are common to all code that holds it.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();
    
    private final HashMap<String, CacheItem> items = new HashMap<>();
    private CacheListener listener;
    
    
    AudioCacheMap()
    {
    }
    
    
    private AudioCacheMap(Parcel in)
    {
        // Reads exactly what writeToParcel wrote: the entry count, then for each entry the URI
        // string followed by the item's own fields, in the same order.
        int size = in.readInt();
        for (int i = 0; i < size; i++)
        {
            String uri = in.readString();
            items.put(uri, new CacheItem(in));
        }
    }
    
    
    /**
     * Reads the form written by toJson: an object whose keys are the URIs.
     */
    static AudioCacheMap fromJson(JSONObject json) throws JSONException
    {
        AudioCacheMap map = new AudioCacheMap();
        Iterator<String> uris = json.keys();
        while (uris.hasNext())
        {
            String uri = uris.next();
            // Every entry needs all four keys; a missing one makes its getter throw JSONException,
            // which fails the whole load.
            JSONObject entry = json.getJSONObject(uri);
            map.items.put(uri, new CacheItemBuilder()
                .setPosition(entry.getInt("position"))
                .setStatus(CacheResult.valueOf(entry.getString("status")))
                .setCached(entry.getBoolean("cached"))
                .setPath(entry.getString("path"))
                .build());
        }
        return map;
    }
    
    
    JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, CacheItem> item : items.entrySet())
        {
            CacheItem value = item.getValue();
            JSONObject entry = new JSONObject();
            entry.put("position", value.position);
            // The status is stored by its enum name, which fromJson turns back with valueOf, so
            // renaming a CacheResult constant makes older files unreadable.
            entry.put("status", value.status.name());
            entry.put("cached", value.cached);
            entry.put("path", value.path);
            json.put(item.getKey(), entry);
        }
        return json;
    }
    
    
    @Override
    public final String getCacheDirectory()
    {
        // The path is built from external storage plus the package's data folder, so it needs no
        // Context.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.mivorio.dev94242.app96775/cache";
    }
    
    
    @Override
    public final CacheItem getItem(String uri)
    {
        CacheItem item = items.get(uri);
        // An unknown URI yields the shared empty item instead of null, so the getters and setters
        // here never need a null check.
        return item != null ? item : CacheItem.empty();
    }
    
    
    @Override
    public final boolean contains(String uri)
    {
        return items.containsKey(uri);
    }
    
    
    @Override
    public final boolean isCached(String uri)
    {
        return getItem(uri).cached;
    }
    
    
    @Override
    public final void setItemFlag(String uri, boolean cached)
    {
        // Replaces the entry with a copy that differs only in the flag; unlike setStatus, it makes
        // no listener call.
        items.put(uri, new CacheItemBuilder(getItem(uri)).setCached(cached).build());
    }
    
    
    @Override
    public final void setItemProgress(String uri, int progress)
    {
        items.put(uri, new CacheItemBuilder(getItem(uri)).setPosition(progress).build());
    }
    
    
    @Override
    public final CacheResult getStatus(String uri)
    {
        return getItem(uri).status;
    }
    
    
    @Override
    public final void setStatus(String uri, CacheResult status)
    {
        items.put(uri, new CacheItemBuilder(getItem(uri)).setStatus(status).build());
        // The listener is told only after the new item is stored, so it can read the updated entry
        // from this map.
        report(uri, status);
    }
    
    
    @Override
    public final void setStatusWithProgress(String uri, int progress, CacheResult status)
    {
        items.put(uri, new CacheItemBuilder(getItem(uri)).setPosition(progress).setStatus(status).build());
        report(uri, status);
    }
    
    
    @Override
    public final void setFilePath(String uri, String path)
    {
        items.put(uri, new CacheItemBuilder(getItem(uri)).setPath(path).build());
    }
    
    
    @Override
    public final String getFilePath(String uri)
    {
        return getItem(uri).path;
    }
    
    
    @Override
    public final String getItemName(String uri)
    {
        return new File(getFilePath(uri)).getName();
    }
    
    
    /**
     * The URL's file name, prefixed with the URI's hash so that equal names from different URIs
     * do not share a file.
     */
    @Override
    public final String createFilePath(String uri)
    {
        // For example, a URI ending in /song.mp3 whose hashCode is 255 gives ff_song.mp3 under the
        // cache directory; a negative hash gives eight hex digits, since toHexString treats the
        // value as unsigned.
        String name = Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
        return new File(getCacheDirectory(), name).getAbsolutePath();
    }
    
    
    @Override
    public final void setListener(CacheListener cacheListener)
    {
        listener = cacheListener;
    }
    
    
    private void report(String uri, CacheResult status)
    {
        if (listener != null)
        {
            listener.onResult(uri, status);
        }
    }
    
    
    @Override
    public final int describeContents()
    {
        return 0;
    }
    
    
    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
        // The count goes first so that the Parcel constructor knows how many key and item pairs to
        // read.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> item : items.entrySet())
        {
            out.writeString(item.getKey());
            item.getValue().writeToParcel(out, flags);
        }
    }
}
