/*
 * Launches Audio11345 with Host installed and waits until its playlist and player service are
 * ready. It then exercises menu actions: context items are built with RoboMenu and passed to
 * onContextItemSelected, and options items are clicked through the shadow. Results are read from
 * broadcasts, toasts, started activities and dialogs. MediaHost stands in for the media store so
 * the ringtone test can check the row SetRingtoneService inserts. Some tests replace a.playlist
 * with one from playlistOf to control what a position points at.
 */
package com.mivorio.dev94242.app96775;

import static org.junit.Assert.*;
import static com.mivorio.dev94242.app96775.SetRingtoneService.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Ringtone, share, settings and about from Audio11345's menus. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest
{
    /** The media store as a target-19 app sees it; Robolectric's FakeMediaProvider refuses _data. */
    public static class MediaHost extends ContentProvider
    {
        /**
         * Static so the test can read the rows the service inserted; the ringtone test clears it
         * before use.
         */
        static final Map<Uri, ContentValues> rows = new HashMap<>();
        public boolean onCreate() { return true; }
        public Uri insert(Uri uri, ContentValues v)
        {
            // Ids count from 1 by the number of rows, so the first insert gets id 1.
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            rows.put(row, v);
            return row;
        }
        public String getType(Uri uri) { return rows.get(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE); }
        /**
         * Deleting nothing is enough here, since no earlier row exists for the service's
         * delete-before-insert.
         */
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    }

    private static Audio11345 launch()
    {
        Host.install();
        // setup takes the activity through resume, so its menus and dialogs are usable.
        Audio11345 a = Robolectric.buildActivity(Audio11345.class).setup().get();
        // The wait runs Host, which delivers the bind and start intents the activity sends.
        assertTrue(Host.waitFor(() -> a.playlist != null && a.audioService != null));
        return a;
    }

    /** Context menu groups: 1 ringtone, 2 notification, 3 alarm, 4 share. */
    private static void context(Audio11345 a, int group, int position)
    {
        a.onContextItemSelected(new RoboMenu(a).add(group, position, 0, "x"));
        // Delivers any service intent the action sent, such as the start of SetRingtoneService.
        Host.run();
    }

    private static Playlist playlistOf(Playlist base, AudioItem... items)
    {
        // Keeps the base playlist's root so asset paths still resolve, with the items in their
        // given order.
        return new Playlist(base.root, new ArrayList<>(Arrays.asList(items)), Playlist.naturalOrder(items.length), 0);
    }

    private static String shared(Audio11345 a)
    {
        // Sharing goes through a chooser, and the wrapped intent carries the text.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void setsBundledTrackAsRingtone() throws Exception
    {
        Audio11345 a = launch();
        MediaHost.rows.clear();
        // Registers MediaHost under the "media" authority, so the service's delete and insert
        // reach it.
        Robolectric.setupContentProvider(MediaHost.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context(a, 1, 0);
        Intent[] set = new Intent[1];
        // Searches every broadcast sent so far; the one-slot array lets the lambda hand the match
        // out.
        assertTrue(Host.waitFor(() -> (set[0] = shadowOf(a.getApplication()).getBroadcastIntents().stream()
                .filter(i -> ACTION_RINGTONE_SET.equals(i.getAction())).findFirst().orElse(null)) != null));
        assertEquals("track1.ogg", set[0].getStringExtra(EXTRA_RINGTONE_FILE));
        assertEquals(RingtoneManager.TYPE_RINGTONE, set[0].getIntExtra(EXTRA_RINGTONE_TYPE, -1));
        assertEquals("Morning Tone", ((AudioItem) set[0].getParcelableExtra(EXTRA_AUDIO_ITEM)).getTitle());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "track1.ogg");
        // The copy must be exactly as long as the asset it came from.
        assertEquals(a.getAssets().openFd("Audio11345/track1.ogg").getLength(), file.length());
        // The default ringtone must point at the very row MediaHost stored, whose DATA is the
        // copied file's path.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE);
        ContentValues row = MediaHost.rows.get(uri);
        assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
    }

    @Test
    public void refusesLiveStreamMissingItemAndNoStorage()
    {
        Audio11345 a = launch();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Unmounted storage is refused before any service starts, and the toast names the sound
        // type.
        context(a, 2, 0);
        assertEquals(a.getString(R.string.unable_to_set_no_external_storage, a.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Position 2 of the default playlist is a live stream, which can't become an alarm.
        context(a, 3, 2);
        assertEquals(a.getString(R.string.unable_to_set_live_stream, a.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
        // A playlist whose only entry is null checks the message for a failed lookup.
        a.playlist = playlistOf(a.playlist, (AudioItem) null);
        context(a, 1, 0);
        assertEquals(a.getString(R.string.error_could_not_get_selected_item), ShadowToast.getTextOfLatestToast());
        // Host builds a service only when an intent reaches it, so no entry means nothing was
        // started.
        assertFalse(Host.services.containsKey(SetRingtoneService.class.getName())); // nothing set
    }

    @Test
    public void sharesSelectedTrackOrNowPlayingText()
    {
        Audio11345 a = launch();
        context(a, 4, 0);
        assertEquals("Listening to Morning Tone", shared(a));

        String url = "http://h.test/s.mp3";
        Playlist base = a.playlist;
        a.playlist = playlistOf(base,
                new AudioItemBuilder().setTitle("Song").setAlbum("A").setArtist("B").setSourceType(SourceType.ASSET).build(),
                new AudioItemBuilder().setTitle("Song").setArtist("B").setSourceType(SourceType.ASSET).build(),
                new AudioItemBuilder().setTitle("Song").setAlbum("A").setMediaUrl(url).build(),
                new AudioItemBuilder().setMediaUrl(url).build());
        // Album and artist go in parentheses after the title, the URL follows for URL tracks, and
        // a track with only a URL shares the URL alone.
        String[] expected = { "Song (A, B)", "Song (B)", "Song (A) " + url, url };
        for (int i = 0; i < expected.length; i++)
        {
            context(a, 4, i);
            assertEquals("Listening to " + expected[i], shared(a));
        }

        // Playing: the service's now-playing text wins
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        a.audioService.setPlaylist(playlistOf(base, new AudioItemBuilder().setTitle("Song").setArtist("B").setMediaUrl(url).build()));
        a.findViewById(R.id.play).performClick();
        assertTrue(Host.waitFor(() -> a.audioService.isPlaying()));
        shadowOf(a).clickMenuItem(R.id.share);
        // While playing, the options-menu share uses the service's "title - artist url" text
        // instead of the selection's form.
        assertEquals("Listening to Song - B " + url, shared(a));
    }

    private static ListPreference playModeList()
    {
        return (ListPreference) Robolectric.buildActivity(PodcastPreferences.class).setup().get()
                .findPreference(PodcastPreferences.DEFAULT_PLAY_MODE);
    }

    @Test
    public void settingsKeepThePlayMode()
    {
        Audio11345 a = launch();
        shadowOf(a).clickMenuItem(R.id.settings);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ListPreference list = playModeList();
        // With nothing saved the summary shows streaming, the default play mode.
        assertEquals(a.getString(R.string.play_mode_stream), list.getSummary().toString());
        list.setValue(PlayMode.DOWNLOAD_AND_PLAY.name());
        assertEquals(PlayMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getPlayMode(a));

        // A fresh preferences screen reads the stored value back into its summary.
        assertEquals(a.getString(R.string.play_mode_download_and_play), playModeList().getSummary().toString());
    }

    @Test
    public void aboutShowsVersionAndOpensMakersPage() throws Exception
    {
        Audio11345 a = launch();
        shadowOf(a).clickMenuItem(R.id.about);
        AlertDialog dialog = (AlertDialog) shadowOf(a).getDialogById(0);
        assertTrue(dialog.isShowing());
        assertEquals("About " + a.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        String version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
        assertEquals("Version " + version, ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
        assertEquals("Developed by Mivorio", ((TextView) dialog.findViewById(R.id.app_developer)).getText().toString());
        assertEquals(a.getString(R.string.about_dialog_mivorio_blurb),
                ((TextView) dialog.findViewById(R.id.about_mivorio)).getText().toString());

        // Tapping the logo opens the about link in a viewer.
        dialog.findViewById(R.id.mivorio_logo).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(a.getString(R.string.about_link_url), view.getDataString());
    }
}
