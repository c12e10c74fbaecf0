/*
 * Tests the Audio11345 playlist lifecycle and the three services behind it: PlaylistLoader reads
 * the saved file, PlaylistExpander builds a playlist from resource arrays, and PlaylistSaver
 * writes it out. setUp registers one receiver for all their result actions and collects them in
 * got, which tests clear between phases and search with got(action). idle means the activity holds
 * a playlist and none of its three jobs is marked started; most tests wait on it through
 * Host.waitFor. firstStart leaves a saved file behind, so later starts in the same test go through
 * the loader.
 */
package com.mivorio.dev94242.app96775;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The track list, its saved playlist, refresh and kept state, and the rules of loader, expander and saver. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{
    /**
     * The saved playlist file in the app's files dir, named after the screen.
     */
    static final String FILE = "Audio11345_playlist.json";
    /**
     * One day in milliseconds; loads given this max age treat older saves as stale.
     */
    static final long DAY = 86400000L;
    final List<Intent> got = new ArrayList<>();
    Context app;

    @Before
    public void setUp()
    {
        Host.install();
        app = Host.app();
        IntentFilter f = new IntentFilter();
        for (String a : new String[] {PlaylistLoader.ACTION_PLAYLIST_LOADED, PlaylistLoader.ACTION_PLAYLIST_NOT_LOADED,
                PlaylistExpander.BROADCAST_PLAYLIST_EXPANDED, PlaylistExpander.BROADCAST_ERROR,
                PlaylistSaver.ACTION_PLAYLIST_SAVED, PlaylistSaver.ACTION_ERROR})
            f.addAction(a);
        // Broadcasts carrying CATEGORY_DEFAULT match only a filter that lists it; broadcasts with
        // no category match either way.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context c, Intent i)
            {
                got.add(i);
            }
        }, f);
    }

    /**
     * Returns the first intent with the action, or null; later duplicates are ignored.
     */
    Intent got(String action)
    {
        for (Intent i : got)
            if (action.equals(i.getAction()))
                return i;
        return null;
    }

    List<String> titles()
    {
        return Arrays.asList(app.getResources().getStringArray(R.array.Audio11345_track_titles));
    }

    static List<String> rows(Audio11345 a)
    {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.getListAdapter().getCount(); i++)
            rows.add(((TextView) a.getListAdapter().getView(i, null, a.getListView())).getText().toString());
        return rows;
    }

    static boolean idle(Audio11345 a)
    {
        return a.playlist != null && !a.playlistLoaderStarted && !a.playlistExpanderStarted && !a.playlistSaverStarted;
    }

    static ImageButton refresh(Audio11345 a)
    {
        // The action bar's third child holds the action buttons and its first child is refresh;
        // when that group is empty, as on a first start, this returns null.
        ViewGroup actions = (ViewGroup) ((ViewGroup) a.findViewById(R.id.actionbar)).getChildAt(2);
        return (ImageButton) actions.getChildAt(0);
    }

    File file(String name)
    {
        return new File(app.getFilesDir(), name);
    }

    /** The shipped tracks in order, then the playlist is saved to Audio11345_playlist.json. */
    @Test
    public void firstStartListsShippedTracksAndSavesThem()
    {
        Audio11345 a = Robolectric.buildActivity(Audio11345.class).setup().get();
        assertEquals(titles(), rows(a));
        // A first start has no refresh action.
        assertNull(refresh(a));
        assertTrue(Host.waitFor(() -> idle(a) && got(PlaylistSaver.ACTION_PLAYLIST_SAVED) != null));
        assertTrue(file(FILE).exists());
    }

    /** A first start that leaves its saved playlist behind; setModes taps repeat and shuffle on. */
    void firstStart(boolean setModes)
    {
        ActivityController<Audio11345> c = Robolectric.buildActivity(Audio11345.class).setup();
        assertTrue(Host.waitFor(() -> idle(c.get())));
        if (setModes)
        {
            c.get().findViewById(R.id.indicator_repeat_box).performClick();
            c.get().findViewById(R.id.indicator_shuffle_box).performClick();
        }
        // Full teardown, so the next build starts a fresh instance that finds the saved file; got
        // is cleared so these results don't leak into later checks.
        c.pause().stop().destroy();
        got.clear();
    }

    /** A fresh save is loaded with the stored modes; the refresh action re-expands it. */
    @Test
    public void nextStartLoadsSavedPlaylistAndRefreshReexpandsIt()
    {
        firstStart(true);
        Audio11345 a = Robolectric.buildActivity(Audio11345.class).setup().get();
        // Checked right after setup: the saved file exists and the loader is already marked
        // started.
        assertTrue(Playlist.savedPlaylistExists(a) && a.playlistLoaderStarted);
        assertTrue(Host.waitFor(() -> idle(a)));
        assertNotNull(got(PlaylistLoader.ACTION_PLAYLIST_LOADED));
        // The playlist came from the file, so no expansion happened.
        assertNull(got(PlaylistExpander.BROADCAST_PLAYLIST_EXPANDED));
        assertEquals(titles(), rows(a));
        assertEquals(RepeatMode.ONE_TRACK, a.playlist.getRepeatMode());
        assertEquals(PlaylistMode.SHUFFLE, a.playlist.getPlaylistMode());

        Playlist loaded = a.playlist;
        refresh(a).performClick();
        assertTrue(a.playlistExpanderStarted);
        assertTrue(Host.waitFor(() -> idle(a) && got(PlaylistExpander.BROADCAST_PLAYLIST_EXPANDED) != null));
        // Refresh replaces the playlist object; rows are compared sorted because the stored
        // shuffle mode may reorder them.
        assertNotSame(loaded, a.playlist);
        List<String> rows = rows(a), titles = new ArrayList<>(titles());
        rows.sort(null);
        titles.sort(null);
        assertEquals(titles, rows);
    }

    /** A stale or unreadable save is rebuilt under the "Loading…" dialog and saved again. */
    @Test
    public void staleOrUnreadableSaveIsRebuiltAndSavedAgain() throws Exception
    {
        firstStart(false);
        // Two days ago, beyond the one-day limit.
        long old = System.currentTimeMillis() - 2 * DAY;
        for (String status : new String[] {"STALE", "ERROR"})
        {
            String json = new JSONObject(read(FILE)).put("timestamp", old).toString();
            // STALE writes valid JSON with the old timestamp; ERROR writes a lone brace that
            // cannot parse.
            Files.write(file(FILE).toPath(), (status.equals("STALE") ? json : "{").getBytes("UTF-8"));
            // Kept to prove that this round shows a new dialog.
            Dialog before = ShadowDialog.getLatestDialog();
            ActivityController<Audio11345> c = Robolectric.buildActivity(Audio11345.class).setup();
            Audio11345 a = c.get();
            assertTrue(Host.waitFor(() -> idle(a)));
            assertEquals(status, got(PlaylistLoader.ACTION_PLAYLIST_NOT_LOADED).getStringExtra(PlaylistLoader.EXTRA_STATUS));
            assertNotNull(got(PlaylistExpander.BROADCAST_PLAYLIST_EXPANDED));
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertNotSame(before, dialog);
            assertEquals(app.getString(R.string.loading), shadowOf(dialog).getMessage().toString());
            // Robolectric's removeDialog forgets the dialog without dismissing it.
            assertNull(shadowOf(a).getDialogById(1));
            assertEquals(titles(), rows(a));
            assertNotNull(got(PlaylistSaver.ACTION_PLAYLIST_SAVED));
            // The resave stamps a fresh time, more than a day after old.
            assertTrue(new JSONObject(read(FILE)).getLong("timestamp") > old + DAY);
            c.pause().stop().destroy();
            got.clear();
        }
    }

    String read(String name) throws Exception
    {
        return new String(Files.readAllBytes(file(name).toPath()), "UTF-8");
    }

    /** Cancelling the loading dialog stops loader and expander and closes the screen. */
    @Test
    public void cancellingLoadingDialogStopsLoaderAndExpander()
    {
        firstStart(false);
        Audio11345 a = Robolectric.buildActivity(Audio11345.class).setup().get();
        refresh(a).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        // Runs the posted work so the cancel's effects are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertFalse(a.playlistLoaderStarted || a.playlistExpanderStarted);
        List<String> actions = new ArrayList<>();
        // Every startService intent recorded in LegacyServiceIntents.started; both cancel actions
        // must be among them.
        for (Intent i : LegacyServiceIntents.started)
            actions.add(i.getAction());
        assertTrue(actions.containsAll(Arrays.asList(PlaylistLoader.ACTION_CANCEL, PlaylistExpander.ACTION_CANCEL)));
        Host.run();
        // After Host.run neither service remains in Host.services.
        assertFalse(Host.services.containsKey(PlaylistLoader.class.getName()));
        assertFalse(Host.services.containsKey(PlaylistExpander.class.getName()));
    }

    static void shrink(ListView lv)
    {
        // A 1 px tall list shows about one row, so setSelection(2) must scroll and the first
        // visible position becomes meaningful.
        lv.getLayoutParams().height = 1;
        lv.requestLayout();
    }

    /** The list position is kept across starts; a recreated screen keeps its loading state. */
    @Test
    public void listPositionAndLoadingStateAreKept()
    {
        firstStart(false);
        ActivityController<Audio11345> c = Robolectric.buildActivity(Audio11345.class).setup();
        Audio11345 a = c.get();
        assertTrue(Host.waitFor(() -> idle(a)));
        shrink(a.getListView());
        a.getListView().setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        c.pause();
        // Pausing stores the first visible index under listIndex in the activity's preferences.
        assertEquals(2, a.getPreferences(Context.MODE_PRIVATE).getInt("listIndex", -1));
        c.stop().destroy();

        c = Robolectric.buildActivity(Audio11345.class).setup();
        Audio11345 b = c.get();
        shrink(b.getListView());
        assertTrue(Host.waitFor(() -> idle(b)));
        assertEquals(2, b.getListView().getFirstVisiblePosition());

        // Loader and expander still running; Android saves an SDK 19 app's state before onStop.
        c = Robolectric.buildActivity(Audio11345.class).setup();
        refresh(c.get()).performClick();
        Bundle state = new Bundle();
        c.pause().saveInstanceState(state).stop().destroy();
        // Intents started so far; the restored screen must not start the services again.
        int queued = LegacyServiceIntents.started.size();
        Audio11345 r = Robolectric.buildActivity(Audio11345.class).setup(state).get();
        // The started flags come back from the saved Bundle.
        assertTrue(r.playlistLoaderStarted && r.playlistExpanderStarted);
        assertEquals(queued, LegacyServiceIntents.started.size());
        assertTrue(Host.waitFor(() -> idle(r)));
        assertEquals(titles(), rows(r));
    }

    /** A screen left while its saved playlist loads lists the tracks when it is back. */
    @Test
    public void screenLeftWhileLoadingListsTracksWhenBack()
    {
        firstStart(false);
        ActivityController<Audio11345> c = Robolectric.buildActivity(Audio11345.class).setup();
        // Stopped before loading finishes, so the loaded broadcast arrives while the screen is
        // stopped.
        c.pause().stop();
        assertTrue(Host.waitFor(() -> got(PlaylistLoader.ACTION_PLAYLIST_LOADED) != null));
        // Back through restart, the rows must still be filled from that earlier result.
        c.restart().start().resume();
        assertTrue(Host.waitFor(() -> idle(c.get())));
        assertEquals(titles(), rows(c.get()));
    }

    Playlist built()
    {
        return new PlaylistBuilder(app).setPath("Audio11345/playlist_96775_94242_11345").setOwner("o")
                .setRepeatMode(RepeatMode.ALL_TRACKS).setPlaylistMode(PlaylistMode.SHUFFLE).build();
    }

    Intent send(Intent intent, String result)
    {
        got.clear();
        app.startService(intent);
        assertTrue(Host.waitFor(() -> got(result) != null));
        return got(result);
    }

    Intent load(String name, long maxAge, String result)
    {
        return send(new Intent(app, PlaylistLoader.class).putExtra(PlaylistLoader.EXTRA_FILENAME, name)
                .putExtra(PlaylistLoader.EXTRA_MAX_AGE_MILLISECS, maxAge), result);
    }

    /**
     * Shadows the statically imported assertSame and compares content: source and order, current
     * index, both modes, and owner joined with folder.
     */
    static void assertSame(Playlist p, Playlist q)
    {
        assertTrue(q.hasSameSource(p) && q.hasSameOrder(p));
        assertEquals(p.getCurrentIndex(), q.getCurrentIndex());
        assertEquals(p.getRepeatMode(), q.getRepeatMode());
        assertEquals(p.getPlaylistMode(), q.getPlaylistMode());
        assertEquals(p.getOwner() + p.getFolder(), q.getOwner() + q.getFolder());
    }

    /** A shuffled playlist survives a Parcel and the file (saver, then loader FRESH); loader's other branches. */
    @Test
    public void playlistSurvivesParcelAndFileAndLoaderJudgesTheFile() throws Exception
    {
        Playlist p = built();
        p.setCurrentIndex(1);
        // Reshuffles until the first title differs from the shipped first one, so the saved order
        // really differs.
        do
            p.shuffle();
        while (p.getItem(0).getTitle().equals(titles().get(0)));
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts from what was written.
        parcel.setDataPosition(0);
        assertSame(p, Playlist.CREATOR.createFromParcel(parcel));

        send(new Intent(app, PlaylistSaver.class).putExtra(PlaylistSaver.EXTRA_PLAYLIST, p)
                .putExtra(PlaylistSaver.EXTRA_FILENAME, "p.json"), PlaylistSaver.ACTION_PLAYLIST_SAVED);
        // Saved, then loaded with a one-day limit, and equal in content to the original.
        assertSame(p, load("p.json", DAY, PlaylistLoader.ACTION_PLAYLIST_LOADED).getParcelableExtra(PlaylistLoader.EXTRA_PLAYLIST));

        String old = new JSONObject(read("p.json")).put("timestamp", System.currentTimeMillis() - 2 * DAY).toString();
        Files.write(file("p.json").toPath(), old.getBytes("UTF-8"));
        String notLoaded = PlaylistLoader.ACTION_PLAYLIST_NOT_LOADED, status = PlaylistLoader.EXTRA_STATUS;
        assertEquals("STALE", load("p.json", DAY, notLoaded).getStringExtra(status));
        // A max age of 0 loads even the two-day-old file.
        load("p.json", 0, PlaylistLoader.ACTION_PLAYLIST_LOADED);
        assertEquals("NOT_FOUND", load("none.json", DAY, notLoaded).getStringExtra(status));
        // Valid JSON, but an array rather than an object, so the load ends in ERROR.
        Files.write(file("bad.json").toPath(), "[1]".getBytes("UTF-8"));
        assertEquals("ERROR", load("bad.json", DAY, notLoaded).getStringExtra(status));
    }

    /** Expander: a missing playlist and a cancelled expansion give ERROR; saver: a missing playlist gives ERROR. */
    @Test
    public void expanderAndSaverReportErrors()
    {
        // An expansion with no playlist extra ends in ERROR.
        send(new Intent(app, PlaylistExpander.class), PlaylistExpander.BROADCAST_ERROR);

        got.clear();
        // The cancel is sent before the expansion it cancels.
        app.startService(new Intent(PlaylistExpander.ACTION_CANCEL, null, app, PlaylistExpander.class));
        app.startService(new Intent(app, PlaylistExpander.class).putExtra(PlaylistExpander.EXTRA_PLAYLIST, built())
                .putExtra(PlaylistExpander.EXTRA_FILES_RES_ID, R.array.Audio11345_track_files)
                .putExtra(PlaylistExpander.EXTRA_TITLES_RES_ID, R.array.Audio11345_track_titles)
                .putExtra(PlaylistExpander.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio11345_track_descriptions)
                .putExtra(PlaylistExpander.EXTRA_TRACK_TYPES_RES_ID, R.array.Audio11345_track_types));
        // The cancel intent is not handled as an expansion; the cancelled expansion gives one ERROR.
        assertTrue(Host.waitFor(() -> got.size() >= 1));
        assertEquals(PlaylistExpander.BROADCAST_ERROR, got.get(0).getAction());

        send(new Intent(app, PlaylistSaver.class).putExtra(PlaylistSaver.EXTRA_FILENAME, "x.json"), PlaylistSaver.ACTION_ERROR);
        // A save with no playlist writes no file.
        assertFalse(file("x.json").exists());
    }
}
