/*
 * Holds a track list plus a permutation of positions over it, so reordering never moves the
 * AudioItems themselves: every position-based lookup goes through order, and currentIndex is a
 * position in that permutation. Mode changes and shuffle rewrite order and remap currentIndex so
 * the same track stays current. Across process boundaries a playlist travels as a Parcel written
 * and read in one fixed field sequence. isSameAs remembers its last answer in static fields shared
 * by all playlists, which every order or index change clears.
 */
package com.mivorio.dev94242.app96775;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A list of tracks in a play order. Indexes taken and given by its members are positions in the
 * current order. The feed fields live in a root PlaylistEntry, the owner, folder and modes in that
 * entry's PlaylistStore. PlaylistBuilder and PlaylistCache make playlists; PlaylistCache saves them.
 */
public final class Playlist
    implements Parcelable
{
    
    
    /**
     * Parcelable requires this exact public static name; the system uses it to rebuild a Playlist
     * through the private Parcel constructor.
     */
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>()
    {
        @Override
        public Playlist createFromParcel(Parcel in)
        {
            return new Playlist(in);
        }
        
        
        @Override
        public Playlist[] newArray(int size)
        {
            return new Playlist[size];
        }
    };
    
    
    /**
     * The last pair isSameAs compared and its answer, so a repeated comparison is not walked
     * again. prepareCompare and every change of order or current index clear it.
     */
    private static Playlist comparedThis;
    private static Object comparedOther;
    private static boolean comparedResult;
    
    
    /**
     * Shared, not copied: every Playlist made from the same entry sees the same feed fields and
     * store, so mode setters act on all of them.
     */
    final PlaylistEntry root;
    
    
    /**
     * The items in their natural (track list) order.
     */
    final List<AudioItem> items;
    
    
    /**
     * order[i] is the index in items of the track at position i.
     */
    int[] order;
    
    
    /**
     * A position in order, not an index into items; build starts it at -1, which isValidIndex
     * rejects, so getCurrentItem returns null until a position is set.
     */
    int currentIndex;
    
    
    /**
     * Carried through a Parcel but not written by PlaylistCache, so a playlist loaded from file
     * starts Stopped.
     */
    PlayerState playerState = PlayerState.Stopped;
    
    
    /**
     * Keeps the list and array by reference; order needs one entry per item, because the scans run
     * to order.length while isValidIndex checks items.size().
     */
    Playlist(PlaylistEntry root, List<AudioItem> items, int[] order, int currentIndex)
    {
        this.root = root;
        this.items = items;
        this.order = order;
        this.currentIndex = currentIndex;
    }
    
    
    /**
     * The playlist the cache loaded. The context is not needed: assets are named relative to the
     * playlist's folder.
     */
    Playlist(PlaylistCache cache, Context context)
    {
        // Shares the cache playlist's root, items and order array; shuffle swaps inside that
        // array, so shuffling either playlist reorders both.
        this(cache.playlist.root, cache.playlist.items, cache.playlist.order, cache.playlist.currentIndex);
    }
    
    
    private Playlist(Parcel in)
    {
        // One store is made first and passed to every readEntry call, so the whole rebuilt tree
        // shares it as the written tree did.
        PlaylistStore store = new PlaylistStore();
        store.owner = in.readString();
        store.folder = in.readString();
        // valueOf throws IllegalArgumentException for a string that is no constant name;
        // writeToParcel always writes name(), so a written value reads back.
        store.repeatMode = RepeatMode.valueOf(in.readString());
        store.playlistMode = PlaylistMode.valueOf(in.readString());
        root = readEntry(in, store);
        int count = in.readInt();
        items = new ArrayList<AudioItem>(count);
        for (int i = 0; i < count; i++)
            items.add(new AudioItem(in));
        order = in.createIntArray();
        currentIndex = in.readInt();
        playerState = PlayerState.valueOf(in.readString());
    }
    
    
    @Override
    public final int describeContents()
    {
        return 0;
    }
    
    
    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
        // Parcel carries no field names, so this sequence must match the Parcel constructor
        // exactly; one swapped line shifts every later read.
        PlaylistStore store = root.store;
        out.writeString(store.owner);
        out.writeString(store.folder);
        out.writeString(store.repeatMode.name());
        out.writeString(store.playlistMode.name());
        writeEntry(out, root);
        out.writeInt(items.size());
        for (AudioItem item : items)
            item.writeToParcel(out, flags);
        out.writeIntArray(order);
        out.writeInt(currentIndex);
        out.writeString(playerState.name());
    }
    
    
    /**
     * Depth-first: an entry's four strings, then its child count, then each child, the shape
     * readEntry walks back; every child must be a PlaylistEntry for the cast.
     */
    private static void writeEntry(Parcel out, PlaylistEntry entry)
    {
        out.writeString(entry.url);
        out.writeString(entry.title);
        out.writeString(entry.subtitle);
        out.writeString(entry.imageUrl);
        out.writeInt(entry.entries.size());
        for (Object child : entry.entries)
            writeEntry(out, (PlaylistEntry) child);
    }
    
    
    /**
     * Recursion mirrors writeEntry, reading the child count before the children; every entry gets
     * the same store.
     */
    private static PlaylistEntry readEntry(Parcel in, PlaylistStore store)
    {
        PlaylistEntry entry = new PlaylistEntry(store);
        entry.url = in.readString();
        entry.title = in.readString();
        entry.subtitle = in.readString();
        entry.imageUrl = in.readString();
        int count = in.readInt();
        for (int i = 0; i < count; i++)
            entry.entries.add(readEntry(in, store));
        return entry;
    }
    
    
    /**
     * True when the activity has saved a playlist: PlaylistSaver writes it as
     * "<activity class>_playlist.json" in the app's files directory.
     */
    static boolean savedPlaylistExists(Context context)
    {
        // The name comes from the runtime class of context, so an application context would look
        // for a different file than the activity's.
        return new File(context.getFilesDir(), context.getClass().getSimpleName() + "_playlist.json").exists();
    }
    
    
    /**
     * Starts a fresh comparison: forgets the pair isSameAs compared last.
     */
    static void prepareCompare()
    {
        // Nulling the remembered pair is enough for isSameAs to miss its shortcut; comparedResult
        // is overwritten on the next comparison.
        comparedThis = null;
        comparedOther = null;
    }
    
    
    /**
     * The identity order 0..count-1.
     */
    static int[] naturalOrder(int count)
    {
        // Count 3 gives {0, 1, 2}; count 0 gives an empty array.
        int[] order = new int[count];
        for (int i = 0; i < count; i++)
            order[i] = i;
        return order;
    }
    
    
    final int size()
    {
        return items.size();
    }
    
    
    /**
     * The item at position index of the current order, or null when out of range.
     */
    final AudioItem getItem(int index)
    {
        // Example: with order {2, 0, 1}, index 0 returns items.get(2).
        return isValidIndex(index) ? items.get(order[index]) : null;
    }
    
    
    final String getItemUri(int index)
    {
        AudioItem item = getItem(index);
        // An out-of-range index yields null instead of an exception.
        return (item == null) ? null : item.getUri();
    }
    
    
    final AudioItem getCurrentItem()
    {
        return getItem(currentIndex);
    }
    
    
    /**
     * Position of the first item that is the same track (AudioItem.isSame), or -1.
     */
    final int indexOf(AudioItem item)
    {
        for (int i = 0; i < order.length; i++)
        {
            // Scans in play order, so the result is a position usable with getItem and
            // setCurrentIndex, not an index into items.
            if (AudioItem.isSame(getItem(i), item))
                return i;
        }
        return -1;
    }
    
    
    final int indexOfUri(String uri)
    {
        for (int i = 0; i < order.length; i++)
        {
            // Exact string match of each item's uri in play order; the first hit wins.
            if (getItem(i).getUri().equals(uri))
                return i;
        }
        return -1;
    }
    
    
    final boolean isValidIndex(int index)
    {
        // The no-current value -1 fails this check.
        return index >= 0 && index < items.size();
    }
    
    
    final int getCurrentIndex()
    {
        return currentIndex;
    }
    
    
    final void setCurrentIndex(int index)
    {
        // The memo is cleared because isSameAs compares currentIndex; a kept memo would go on
        // answering for the old index.
        currentIndex = index;
        prepareCompare();
    }
    
    
    final boolean isCurrentIndex(int index)
    {
        return index == currentIndex;
    }
    
    
    final RepeatMode getRepeatMode()
    {
        return root.store.repeatMode;
    }
    
    
    final void setRepeatMode(RepeatMode repeatMode)
    {
        // No memo reset is needed: isSameAs does not look at the modes.
        root.store.repeatMode = repeatMode;
    }
    
    
    final PlaylistMode getPlaylistMode()
    {
        return root.store.playlistMode;
    }
    
    
    /**
     * SEQUENTIAL restores the natural order, keeping the current item current. SHUFFLE only sets
     * the mode; shuffle() changes the order.
     */
    final void setPlaylistMode(PlaylistMode playlistMode)
    {
        root.store.playlistMode = playlistMode;
        if (playlistMode == PlaylistMode.SEQUENTIAL)
        {
            if (isValidIndex(currentIndex))
                currentIndex = order[currentIndex];
            order = naturalOrder(items.size());
            prepareCompare();
        }
    }
    
    
    /**
     * Puts the order in a random permutation; the current item stays current at its new position.
     */
    final void shuffle()
    {
        // Remember the current track by items index, since its position is about to move; -1 when
        // none is current.
        int current = isValidIndex(currentIndex) ? order[currentIndex] : -1;
        Random random = new Random();
        // Fisher-Yates: each position from the end swaps with a random one at or before it, giving
        // every permutation equal chance.
        for (int i = order.length - 1; i > 0; i--)
        {
            int j = random.nextInt(i + 1);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
        // Find where the remembered track landed. Example: current 2 and new order {1, 2, 0} set
        // currentIndex to 1. With no current track the loop does not run and currentIndex keeps
        // its value.
        for (int i = 0; i < order.length && current != -1; i++)
        {
            if (order[i] == current)
                currentIndex = i;
        }
        prepareCompare();
    }
    
    
    /**
     * True when other holds the same tracks in the same order.
     */
    final boolean hasSameOrder(Playlist other)
    {
        // Null or a different size never matches.
        if (other == null || other.size() != size())
            return false;
        for (int i = 0; i < order.length; i++)
        {
            // Position by position through getItem, so the same tracks in another play order do
            // not match.
            if (!AudioItem.isSame(getItem(i), other.getItem(i)))
                return false;
        }
        return true;
    }
    
    
    /**
     * True when other was built from the same source (the same url).
     */
    final boolean hasSameSource(Playlist other)
    {
        // Compares the root urls with equals.
        return other != null && getUrl().equals(other.getUrl());
    }
    
    
    /**
     * True when o is a playlist of the same source with the same tracks in the same order and the
     * same current index.
     */
    final boolean isSameAs(Object o)
    {
        // The shortcut needs the very same pair by reference; equal but distinct objects are
        // compared again.
        if (comparedThis == this && comparedOther == o)
            return comparedResult;
        boolean same = false;
        if (o instanceof Playlist)
        {
            Playlist other = (Playlist) o;
            // && stops at the first failing test, so the track walk runs only for a matching url.
            same = hasSameSource(other) && hasSameOrder(other) && currentIndex == other.currentIndex;
        }
        // The pair is recorded for a false answer too, so an identical call right after returns at
        // once.
        comparedThis = this;
        comparedOther = o;
        comparedResult = same;
        return same;
    }
    
    
    final PlayerState getPlayerState()
    {
        return playerState;
    }
    
    
    final void setPlayerState(PlayerState playerState)
    {
        this.playerState = playerState;
    }
    
    
    final String getOwner()
    {
        return root.store.owner;
    }
    
    
    final String getFolder()
    {
        return root.store.folder;
    }
    
    
    final String getUrl()
    {
        return root.url;
    }
    
    
    final String getTitle()
    {
        return root.title;
    }
    
    
    final String getSubtitle()
    {
        return root.subtitle;
    }
    
    
    final String getImageUrl()
    {
        return root.imageUrl;
    }
    
    
    final PlaylistStore getStore()
    {
        return root.store;
    }
    
    
    final List getEntries()
    {
        return root.entries;
    }
}
