/*
 * Saves a Playlist as one JSON object in a private app file and rebuilds it from that file. save
 * serialises everything in memory before opening the file, and load reads the whole file before
 * parsing, so cancellation and format errors are settled before the file or the playlist field
 * changes. readEntry and writeEntry, like readItem and writeItem, are mirror pairs: every key is
 * read with a required getter, so a key added to a writer needs the same key in its reader. The
 * cancelled flag may be set from another thread and is checked between reads and before writing.
 */
package com.mivorio.dev94242.app96775;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist kept in a JSON file of the app's files directory, with the time it was saved. The
 * file holds only values: the timestamp, the owner, folder and modes, the feed fields with their
 * entries, the items with all their fields, the play order and the current index. A malformed
 * file makes load throw IOException; isError is true when a load was cancelled before it finished.
 */
final class PlaylistCache
{
    
    
    /**
     * Null until a load succeeds or a playlist is given; load nulls it first, so a failed or
     * cancelled load leaves none.
     */
    Playlist playlist;
    
    
    /**
     * Read from the file by load and set to the save time by save; 0 before either.
     */
    private long timestamp;
    
    
    private boolean error;
    
    
    /**
     * volatile so a cancel() from another thread reaches the read loop; never cleared, so later
     * loads and saves of this instance stop too.
     */
    private volatile boolean cancelled;
    
    
    /**
     * For loading.
     */
    PlaylistCache()
    {
    }
    
    
    /**
     * For saving the given playlist.
     */
    PlaylistCache(Playlist playlist)
    {
        this.playlist = playlist;
    }
    
    
    final void load(Context context, String name) throws FileNotFoundException, IOException
    {
        error = false;
        playlist = null;
        // The whole file is buffered because JSONObject parses only complete text.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // openFileInput throws FileNotFoundException when no file of that name exists; by then
        // only error and playlist have been reset.
        InputStream in = context.openFileInput(name);
        try
        {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
            {
                // Checked after each read of up to 8192 bytes: a cancel returns with error set and
                // playlist still null.
                if (cancelled)
                {
                    error = true;
                    return;
                }
                bytes.write(buffer, 0, n);
            }
        }
        finally
        {
            // Runs on the cancel return and on a read exception too, so the stream is always
            // closed.
            in.close();
        }
        try
        {
            // Decoded as UTF-8, the charset save encodes with.
            JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            // One store for the whole tree, filled before readEntry so every entry gets it.
            PlaylistStore store = new PlaylistStore();
            store.owner = json.getString("owner");
            store.folder = json.getString("folder");
            store.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            store.playlistMode = PlaylistMode.valueOf(json.getString("playlistMode"));
            PlaylistEntry root = readEntry(json.getJSONObject("feed"), store);
            // Every key is required: a missing one makes its getter throw JSONException, which
            // becomes the IOException below.
            JSONArray itemsJson = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>(itemsJson.length());
            for (int i = 0; i < itemsJson.length(); i++)
                items.add(readItem(itemsJson.getJSONObject(i)));
            JSONArray orderJson = json.getJSONArray("order");
            int[] order = new int[orderJson.length()];
            for (int i = 0; i < order.length; i++)
                order[i] = orderJson.getInt(i);
            timestamp = json.getLong("timestamp");
            // Built last, so playlist is non-null only when every field parsed.
            playlist = new Playlist(root, items, order, json.getInt("currentIndex"));
        }
        catch (JSONException | IllegalArgumentException e)
        {
            // IllegalArgumentException: a mode or source type that is not an enum name.
            throw new IOException("Malformed playlist file " + name, e);
        }
    }
    
    
    final void save(Context context, String name) throws IOException
    {
        // One time value goes into the file and into timestamp, so both agree after a successful
        // save.
        long now = System.currentTimeMillis();
        byte[] data;
        try
        {
            // playlist must already be set, by the saving constructor or a load.
            PlaylistStore store = playlist.getStore();
            JSONObject json = new JSONObject();
            json.put("timestamp", now);
            json.put("owner", store.owner);
            json.put("folder", store.folder);
            json.put("repeatMode", store.repeatMode.name());
            json.put("playlistMode", store.playlistMode.name());
            json.put("feed", writeEntry(playlist.root));
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items)
                items.put(writeItem(item));
            json.put("items", items);
            JSONArray order = new JSONArray();
            for (int index : playlist.order)
                order.put(index);
            json.put("order", order);
            json.put("currentIndex", playlist.currentIndex);
            // The full text exists before the file is opened, so a JSON error leaves the existing
            // file untouched.
            data = json.toString().getBytes(StandardCharsets.UTF_8);
        }
        catch (JSONException e)
        {
            throw new IOException("Cannot write playlist " + name, e);
        }
        // Last cancel point: once the file is opened it is written completely.
        if (cancelled)
            throw new IOException("Save of " + name + " cancelled");
        // MODE_PRIVATE replaces any existing file of that name and keeps it private to this app.
        OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
        try
        {
            out.write(data);
        }
        finally
        {
            out.close();
        }
        // Reached only when the write and the close succeeded.
        timestamp = now;
    }
    
    
    /**
     * Children nest as an "entries" array, depth-first, the shape readEntry expects.
     */
    private static JSONObject writeEntry(PlaylistEntry entry) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("url", entry.url);
        json.put("title", entry.title);
        json.put("subtitle", entry.subtitle);
        json.put("imageUrl", entry.imageUrl);
        JSONArray children = new JSONArray();
        for (Object child : entry.entries)
            children.put(writeEntry((PlaylistEntry) child));
        json.put("entries", children);
        return json;
    }
    
    
    private static PlaylistEntry readEntry(JSONObject json, PlaylistStore store) throws JSONException
    {
        // Every entry shares the store passed in, so one mode change reaches the whole tree.
        PlaylistEntry entry = new PlaylistEntry(store);
        entry.url = json.getString("url");
        entry.title = json.getString("title");
        entry.subtitle = json.getString("subtitle");
        entry.imageUrl = json.getString("imageUrl");
        JSONArray children = json.getJSONArray("entries");
        for (int i = 0; i < children.length(); i++)
            entry.entries.add(readEntry(children.getJSONObject(i), store));
        return entry;
    }
    
    
    private static JSONObject writeItem(AudioItem item) throws JSONException
    {
        JSONObject json = new JSONObject();
        // The same eight keys readItem reads; the player state is not stored.
        json.put("title", item.title);
        json.put("artist", item.artist);
        json.put("album", item.album);
        json.put("sourceType", item.sourceType.name());
        json.put("mediaUrl", item.mediaUrl);
        json.put("artUrl", item.artUrl);
        json.put("genre", item.genre);
        json.put("duration", item.duration);
        return json;
    }
    
    
    private static AudioItem readItem(JSONObject json) throws JSONException
    {
        // A sourceType that is no SourceType name throws IllegalArgumentException, which load
        // turns into IOException.
        return new AudioItemBuilder()
                .setTitle(json.getString("title"))
                .setArtist(json.getString("artist"))
                .setAlbum(json.getString("album"))
                .setSourceType(SourceType.valueOf(json.getString("sourceType")))
                .setMediaUrl(json.getString("mediaUrl"))
                .setArtUrl(json.getString("artUrl"))
                .setGenre(json.getString("genre"))
                .setDuration(json.getInt("duration"))
                .build();
    }
    
    
    /**
     * True when the last load was cancelled before it finished.
     */
    final boolean isError()
    {
        return error;
    }
    
    
    /**
     * True when nothing was loaded, or the loaded playlist has no items.
     */
    final boolean isEmpty()
    {
        // Also true after a cancelled or failed load, since load clears playlist first.
        return playlist == null || playlist.size() == 0;
    }
    
    
    /**
     * When the playlist was saved, in ms since the epoch.
     */
    final long getTimestamp()
    {
        return timestamp;
    }
    
    
    /**
     * Stops a load or save in progress; may be called from another thread.
     */
    final void cancel()
    {
        cancelled = true;
    }
}
