/*
 * Collects playlist-level settings into a root entry and its store through chained setters, then
 * build() turns four parallel string arrays into AudioItems and wraps them with that root in a
 * Playlist. The arrays come from setStringArrays or, when none were given and a Context is set,
 * from resource arrays named after the store's folder, so the folder must be set by setPath before
 * build. A SHUFFLE mode set beforehand shuffles the result. The cancelled flag may be set from any
 * thread, is polled between items and is never cleared, so a cancelled builder keeps returning
 * null.
 */
package com.mivorio.dev94242.app96775;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from a track list: four parallel string arrays (files, titles, descriptions,
 * SourceType names). Built with a Context and a path, it reads the arrays named
 * "<folder>_track_files" and so on from the app's resources; built with a store and entries (the
 * expander), it is given the arrays. cancel() may be called from another thread.
 */
final class PlaylistBuilder
{
    
    
    /**
     * The built Playlist holds this same entry, so setters called after build() change that
     * playlist too.
     */
    private final PlaylistEntry root;
    
    
    private Context context;
    
    
    /**
     * Parallel arrays: index i of each describes track i.
     */
    private String[] files;
    private String[] titles;
    private String[] descriptions;
    private String[] trackTypes;
    
    
    /**
     * volatile so a cancel() from another thread is seen by the loop in build().
     */
    private volatile boolean cancelled;
    
    
    /**
     * Cancellation leaves it false, which is how isFailed tells a failure from a cancel.
     */
    private boolean failed;
    
    
    /**
     * For the app's own track list; setPath names it.
     */
    PlaylistBuilder(Context context)
    {
        this.context = context;
        root = new PlaylistEntry(new PlaylistStore());
    }
    
    
    /**
     * For a playlist of the given store and entries; setStringArrays gives the tracks.
     */
    PlaylistBuilder(PlaylistStore store, List entries)
    {
        // The given entries list becomes the root's list as is, so the built playlist shares it
        // with the caller.
        root = new PlaylistEntry(store);
        root.entries = entries;
    }
    
    
    /**
     * "folder/name": the path becomes the playlist's url, its first segment the folder of its
     * assets and track arrays.
     */
    final PlaylistBuilder setPath(String path)
    {
        root.url = path;
        int slash = path.indexOf('/');
        // Example: "Audio11345/main" gives folder "Audio11345"; a path without a slash gives an
        // empty folder name.
        root.store.folder = (slash == -1) ? "" : path.substring(0, slash);
        return this;
    }
    
    
    final PlaylistBuilder setContext(Context context)
    {
        this.context = context;
        return this;
    }
    
    
    /**
     * AUTOMATIC is the only load mode: build() always reads the track list.
     */
    final PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode)
    {
        return this;
    }
    
    
    /**
     * In SHUFFLE mode the built playlist comes in shuffled order.
     */
    final PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode)
    {
        root.store.playlistMode = playlistMode;
        return this;
    }
    
    
    final PlaylistBuilder setRepeatMode(RepeatMode repeatMode)
    {
        root.store.repeatMode = repeatMode;
        return this;
    }
    
    
    final PlaylistBuilder setOwner(String owner)
    {
        root.store.owner = owner;
        return this;
    }
    
    
    final PlaylistBuilder setUrl(String url)
    {
        root.url = url;
        return this;
    }
    
    
    final PlaylistBuilder setTitle(String title)
    {
        root.title = title;
        return this;
    }
    
    
    final PlaylistBuilder setSubtitle(String subtitle)
    {
        root.subtitle = subtitle;
        return this;
    }
    
    
    final PlaylistBuilder setImageUrl(String imageUrl)
    {
        root.imageUrl = imageUrl;
        return this;
    }
    
    
    final PlaylistBuilder setStringArrays(String[] files, String[] titles, String[] descriptions, String[] trackTypes)
    {
        // Given arrays make build skip the resource lookup, which runs only while files is null.
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.trackTypes = trackTypes;
        return this;
    }
    
    
    /**
     * The playlist, or null when cancelled or failed (no track arrays, or a track type that is
     * not a SourceType name). Descriptions are not part of an item; Audio11345 looks them up.
     */
    final Playlist build()
    {
        // Reset on every run so isFailed reports only this build.
        failed = false;
        if (files == null && context != null)
            readTrackArrays();
        // One missing array fails the build even when the other three are present.
        if (files == null || titles == null || descriptions == null || trackTypes == null)
        {
            failed = true;
            return null;
        }
        // Arrays of different lengths: only the tracks all four arrays describe are built.
        int count = Math.min(Math.min(files.length, titles.length), Math.min(descriptions.length, trackTypes.length));
        List<AudioItem> items = new ArrayList<AudioItem>(count);
        for (int i = 0; i < count; i++)
        {
            // Checked before each item so a cancel stops a long list early; the items made so far
            // are discarded.
            if (cancelled)
                return null;
            SourceType type;
            try
            {
                // valueOf needs the exact constant name, case included; any other string fails the
                // whole build.
                type = SourceType.valueOf(trackTypes[i]);
            }
            catch (IllegalArgumentException e)
            {
                failed = true;
                return null;
            }
            // Only title, source type and media url come from the arrays; the other item fields
            // are left unset here.
            items.add(new AudioItemBuilder().setTitle(titles[i]).setSourceType(type).setMediaUrl(files[i]).build());
        }
        // A cancel arriving after the last item still makes build return null.
        if (cancelled)
            return null;
        // -1: no track is current yet.
        Playlist playlist = new Playlist(root, items, Playlist.naturalOrder(count), -1);
        if (root.store.playlistMode == PlaylistMode.SHUFFLE)
            playlist.shuffle();
        return playlist;
    }
    
    
    /**
     * The arrays "<folder>_track_files", "_titles", "_descriptions" and "_types"; a missing one
     * leaves its field null.
     */
    private void readTrackArrays()
    {
        // All four are read even when an earlier one is missing; build then checks them together.
        Resources resources = context.getResources();
        files = readArray(resources, "files");
        titles = readArray(resources, "titles");
        descriptions = readArray(resources, "descriptions");
        trackTypes = readArray(resources, "types");
    }
    
    
    private String[] readArray(Resources resources, String kind)
    {
        // Example: folder Audio11345 and kind "titles" look up the array resource
        // Audio11345_track_titles in this package; getIdentifier returns 0 when there is none.
        int id = resources.getIdentifier(root.store.folder + "_track_" + kind, "array", context.getPackageName());
        return (id == 0) ? null : resources.getStringArray(id);
    }
    
    
    final void cancel()
    {
        // Only sets the flag; a build in progress sees it at its next check and returns null.
        cancelled = true;
    }
    
    
    final boolean wasCancelled()
    {
        return cancelled;
    }
    
    
    /**
     * Whether the last build failed.
     */
    final boolean isFailed()
    {
        return failed;
    }
}
