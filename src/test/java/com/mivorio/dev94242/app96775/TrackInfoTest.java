/*
 * Drives the track-info action of Audio11345 through its context menu and checks the dialogs it
 * opens. Each test calls start, which installs Host, builds the activity and waits until its
 * playlist has loaded. trackInfo then selects the menu item for a track, infoDialog waits until
 * the fetch is done and dialog 2 is shown, and ok closes it again. Tag values come from
 * Robolectric's ShadowMediaMetadataRetriever table, and Shoutcast status pages come from a
 * LocalServer on port 8765. The last test calls LiveStreamInfoTask directly.
 */
package com.mivorio.dev94242.app96775;

import static android.media.MediaMetadataRetriever.*;
import static com.mivorio.dev94242.app96775.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The context menu's "Track info" for each kind of track, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest
{
    /**
     * Kept so a test can recreate the activity; after each recreate, a is set to the new instance.
     */
    private ActivityController<Audio11345> controller;
    private Audio11345 a;

    private void start()
    {
        Host.install();
        controller = Robolectric.buildActivity(Audio11345.class).setup();
        a = controller.get();
        assertTrue(Host.waitFor(() -> a.playlist != null));
    }

    /** The context menu's "Track info" on the playlist's track at index. */
    private void trackInfo(int index)
    {
        // The item id is the list position, so the header count is added to the track index: with
        // one header, track 0 becomes id 1. The tests rely on group 6 selecting Track info in
        // onContextItemSelected.
        RoboMenuItem item = new RoboMenuItem(index + a.getListView().getHeaderViewsCount());
        item.setGroupId(6);
        a.onContextItemSelected(item);
    }

    /** Waits for the track-info dialog (2) and returns it. */
    private Dialog infoDialog()
    {
        // Both conditions are needed: the flag says the info dialog is up and the cleared task
        // field says the fetch has ended, so its fields are filled before they are read.
        assertTrue(Host.waitFor(() -> a.showingTrackInfo && a.trackInfoTask == null));
        // In these tests id 2 is the info dialog and id 3 the progress dialog of a running fetch.
        Dialog d = shadowOf(a).getDialogById(2);
        assertTrue(d.isShowing());
        return d;
    }

    private static String text(Dialog d, int id)
    {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void gone(Dialog d, int... ids)
    {
        for (int id : ids)
            assertEquals(View.GONE, d.findViewById(id).getVisibility());
    }

    private void ok(Dialog d)
    {
        ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Host.run lets the click's work finish before the checks that the flag is cleared and the
        // dialog closed.
        Host.run();
        assertFalse(a.showingTrackInfo);
        assertFalse(d.isShowing());
    }

    @Test
    public void bundledTrackShowsTagsAndDescriptionAndSurvivesRecreation() throws Exception
    {
        // The task reads the asset through a new file descriptor: key descriptors by file size.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try
            {
                // The key has the form asset:<size>@<offset>, so the descriptor opened here and
                // the one the task opens give the same key for the same asset.
                return "asset:" + new FileInputStream(fd).getChannel().size() + "@" + offset;
            } catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
        });
        DataSource ds;
        // The descriptor is needed only to build the data source key, so it is closed right after.
        try (AssetFileDescriptor fd = Host.app().getAssets().openFd("Audio11345/track1.ogg"))
        {
            ds = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        }
        // The metadata is registered before start, so it is in place when the fetch reads the
        // asset.
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_ARTIST, "Tone Artist");
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_YEAR, "2011");
        start();
        trackInfo(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Getting track info…", shadowOf((ProgressDialog) progress).getMessage().toString());
        Dialog d = infoDialog();
        // Once the info dialog is up, the progress dialog 3 must have been removed.
        assertNull(shadowOf(a).getDialogById(3));
        assertEquals("Morning Tone", text(d, title_text));
        assertEquals("Tone Artist", text(d, artist_text));
        assertEquals("Tones", text(d, album_text));
        assertEquals("2011", text(d, year_text));
        assertEquals("A two-second tone at 440 Hz.", text(d, description_text));
        // A bundled file has no Shoutcast section, so its heading, line and text are all hidden.
        gone(d, shoutcast_heading, shoutcast_line, shoutcast_text);

        // The showingTrackInfo flag survives recreation through the saved state, as the next
        // assertion checks.
        a = controller.recreate().get();
        assertTrue(a.showingTrackInfo);
        // Android's restoreManagedDialogs shows it again; Robolectric keeps dialogs out of the state.
        a.showDialog(2);
        d = infoDialog();
        assertEquals("Morning Tone", text(d, title_text));
        assertEquals("Tone Artist", text(d, artist_text));
        assertEquals("A two-second tone at 440 Hz.", text(d, description_text));
        ok(d);
    }

    @Test
    public void screenRecreatedWhileFetchingBeforeItsPlaylistLoadsShowsTheTitle()
    {
        start();
        // Waiting until the playlist is saved gives the recreated screen one to load, yet its
        // playlist is still null right after recreation.
        assertTrue(Host.waitFor(() -> Playlist.savedPlaylistExists(a)));
        trackInfo(0);
        a = controller.recreate().get();
        assertNull(a.playlist);
        // Android's restoreManagedDialogs prepares the fetch's dialog 3 again.
        a.showDialog(3);
        // The title appears even though the recreated screen has not loaded its playlist yet.
        assertEquals("Morning Tone", text(infoDialog(), title_text));
    }

    @Test
    public void urlTrackReadsTagsAndUnopenableAssetShowsTitleAlone()
    {
        String url = "http://127.0.0.1:9/song.mp3";
        // The tags for this track come from the shadow's table keyed by the URL string, not from
        // the network.
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_ARTIST, "Url Artist");
        start();
        PlaylistStore store = new PlaylistStore();
        store.folder = "Audio11345";
        // Replaces the loaded playlist with two tracks, a URL and an asset that does not exist in
        // the Audio11345 folder. The four arrays are parallel, one entry per track: the first
        // gives paths, the second titles and the last the kind of each track.
        a.playlist = new PlaylistBuilder(store, new ArrayList<>()).setStringArrays(
                new String[] {url, "missing.ogg"}, new String[] {"Web Song", "Missing"},
                new String[] {"", ""}, new String[] {"URI", "ASSET"}).build();

        trackInfo(0);
        Dialog d = infoDialog();
        assertEquals("Web Song", text(d, title_text));
        assertEquals("Url Artist", text(d, artist_text));
        // Empty fields hide heading, line and text; a track outside the list has no description.
        gone(d, album_heading, album_line, album_text, year_heading, year_line, year_text,
                description_heading, description_line, description_text);
        ok(d);

        trackInfo(1);
        d = infoDialog();
        assertEquals("Missing", text(d, title_text));
        // An asset that cannot be opened still shows its title, while every tag field stays
        // hidden.
        gone(d, artist_heading, artist_line, artist_text, album_text, year_text, shoutcast_text,
                description_text);
        ok(d);
    }

    @Test
    public void liveStreamShowsServerStatusOrTitleAlone() throws Exception
    {
        start();
        try (LocalServer server = new LocalServer(8765))
        {
            // In this comma list the fifth value is shown as unique listeners, the sixth as the
            // bitrate and the seventh as the song title, as the assertions below check.
            server.serve("/7.html", "text/html", "<html><body>1,1,5,100,3,128,Song Title</body></html>");
            trackInfo(2);
            Dialog d = infoDialog();
            // The title combines the track's title with the song title read from the status page.
            assertTrue(text(d, title_text).startsWith("Live Stream"));
            assertTrue(text(d, title_text).endsWith("Song Title"));
            String status = text(d, shoutcast_text);
            assertTrue(status, status.startsWith("Status: online"));
            assertTrue(status, status.contains("Current Listeners: 1 (3 unique)"));
            assertTrue(status, status.contains("Bitrate: 128"));
            assertEquals("The live stream of the local Shoutcast server.", text(d, description_text));
            ok(d);
        }
        // With the server closed the status lookup fails, so only the track's title is shown and
        // the Shoutcast section is hidden.
        trackInfo(2);
        Dialog d = infoDialog();
        assertEquals("Live Stream", text(d, title_text));
        gone(d, shoutcast_heading, shoutcast_line, shoutcast_text, artist_text);
    }

    @Test
    public void noItemGivesToastAndCancellingStopsTheLookup() throws Exception
    {
        start();
        // Showing dialog 3 with no track selected makes the activity show a toast and drop the
        // dialog.
        a.showDialog(3);
        Host.run();
        assertEquals("Unable to get track info for that item.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getDialogById(3));

        // A slow status page keeps the lookup pending while it is cancelled.
        try (LocalServer server = new LocalServer(8765))
        {
            server.serve("/7.html", "text/html", (" ".repeat(1024)
                    + "<html><body>1,1,5,100,3,128,Song</body></html>").getBytes(), 300);
            trackInfo(2);
            // The task is kept in a local because cancelling clears the field, and the test still
            // has to wait for it to end.
            AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) a.trackInfoTask;
            // Cancelling only after the server has seen the request makes sure the task is really
            // in flight.
            assertTrue(Host.waitFor(() -> server.requests.get() == 1));
            ShadowDialog.getLatestDialog().cancel();
            Host.run();
            assertNull(a.trackInfoTask);
            assertNull(a.trackInfoItem);
            assertNull(shadowOf(a).getDialogById(3));
            // Even after the task has finished, the cancelled lookup must not open the info
            // dialog.
            assertTrue(Host.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED));
            assertFalse(a.showingTrackInfo);
        }
    }

    @Test
    public void statusPageParsing() throws Exception
    {
        try (LocalServer server = new LocalServer(0))
        {
            server.serve("/off/7.html", "text/html", "<html><body>0,0,2,50,0,64,Quiet</body></html>")
                    .serve("/bad/7.html", "text/html", "<html><body>not a status</body></html>");
            // The task fetches 7.html under the given URL, so /off/ reaches the page served at
            // /off/7.html.
            StreamInfo off = status(server.url("/off/"));
            assertFalse(off.isOnline());
            assertEquals(64, off.getBitrate());
            assertEquals("Quiet", off.getDescription());
            // A page that is not a status list gives the shared empty instance, which is checked
            // by identity.
            assertSame(StreamInfo.empty(), status(server.url("/bad")));
        }
    }

    private static StreamInfo status(String url)
    {
        AtomicReference<StreamInfo> result = new AtomicReference<>();
        // The task reports through the callback, and the AtomicReference carries the result back
        // to the waiting test thread.
        new LiveStreamInfoTask(result::set).execute(url);
        assertTrue(Host.waitFor(() -> result.get() != null));
        return result.get();
    }
}
