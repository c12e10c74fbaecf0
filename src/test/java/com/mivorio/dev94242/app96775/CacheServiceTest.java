/*
 * Drives AudioCacheService through started intents and broadcasts. setUp installs Host and
 * registers one receiver that records every AudioCache broadcast into events and last. Each test
 * then starts actions with start and waits with await, which keeps running Host until the expected
 * entry appears. LocalServer supplies the HTTP side for downloads, and the cache-file tests need
 * no network. Because events grows through a whole test, tests clear it before each phase whose
 * exact order they compare.
 */
package com.mivorio.dev94242.app96775;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * AudioCacheService's downloads, cancel, delete and cache files, started by its intents.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest
{
    /**
     * P prefixes the actions and X the extra keys, so "FROM_URI" becomes the full extra name the
     * service reads.
     */
    private static final String P = "com.mivorio.dev94242.app96775.", X = P + "extra.";
    /** AudioCache broadcasts received, e.g. "DOWNLOADED", "STATUS_CHANGE QUEUED", "SAVED one.dat"; last: latest by kind. */
    private final List<String> events = new ArrayList<>();
    /**
     * Keyed by the action's last segment, so a later broadcast of the same kind replaces the
     * earlier one.
     */
    private final Map<String, Intent> last = new HashMap<>();
    private Application app;

    @Before
    public void setUp()
    {
        // Must come first: it clears the shared service map and intent queue left by an earlier
        // test.
        Host.install();
        app = Host.app();
        // Mounted storage is needed; with it unmounted, download and deleteCached return false, as
        // checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IntentFilter filter = new IntentFilter();
        // Lists every result action; one left out would make an await time out instead of failing
        // plainly.
        for (String a : new String[] {"DOWNLOADING", "DOWNLOADED", "STATUS_CHANGE", "ALREADY_IN_CACHE", "ERROR", "DELETED", "SAVED", "LOADED"})
            filter.addAction(P + "AudioCache.broadcast." + a);
        // Needed because the broadcasts carry CATEGORY_DEFAULT, and a filter matches only if it
        // lists every category of the intent.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Keeps the text after the last dot, so "...AudioCache.broadcast.SAVED" becomes
                // "SAVED".
                String a = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
                // STATUS_CHANGE reports its new status and every other kind its FILENAME; without
                // that extra the entry is just the action, as for "DOWNLOADED".
                String detail = intent.getStringExtra(X + (a.equals("STATUS_CHANGE") ? "STATUS" : "FILENAME"));
                events.add(detail == null ? a : a + " " + detail);
                last.put(a, intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Every request carries OVERWRITE, false unless a test asks otherwise; key and value fill one
     * more extra, such as FROM_URI with the URL.
     */
    private void start(String action, String key, String value, boolean overwrite)
    {
        app.startService(new Intent(P + "AudioCache.action." + action).putExtra(X + key, value)
                .putExtra(X + "OVERWRITE", overwrite));
    }

    /**
     * Fails with the event text as its message after ten seconds; contains matches only a whole
     * entry, such as "SAVED one.dat".
     */
    private void await(String event)
    {
        assertTrue(event, Host.waitFor(() -> events.contains(event)));
    }

    /**
     * Returns the one instance Host keeps, the same object that handled the started intents, so
     * its state can be read directly.
     */
    private AudioCacheService cache()
    {
        return Host.service(new Intent(app, AudioCacheService.class));
    }

    @Test
    public void downloadsOnceOverwritesAndDeletes() throws Exception
    {
        // A fixed seed gives the same 3000 bytes each run, enough to span twelve of the server's
        // 256-byte pieces.
        byte[] body = new byte[3000];
        new Random(1).nextBytes(body);
        try (LocalServer server = new LocalServer(0).serve("/song.mp3", "audio/mpeg", body, 0))
        {
            String url = server.url("/song.mp3");
            start("DOWNLOAD", "FROM_URI", url, false);
            await("DOWNLOADED");
            AudioCacheService cache = cache();
            File file = new File(cache.getFilePath(url));
            // The whole order is checked, so any extra broadcast during a first download fails the
            // test.
            assertEquals(Arrays.asList("STATUS_CHANGE QUEUED", "STATUS_CHANGE DOWNLOADING", "DOWNLOADING",
                    "STATUS_CHANGE DOWNLOADED", "DOWNLOADED"), events);
            assertEquals(file.getPath(), last.get("DOWNLOADED").getStringExtra(X + "TO_PATH"));
            assertEquals(cache.getCacheDirectory(), file.getParent());
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            assertTrue(cache.isCached(url));

            events.clear();
            start("DOWNLOAD", "FROM_URI", url, false);
            await("ALREADY_IN_CACHE");
            assertEquals(file.getPath(), last.get("ALREADY_IN_CACHE").getStringExtra(X + "TO_PATH"));
            // Still one request: a cached URL asked for without overwrite is answered from the
            // cache.
            assertEquals(1, server.requests.get());
            // With overwrite the same URL is fetched again, raising the count to 2.
            start("DOWNLOAD", "FROM_URI", url, true);
            await("DOWNLOADED");
            assertEquals(2, server.requests.get());

            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            // Called directly instead of by intent, so the false result is seen at once; the file
            // must survive the refused delete.
            assertFalse(cache.download(url, true, false));
            assertFalse(cache.deleteCached(url));
            assertTrue(file.exists());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Mounted again, the DELETE intent removes both the file and the cache entry.
            start("DELETE", "FROM_URI", url, false);
            await("DELETED");
            assertEquals(url, last.get("DELETED").getStringExtra(X + "FROM_URI"));
            assertFalse(file.exists());
            assertFalse(cache.isCached(url));
        }
    }

    @Test
    public void htmlAnswerAndUnreachableUrlAreErrors() throws Exception
    {
        String dead;
        try (LocalServer closed = new LocalServer(0))
        {
            // Once closed, nothing listens on that port, so a download from it can't connect.
            dead = closed.url("/gone.mp3");
        }
        try (LocalServer server = new LocalServer(0).serve("/page.mp3", "text/html", "<html></html>"))
        {
            // Each case pairs a URL with text the error message must hold: the HTML reply is
            // rejected by its content type, and the dead URL by the refused connection.
            String[][] cases = {{server.url("/page.mp3"), "text/html"}, {dead, "refused"}};
            for (String[] c : cases)
            {
                events.clear();
                start("DOWNLOAD", "FROM_URI", c[0], false);
                await("ERROR");
                // the downloader's message travels in the FILE extra
                String message = last.get("ERROR").getStringExtra(X + "FILE");
                assertTrue(message, message.contains(c[1]));
                // Both failures leave the URL known with status ERROR but not cached.
                assertEquals(CacheResult.ERROR, cache().getStatus(c[0]));
                assertFalse(cache().isCached(c[0]));
            }
        }
    }

    @Test
    public void cancelStopsTheMatchingDownloadOrAnyWithoutUriAndTheQueueGoesOn() throws Exception
    {
        // one server per download: the JDK client drains a dropped body, keeping a server busy
        try (LocalServer one = new LocalServer(0).serve("/slow.mp3", "audio/mpeg", new byte[256 * 200], 300);
                LocalServer two = new LocalServer(0).serve("/slow.mp3", "audio/mpeg", new byte[256 * 200], 300);
                LocalServer three = new LocalServer(0).serve("/song.mp3", "audio/mpeg", "tone"))
        {
            AudioCacheService cache = cache();
            // Two slow downloads queue one behind the other; each body is 200 pieces at 300 ms,
            // about a minute, so neither can finish during the test.
            start("DOWNLOAD", "FROM_URI", one.url("/slow.mp3"), false);
            start("DOWNLOAD", "FROM_URI", two.url("/slow.mp3"), false);
            for (LocalServer server : new LocalServer[] {one, two})
            {
                String url = server.url("/slow.mp3");
                File file = new File(cache.createFilePath(url));
                // The file appearing shows that this download has started writing.
                assertTrue(Host.waitFor(file::exists));
                if (server == one)
                {
                    // A cancel for a different URL, the same one with "?other", leaves the running
                    // download alone.
                    app.startService(new Intent(FileDownloader.ACTION_CANCEL).putExtra(X + "FROM_URI", url + "?other"));
                    Host.run();
                    assertEquals(CacheResult.DOWNLOADING, cache.getStatus(url));
                    // Cancelling the matching URL removes the partial file and marks it CANCELLED.
                    cache.cancelDownload(url);
                } else
                    app.startService(new Intent(FileDownloader.ACTION_CANCEL));
                assertTrue(Host.waitFor(() -> !file.exists()));
                assertEquals(CacheResult.CANCELLED, cache.getStatus(url));
            }
            // queued behind the cancel intents, it runs after them and is not reported cancelled
            start("DOWNLOAD", "FROM_URI", three.url("/song.mp3"), false);
            await("DOWNLOADED");
            assertEquals(three.url("/song.mp3"), last.get("DOWNLOADED").getStringExtra(X + "FROM_URI"));
            for (LocalServer server : new LocalServer[] {one, two})
                assertEquals(CacheResult.CANCELLED, cache.getStatus(server.url("/slow.mp3")));
        }
    }

    /**
     * Compares the four fields that must survive a save and a load, since the loaded CacheItem
     * objects are new ones.
     */
    private static void assertItem(CacheItem want, CacheItem got)
    {
        assertEquals(Arrays.asList(want.position, want.status, want.cached, want.path),
                Arrays.asList(got.position, got.status, got.cached, got.path));
    }

    @Test
    public void savesLoadsAndSwitchesCacheFiles()
    {
        String a = "http://h/a.mp3", b = "http://h/b.mp3", c = "http://h/c.mp3";
        AudioCacheService first = cache();
        // a gets a full entry and b only an error status; c is added after one.dat is saved, so
        // only two.dat holds it.
        first.setFilePath(a, "/x/a.mp3");
        first.setItemFlag(a, true);
        first.setStatus(a, CacheResult.DOWNLOADED);
        first.setItemProgress(a, 42);
        first.setStatus(b, CacheResult.ERROR);
        CacheItem itemA = first.getItem(a), itemB = first.getItem(b);
        start("SAVE_CACHE", "FILENAME", "one.dat", false);
        await("SAVED one.dat");
        assertTrue(app.getFileStreamPath("one.dat").exists());
        first.setStatus(c, CacheResult.CANCELLED);
        start("SAVE_CACHE", "FILENAME", "two.dat", false);
        await("SAVED two.dat");

        // Stopping the service and running Host destroys it, so the next instance starts empty and
        // must read one.dat to know a and b.
        app.stopService(new Intent(app, AudioCacheService.class));
        Host.run();
        start("LOAD_CACHE", "FILENAME", "one.dat", false);
        await("LOADED one.dat");
        AudioCacheService second = cache();
        // A different instance shows the state came from the file, not from memory.
        assertNotSame(first, second);
        assertItem(itemA, second.getItem(a));
        assertItem(itemB, second.getItem(b));
        assertFalse(second.contains(c));

        // Changed only in memory; the events after the switch show it being saved first.
        second.setItemProgress(a, 7);
        events.clear();
        // Saves the current file, then loads the named one, giving exactly one SAVED and one
        // LOADED.
        second.setCurrentItem("two.dat");
        await("LOADED two.dat");
        assertEquals(Arrays.asList("SAVED one.dat", "LOADED two.dat"), events);
        assertTrue(second.contains(c));
        second.setCurrentItem("one.dat");
        await("LOADED one.dat");
        // Position 7 after loading one.dat again shows the switch wrote the change into that file.
        assertEquals(7, second.getItem(a).position);
    }

    /**
     * Counts started intents aimed at the class by component; intents without a component are not
     * counted.
     */
    private long started(Class<?> service)
    {
        return shadowOf(app).getAllStartedServices().stream().filter(i -> i.getComponent() != null
                && service.getName().equals(i.getComponent().getClassName())).count();
    }

    /**
     * Sends a result broadcast as if from the saver or the loader, with a chosen file name and
     * map.
     */
    private void broadcast(String action, String fileName, AudioCacheMap map)
    {
        app.sendBroadcast(new Intent(action).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(X + "FILENAME", fileName).putExtra(X + "AUDIO_CACHE", map));
    }

    @Test
    public void duplicateRequestsAndStaleResultsAreIgnored()
    {
        String uri = "http://h/a.mp3", staleUri = "http://h/stale.mp3";
        AudioCacheService cache = cache();
        // An entry the service must keep, so a wrongly applied load would show as its loss.
        cache.setStatus(uri, CacheResult.QUEUED);
        AudioCacheMap stale = new AudioCacheMap();
        // This map holds a URL that must never reach the cache.
        stale.setStatus(staleUri, CacheResult.QUEUED);
        Host.run();
        events.clear();
        for (String action : new String[] {"SAVE_CACHE", "LOAD_CACHE"})
        {
            // The same request twice before Host runs; the counts below require that only one
            // worker starts.
            start(action, "FILENAME", "c.dat", false);
            start(action, "FILENAME", "c.dat", false);
            Host.run();
            if (action.equals("SAVE_CACHE"))
                broadcast(AudioCacheSaver.ACTION_SAVED, "other.dat", null);
            else
                broadcast(AudioCacheLoader.ACTION_LOADED, "other.dat", stale);
            await(action.equals("SAVE_CACHE") ? "SAVED c.dat" : "LOADED c.dat");
        }
        assertEquals(1, started(AudioCacheSaver.class));
        assertEquals(1, started(AudioCacheLoader.class));
        assertEquals(Arrays.asList("SAVED c.dat", "LOADED c.dat"), events);
        // uri survives and staleUri never appears, so the stale map was not applied.
        assertTrue(cache.contains(uri));
        assertFalse(cache.contains(staleUri));
    }
}
