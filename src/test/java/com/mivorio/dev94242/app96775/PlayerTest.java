/*
 * Tests the Audio11345 screen against its bound AudioService using Robolectric's
 * ShadowMediaPlayer. setUp collects every new player shadow into players, so player() always means
 * the newest one, and registers 2000 ms media for both track assets. asset maps a file descriptor
 * back to an asset name by comparing bytes, so players opened from asset descriptors match that
 * registered media. start builds the activity and waits for the playlist and the service binding;
 * tap, click and later then drive the list, buttons and virtual clock, each followed by Host.run.
 * Some tests skip the screen and drive the service with intents through Host.service and send.
 */
package com.mivorio.dev94242.app96775;

import static android.media.AudioManager.*;
import static android.view.View.*;
import static com.mivorio.dev94242.app96775.R.id.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Playing from Audio11345's rows and buttons through the bound AudioService, and
 * the player's rules (track end by repeat and shuffle, live stream URL retries).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest
{
    /**
     * Asset paths registered as media; LIVE is served by the live stream test's local server on
     * port 8765 and registered as a data source there.
     */
    private static final String T1 = "Audio11345/track1.ogg", T2 = "Audio11345/track2.ogg";
    private static final String LIVE = "http://127.0.0.1:8765/";
    /**
     * Filled by the create listener in the order players are created, so the last entry is the
     * current player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Audio11345 a;

    @Before
    public void setUp()
    {
        Host.install();
        // Without this transform, players opened from asset descriptors would not match the media
        // info registered for T1 and T2.
        DataSource.setFileDescriptorTransform(PlayerTest::asset);
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        media(T1);
        media(T2);
    }

    /** The decoder's part: names the asset whose bytes the descriptor holds from offset on. */
    private static String asset(FileDescriptor fd, long offset)
    {
        // Reads each candidate asset fully and compares it with as many bytes from the descriptor
        // at offset; the first match wins, so a descriptor holding track2's bytes at offset gives
        // T2.
        for (String name : new String[] { T1, T2 })
            try (InputStream in = Host.app().getAssets().open(name))
            {
                byte[] want = in.readAllBytes();
                ByteBuffer got = ByteBuffer.allocate(want.length);
                // A positional channel read leaves the channel's own position alone; a short read
                // leaves zeros in the buffer, so the comparison fails.
                new FileInputStream(fd).getChannel().read(got, offset);
                if (Arrays.equals(want, got.array()))
                    return name;
            } catch (IOException e)
            {
                throw new AssertionError(e);
            }
        // Returned when no asset matches; no media info is registered under this name.
        return "unknown";
    }

    private static void media(String source)
    {
        // MediaInfo(2000, 100) means a 2000 ms duration and a 100 ms preparation delay, which is
        // why tests idle 100 ms before expecting STARTED and 2100 ms to reach a track's end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(2000, 100));
    }

    private void start()
    {
        a = Robolectric.buildActivity(Audio11345.class).setup().get();
        // Both the loaded playlist and the service binding arrive after setup returns, so start
        // waits for both.
        assertTrue(Host.waitFor(() -> a.playlist != null && a.audioService != null));
    }

    private void tap(int row)
    {
        shadowOf(a.getListView()).performItemClick(row);
        Host.run();
    }

    private void click(int id)
    {
        a.findViewById(id).performClick();
        Host.run();
    }

    private static void later(long ms)
    {
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
        Host.run();
    }

    private String text(int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int shown(int id)
    {
        return a.findViewById(id).getVisibility();
    }

    private ShadowMediaPlayer player()
    {
        return players.get(players.size() - 1);
    }

    private static List<String> broadcasts(String extra)
    {
        // Collects one string extra from every broadcast sent so far, in send order, skipping
        // broadcasts without it.
        return shadowOf(Host.app()).getBroadcastIntents().stream().filter(i -> i.hasExtra(extra))
                .map(i -> i.getStringExtra(extra)).collect(Collectors.toList());
    }

    @Test
    public void tappingARowPlaysItsAssetAndTheScreenFollows()
    {
        start();
        tap(0);
        assertEquals(DataSource.toDataSource(T1), player().getDataSource());
        assertEquals("Morning Tone", text(track_title));
        assertEquals(VISIBLE, shown(pause));
        assertEquals(GONE, shown(play));
        later(100);
        // After the 100 ms preparation delay the service has broadcast Preparing and then Playing,
        // in that order.
        assertEquals(Arrays.asList("Preparing", "Playing"), broadcasts(AudioService.EXTRA_STATE));
        assertEquals(STARTED, player().getState());
        // The 2000 ms duration shows as 0:02, and the seek bar's maximum is that duration.
        assertEquals("0:02", text(time_total));
        SeekBar bar = a.findViewById(seekbar);
        assertEquals(2000, bar.getMax());
        later(1000);
        // Dividing by 1000 only asks that after 1000 ms of playback the bar sits within the second
        // second, whatever its update step.
        assertEquals(1, bar.getProgress() / 1000);
        assertEquals("0:01", text(time_current));
    }

    /** Right after a shuffle the rows show the playlist's order, and a tapped row plays what it shows. */
    @Test
    public void shuffledRowsShowThePlaylistOrderAndPlayWhatTheyShow()
    {
        start();
        // Clicks the shuffle box up to 60 times until the playlist's first item is Evening Tone,
        // which the later tap(0) relies on.
        for (int i = 0; i < 60 && !"Evening Tone".equals(a.playlist.getItem(0).getTitle()); i++)
            click(indicator_shuffle_box);
        for (int i = 0; i < a.playlist.size(); i++)
            assertEquals(a.playlist.getItem(i).getTitle(), ((TextView) a.getListView().getChildAt(i)).getText().toString());
        tap(0);
        assertEquals(DataSource.toDataSource(T2), player().getDataSource());
        assertEquals("Evening Tone", text(track_title));
    }

    @Test
    public void transportButtonsAndContextStop()
    {
        start();
        tap(0);
        later(100);
        click(pause);
        assertEquals(PlayerState.Paused, a.audioService.getPlayerState());
        assertEquals(PAUSED, player().getState());
        assertEquals(VISIBLE, shown(play));
        assertEquals(GONE, shown(pause));
        // While paused the current time blinks: hidden 500 ms in, shown again at 1000 ms.
        later(500);
        assertEquals(INVISIBLE, shown(time_current));
        later(500);
        assertEquals(VISIBLE, shown(time_current));
        later(500);
        click(play);
        // Play resumes the same player and shows the time steadily again.
        assertEquals(STARTED, player().getState());
        assertEquals(VISIBLE, shown(time_current));
        assertEquals(VISIBLE, shown(pause));
        click(next);
        later(100);
        assertEquals(DataSource.toDataSource(T2), player().getDataSource());
        assertEquals("Evening Tone", text(track_title));
        click(prev);
        later(100);
        assertEquals("Morning Tone", text(track_title));
        assertEquals(STARTED, player().getState());
        // The item's group id selects what onContextItemSelected does; this one stops playback, as
        // the assertions after it show.
        RoboMenuItem stop = new RoboMenuItem(0);
        stop.setGroupId(5);
        a.onContextItemSelected(stop);
        Host.run();
        assertEquals(PlayerState.Stopped, a.audioService.getPlayerState());
        // END is the shadow's state after release, so stopping frees the player rather than only
        // stopping it.
        assertEquals(END, player().getState());
        assertEquals(VISIBLE, shown(play));
        assertEquals("0:00", text(time_current));
    }

    /** Rule: what follows a track's end (and prev) by repeat and shuffle mode. */
    @Test
    public void trackEndFollowsRepeatAndShuffle()
    {
        // Drives the service directly with its own two-track asset playlist titled A and B,
        // independent of the activity.
        AudioService s = Host.service(new Intent(Host.app(), AudioService.class));
        PlaylistStore store = new PlaylistStore();
        store.folder = "Audio11345";
        // The four arrays are files, titles, descriptions and source types, one entry per track.
        Playlist p = new PlaylistBuilder(store, new ArrayList<>()).setStringArrays(new String[] { "track1.ogg", "track2.ogg" },
                new String[] { "A", "B" }, new String[] { "", "" }, new String[] { "ASSET", "ASSET" }).build();
        s.setPlaylist(p);
        play(0);
        // Repeat off and in order: the end of A moves to B, and the end of B stops playback.
        end();
        assertEquals("B", s.getCurrentItem().getTitle());
        end();
        assertEquals(PlayerState.Stopped, s.getPlayerState());
        s.setRepeatMode(RepeatMode.ONE_TRACK);
        play(1);
        int count = players.size();
        // ONE_TRACK replays B with a new player, so the player count grows by one and playback
        // continues.
        end();
        assertEquals("B", s.getCurrentItem().getTitle());
        assertEquals(count + 1, players.size());
        assertTrue(s.isPlaying());
        s.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps from the end of B to A, and prev from A wraps back to B.
        end();
        assertEquals("A", s.getCurrentItem().getTitle());
        send(new Intent(AudioService.ACTION_PREV));
        assertEquals("B", s.getCurrentItem().getTitle());
        s.setRepeatMode(RepeatMode.OFF);
        // With repeat off, next on the last track stays on B.
        send(new Intent(AudioService.ACTION_NEXT));
        assertEquals("B", s.getCurrentItem().getTitle());
        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        // Reshuffles until B comes first, so the shuffled order is B then A and the stop comes
        // after A.
        do
            p.shuffle();
        while (!"B".equals(p.getItem(0).getTitle()));
        play(0);
        end();
        assertEquals("A", s.getCurrentItem().getTitle());
        end();
        assertEquals(PlayerState.Stopped, s.getPlayerState());
    }

    private static void play(int index)
    {
        send(new Intent(AudioService.ACTION_PLAY).putExtra(AudioService.EXTRA_TRACK_INDEX, index));
    }

    /** Starts the service with the intent, then lets the new track prepare. */
    private static void send(Intent intent)
    {
        // The 100 ms idle after the service starts covers the registered preparation delay.
        Host.app().startService(intent);
        Host.run();
        later(100);
    }

    private static void end()
    {
        // 2100 ms is the 100 ms preparation delay plus the 2000 ms duration, enough for the
        // playing track to complete.
        later(2100);
    }

    @Test
    public void draggingTheSeekBarSeeksThePlayer()
    {
        start();
        tap(0);
        later(100);
        SeekBar bar = a.findViewById(seekbar);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        // A change not made by the user must not seek, so the position stays under 1000 ms.
        l.onProgressChanged(bar, 1500, false);
        Host.run();
        assertTrue(a.audioService.getPosition() < 1000);
        // A user change seeks to 1500 ms within 50 ms and updates the bar and the time label, 1500
        // ms showing as 0:01.
        l.onProgressChanged(bar, 1500, true);
        Host.run();
        assertEquals(1500, a.audioService.getPosition(), 50);
        assertEquals(1500, bar.getProgress());
        assertEquals("0:01", text(time_current));
    }

    @Test
    public void audioFocusLossPausesOrDucksAndGainRestores()
    {
        start();
        tap(0);
        later(100);
        AudioManager am = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        // Takes the listener from the last focus request, which must be the app's
        // AudioFocusHelper.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        assertTrue(focus instanceof AudioFocusHelper);
        // Ducking lowers the volume to 0.1 and keeps playing; a later gain restores 1.0.
        focus.onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, player().getLeftVolume(), 0);
        assertEquals(STARTED, player().getState());
        focus.onAudioFocusChange(AUDIOFOCUS_GAIN);
        assertEquals(1f, player().getLeftVolume(), 0);
        for (int loss : new int[] { AUDIOFOCUS_LOSS_TRANSIENT, AUDIOFOCUS_LOSS })
        {
            // Transient and permanent loss both pause the player while the service still reports
            // playing, and a gain restarts it.
            focus.onAudioFocusChange(loss);
            assertEquals(PAUSED, player().getState());
            assertTrue(a.audioService.isPlaying());
            focus.onAudioFocusChange(AUDIOFOCUS_GAIN);
            assertEquals(STARTED, player().getState());
        }
    }

    @Test
    public void liveStreamPlaysOnlyWhenOnlineAndLooksUpItsUrl() throws IOException
    {
        // Port 8765 matches LIVE; try-with-resources closes the server even when an assertion
        // fails.
        try (LocalServer srv = new LocalServer(8765))
        {
            // A status page body that makes the service treat the stream as offline: no player is
            // ever created and the title shows the offline message.
            srv.serve("/7.html", "text/html", "<html><body>1,0,5,100,3,128,Song</body></html>");
            start();
            tap(2);
            assertTrue(Host.waitFor(() -> a.audioService.getPlayerState() == PlayerState.Stopped));
            assertEquals(a.getString(R.string.shoutcast_stream_offline), text(track_title));
            assertTrue(players.isEmpty());
            srv.server.removeContext("/7.html");
            // This body differs from the first only in its second field and lets playback start;
            // the root path answers the stream request itself.
            srv.serve("/7.html", "text/html", "<html><body>1,1,5,100,3,128,Song</body></html>").serve("/", "audio/mpeg", "x");
            // Registers media info for LIVE so the shadow player can prepare it.
            media(LIVE);
            tap(2);
            assertTrue(Host.waitFor(() -> !players.isEmpty()));
            assertEquals(DataSource.toDataSource(LIVE), player().getDataSource());
            later(100);
            assertTrue(a.audioService.isPlaying());
            // Waits for the third request to the server together with the title naming the stream
            // URL.
            assertTrue(Host.waitFor(() -> srv.requests.get() == 3 && text(track_title).equals("Live Stream - " + LIVE)));
        }
    }

    /** Rule: a failed URL lookup retries after at least 60 s, up to maxUrlAttempts; a good one after at least 10 s. */
    @Test
    public void urlLookupRetriesUpToMaxAttempts() throws IOException
    {
        // The static delay is saved here and restored in finally, since other tests share it.
        long delay = AudioService.urlRetryDelay;
        // Port 0 lets the server choose a free port; srv.url builds addresses on it.
        try (LocalServer srv = new LocalServer(0))
        {
            srv.serve("/none", "text/plain", "not a playlist");
            AudioService s = Host.service(new Intent(Host.app(), AudioService.class));
            s.currentItem = new AudioItemBuilder().setTitle("Live").setSourceType(SourceType.LIVE_STREAM).setMediaUrl(LIVE).build();
            // Set below both floors in the rule, so the asserted 60000 and 10000 ms delays show
            // the floors winning over it.
            AudioService.urlRetryDelay = 3000;
            PlaybackFallbackListener l = new PlaybackFallbackListener(s);
            // The served text is not a playlist, so the lookup fails, counting attempt 1, and the
            // artist shows the URL that was tried.
            l.onUrls("", srv.url("/none"));
            assertEquals(srv.url("/none"), s.currentItem.getArtist());
            // Each failed attempt schedules the next one exactly 60000 ms ahead; after idling that
            // long the count rises by one, until maxUrlAttempts.
            for (int n = 1; n < AudioService.maxUrlAttempts; n++)
            {
                assertEquals(n, s.urlAttempts);
                assertEquals(60000, nextRun());
                later(60000);
                final int m = n + 1;
                assertTrue(Host.waitFor(() -> s.urlAttempts == m));
            }
            // One server request per retry, and with attempts used up nothing is pending.
            assertEquals(AudioService.maxUrlAttempts - 1, srv.requests.get());
            assertEquals(-1, nextRun());
            // A good result resets the attempt count and schedules the next lookup 10000 ms ahead.
            l.onUrls(srv.url("/none"), "");
            assertEquals(0, s.urlAttempts);
            assertEquals(10000, nextRun());
        } finally
        {
            AudioService.urlRetryDelay = delay;
        }
    }

    /** Delay of the main looper's next task (the service's handler), -1 when none is pending. */
    private static long nextRun()
    {
        Duration at = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        // The next task time is an uptime instant and is zero when nothing is queued; subtracting
        // now gives the delay, so a task at uptime 160000 ms seen at 100000 ms gives 60000.
        return at.isZero() ? -1 : at.toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void unplayableTrackShowsTheError()
    {
        // Makes setting track 2 as the data source throw IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(T2), new IOException("bad file"));
        start();
        tap(1);
        String error = a.getString(R.string.error_accessing_audio_file);
        assertEquals(error, text(track_title));
        assertEquals(PlayerState.Stopped, a.audioService.getPlayerState());
        // Exactly one broadcast carries the action BROADCAST_PREFIX + "ERROR".
        assertEquals(1, shadowOf(Host.app()).getBroadcastIntents().stream()
                .filter(i -> i.getAction().equals(AudioService.BROADCAST_PREFIX + "ERROR")).count());
        tap(0);
        later(100);
        // An error reported by a playing player also ends with the error title and the play button
        // shown.
        player().invokeErrorListener(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Host.run();
        assertEquals(error, text(track_title));
        assertEquals(VISIBLE, shown(play));
    }
}
