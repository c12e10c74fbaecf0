/*
 * Runs playback as a started and bound service: onStartCommand maps the transport actions to
 * playIndex, resume, pause and stop, and the bound screen calls the package-private methods
 * directly. playIndex tears down the previous player and every pending lookup through
 * releasePlayer. It then either opens a MediaPlayer at once or, for a live stream, waits for
 * LiveStreamInfoTask to report the stream online. setState updates the state field, the playlist's
 * copy of it and a STATE_CHANGED broadcast together. Audio focus sets volume and pausing through
 * applyFocus, while the handler, updateTask and three AsyncTasks hold each track's background
 * work.
 */
package com.mivorio.dev94242.app96775;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The player: plays the tracks of a Playlist through MediaPlayer, driven by its PLAY, PAUSE, STOP,
 * PREV and NEXT actions and by the bound screen, and reports every change by broadcast. A live
 * stream's status is checked before it plays; while it plays, its URL and now-playing details are
 * looked up again and again.
 */
public class AudioService
    extends Service
    implements AudioFocusListener, PlaybackControl, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    
    
    /**
     * Actions for onStartCommand; PLAY may carry EXTRA_TRACK_INDEX to choose the track.
     */
    static final String ACTION_PLAY = "com.mivorio.dev94242.app96775.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.mivorio.dev94242.app96775.audio.action.PAUSE";
    static final String ACTION_STOP = "com.mivorio.dev94242.app96775.audio.action.STOP";
    static final String ACTION_PREV = "com.mivorio.dev94242.app96775.audio.action.PREV";
    static final String ACTION_NEXT = "com.mivorio.dev94242.app96775.audio.action.NEXT";
    
    /**
     * Extras of the commands and of the broadcasts sent below.
     */
    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev94242.app96775.extra.TRACK_INDEX";
    static final String EXTRA_STATE = "com.mivorio.dev94242.app96775.extra.STATE";
    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev94242.app96775.extra.PLAYER_TYPE";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev94242.app96775.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_SEEK_POSITION = "com.mivorio.dev94242.app96775.extra.SEEK_POSITION";
    
    /**
     * Each broadcast action is this prefix plus an event name, such as STATE_CHANGED or
     * TRACK_CHANGED.
     */
    static final String BROADCAST_PREFIX = "com.mivorio.dev94242.app96775.broadcast.";
    
    /**
     * Delay between URL lookups of a live stream; PlaybackFallbackListener raises it to at least
     * 10 s after a success and 60 s after a failure.
     */
    static long urlRetryDelay = 60000;
    /**
     * Failed URL lookups after which no further lookup is scheduled.
     */
    static int maxUrlAttempts = 5;
    
    /**
     * Time between two now-playing detail lookups of a live stream.
     */
    private static final int UPDATE_INTERVAL_MS = 30000;
    /**
     * The volume used on both channels while another app lets this one duck: a tenth of full
     * volume.
     */
    private static final float DUCK_VOLUME = 0.1f;
    
    
    /**
     * Bound to the main looper, since the service object is built on the main thread;
     * releasePlayer clears everything posted to it.
     */
    final Handler handler = new Handler();
    final Runnable statusRunnable = new StatusRunnable(this);
    /**
     * Repeats ServiceUpdateRunnable; onCreate sets its interval to 30 s.
     */
    final RepeatingTask updateTask = new RepeatingTask(new ServiceUpdateRunnable(this));
    
    /**
     * Set by playIndex and left in place by stop and showError.
     */
    AudioItem currentItem;
    /**
     * Consecutive failed URL lookups for the current stream; playIndex and onStreamUrlResolved
     * reset it to 0.
     */
    int urlAttempts;
    /**
     * Set when playback is stopped, cleared when a track starts; a stream status that arrives
     * while it is set is not played.
     */
    boolean stopping;
    
    /**
     * getCachedPath uses cacheService only while cacheServiceBound is true, and onDestroy clears
     * both.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    
    private AudioServiceCacheConnection cacheConnection;
    /**
     * True only when bindService accepted the request, so onDestroy unbinds only a connection that
     * was requested.
     */
    private boolean cacheBindRequested;
    private AudioFocusHelper focusHelper;
    /**
     * Starts with no focus; requestFocus changes it only when the helper grants AUDIOFOCUS_GAIN.
     */
    private AudioFocusState focusState = AudioFocusState.NoFocusNoDuck;
    
    private MediaPlayer player;
    private PlayerState state = PlayerState.Stopped;
    private Playlist playlist;
    /**
     * When set, updatePlaylist starts the playlist's current item.
     */
    private boolean autoPlay;
    /**
     * True from playIndex until stop or an error; pause does not clear it.
     */
    private boolean started;
    /**
     * The now-playing text; a null or empty value shows the no_track string instead.
     */
    private String itemInfo;
    
    /**
     * Background lookups for the current track; releasePlayer cancels and clears each of them.
     */
    private LiveStreamInfoTask statusTask;
    private UrlLookupTask urlTask;
    private UrlTrackInfoTask detailsTask;
    
    
    static String getPlayAction()
    {
        return ACTION_PLAY;
    }
    
    
    static String getPauseAction()
    {
        return ACTION_PAUSE;
    }
    
    
    static String getStopAction()
    {
        return ACTION_STOP;
    }
    
    
    static String getPrevAction()
    {
        return ACTION_PREV;
    }
    
    
    static String getNextAction()
    {
        return ACTION_NEXT;
    }
    
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        updateTask.intervalMs = UPDATE_INTERVAL_MS;
        focusHelper = new AudioFocusHelper(getApplicationContext(), this);
        cacheConnection = new AudioServiceCacheConnection(this);
        cacheBindRequested = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }
    
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new LocalBinder built around this service, so the screen can call its
        // methods directly.
        return new LocalBinder(this);
    }
    
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent or an unknown action falls through every branch and changes nothing.
        final String action = null != intent ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action))
        {
            if (intent.hasExtra(EXTRA_TRACK_INDEX))
            {
                // An explicit index wins over resuming: PLAY with EXTRA_TRACK_INDEX 3 restarts at
                // track 3 even while paused.
                playIndex(intent.getIntExtra(EXTRA_TRACK_INDEX, 0));
            } else if (PlayerState.Paused == state)
            {
                resume();
            } else if (PlayerState.Stopped == state && null != playlist)
            {
                // max turns a current index of -1 into 0, so playback starts at the first track.
                playIndex(Math.max(playlist.getCurrentIndex(), 0));
            }
        } else if (ACTION_PAUSE.equals(action))
        {
            pause();
        } else if (ACTION_STOP.equals(action))
        {
            stop();
        } else if (ACTION_PREV.equals(action))
        {
            // PREV never yields -1: before the first track it stays at 0 unless all tracks repeat.
            if (null != playlist)
                playIndex(getPrevIndex());
        } else if (ACTION_NEXT.equals(action))
        {
            // At the end without ALL_TRACKS repeat this passes -1, and playIndex does nothing when
            // the playlist gives no item for it.
            if (null != playlist)
                playIndex(getNextIndex());
        }
        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY;
    }
    
    
    @Override
    public void onDestroy()
    {
        // stop broadcasts the final Stopped state; the releasePlayer call below then finds nothing
        // left to release.
        if (PlayerState.Stopped != state)
            stop();
        releasePlayer();
        if (cacheBindRequested)
        {
            unbindService(cacheConnection);
            cacheBindRequested = false;
            cacheServiceBound = false;
            cacheService = null;
        }
        super.onDestroy();
    }
    
    
    // ----------------------------------------------------------------- playlist
    
    
    final void setPlaylist(Playlist newPlaylist)
    {
        playlist = newPlaylist;
    }
    
    
    final Playlist getPlaylist()
    {
        return playlist;
    }
    
    
    /**
     * Brings the playlist in step with the player; with auto-play on, plays its current item.
     */
    final void updatePlaylist()
    {
        if (null == playlist)
            return;
        // Pushes the service's state into a playlist that may just have been set, since
        // setPlaylist does not do so.
        playlist.setPlayerState(state);
        // This restarts a track even if it is already playing, as playIndex always releases the
        // current player first.
        if (autoPlay)
            playIndex(playlist.getCurrentIndex());
    }
    
    
    final void setAutoPlay(boolean play)
    {
        autoPlay = play;
    }
    
    
    final void setRepeatMode(RepeatMode repeatMode)
    {
        if (null != playlist)
            playlist.setRepeatMode(repeatMode);
    }
    
    
    final RepeatMode getRepeatMode()
    {
        return null != playlist ? playlist.getRepeatMode() : RepeatMode.OFF;
    }
    
    
    final PlaylistMode getPlaylistMode()
    {
        return null != playlist ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }
    
    
    /**
     * The index after the current one; past the last it wraps to 0 only when all tracks repeat,
     * else -1.
     */
    private int getNextIndex()
    {
        // For example, with 5 tracks and current index 4 this is 5, past the end, which becomes 0
        // under ALL_TRACKS repeat and -1 otherwise.
        final int index = playlist.getCurrentIndex() + 1;
        if (index < playlist.size())
            return index;
        return RepeatMode.ALL_TRACKS == getRepeatMode() ? 0 : -1;
    }
    
    
    /**
     * The index before the current one; before the first it wraps to the last only when all
     * tracks repeat, else stays at 0.
     */
    private int getPrevIndex()
    {
        final int index = playlist.getCurrentIndex() - 1;
        if (index >= 0)
            return index;
        // For example, at index 0 of 5 tracks, ALL_TRACKS repeat gives 4.
        return RepeatMode.ALL_TRACKS == getRepeatMode() ? playlist.size() - 1 : 0;
    }
    
    
    // ----------------------------------------------------------------- player state
    
    
    final boolean isStarted()
    {
        return started;
    }
    
    
    final boolean isPlaying()
    {
        return PlayerState.Playing == state;
    }
    
    
    @Override
    public final boolean isActive()
    {
        return isPlaying();
    }
    
    
    final PlayerState getPlayerState()
    {
        return state;
    }
    
    
    final AudioItem getCurrentItem()
    {
        return currentItem;
    }
    
    
    /**
     * -1 while no prepared player exists.
     */
    final int getDuration()
    {
        return hasPreparedPlayer() ? player.getDuration() : -1;
    }
    
    
    final int getPosition()
    {
        return hasPreparedPlayer() ? player.getCurrentPosition() : -1;
    }
    
    
    private boolean hasPreparedPlayer()
    {
        // Preparing and Stopped are excluded, because MediaPlayer reports position and duration
        // only after preparation; Paused still counts.
        return null != player && (PlayerState.Playing == state || PlayerState.Paused == state);
    }
    
    
    final String getNowPlayingText()
    {
        if (null == itemInfo || 0 == itemInfo.length())
            return getString(R.string.no_track);
        return itemInfo;
    }
    
    
    // ----------------------------------------------------------------- transport
    
    
    /**
     * Plays the playlist's item at index (in the playlist's current order) and makes it current.
     */
    private void playIndex(int index)
    {
        // With a null playlist, or an index for which the playlist returns no item, everything
        // stays as it was.
        final AudioItem item = null != playlist ? playlist.getItem(index) : null;
        if (null == item)
            return;
        playlist.setCurrentIndex(index);
        
        // Cancels the previous track's player, timers and lookups, so none of their callbacks
        // reach the new track.
        releasePlayer();
        // Cleared so that a stream status for this new track may start playback.
        stopping = false;
        started = true;
        urlAttempts = 0;
        currentItem = item;
        // The text is set and TRACK_CHANGED is sent before the state moves to Preparing, so
        // receivers see the new track first.
        setItemInfo(buildItemInfo());
        onItemUpdated();
        setState(PlayerState.Preparing);
        
        // A live stream plays only once its server reports it online (onStreamOnline).
        if (item.getType().isLiveStream())
        {
            statusTask = new LiveStreamInfoTask(new StreamStatusListener(this));
            statusTask.execute(item.getUri());
            return;
        }
        // Other sources open at once; a failure while opening becomes an error through showError.
        openPlayer(item);
    }
    
    
    /**
     * Called by StreamStatusListener when the live stream's server reports it online.
     */
    final void onStreamOnline()
    {
        // The finished status task is dropped so that releasePlayer does not cancel it again.
        statusTask = null;
        openPlayer(currentItem);
    }
    
    
    /**
     * Prepares a new player for the item: an asset from the playlist's folder, a downloaded copy in
     * the cache, or else the item's URL.
     */
    private void openPlayer(AudioItem item)
    {
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try
        {
            if (item.isAsset())
            {
                // Asset paths are relative to the playlist's folder; for example, folder "music"
                // and URI "a.mp3" open "music/a.mp3".
                final AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                try
                {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally
                {
                    // MediaPlayer leaves closing the descriptor to the caller, which may do so
                    // once setDataSource returns.
                    fd.close();
                }
            } else
            {
                player.setDataSource(getCachedPath(item));
            }
            // Preparation is asynchronous: onPrepared or onError follows, and the state stays
            // Preparing until then.
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException e)
        {
            // showError releases this half-built player and reports the failure.
            showError(getString(R.string.error_accessing_audio_file));
        }
    }
    
    
    /**
     * The cached file of a downloadable track when the cache holds it on disk, else its URL.
     */
    private String getCachedPath(AudioItem item)
    {
        final String uri = item.getUri();
        // cacheService is used only while bound and only for URI-type tracks; every other case
        // plays from the URL.
        if (item.isCacheable() && cacheServiceBound && cacheService.isCached(uri))
        {
            final String path = cacheService.getFilePath(uri);
            // The record may say cached while the file is gone, so the file itself is checked
            // before it is used.
            if (new File(path).exists())
                return path;
        }
        return uri;
    }
    
    
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Focus is requested first, then the state is set to Playing, because applyFocus acts only
        // on a Playing track and is what starts the player.
        requestFocus();
        state = PlayerState.Playing;
        applyFocus();
        // setState repeats the assignment, pushes the state to the playlist and broadcasts it.
        setState(PlayerState.Playing);
    }
    
    
    /**
     * Resumes a paused track.
     */
    private void resume()
    {
        if (PlayerState.Paused != state)
            return;
        requestFocus();
        state = PlayerState.Playing;
        applyFocus();
        setState(PlayerState.Playing);
    }
    
    
    @Override
    public final void pause()
    {
        if (PlayerState.Playing != state)
            return;
        // The player may already be paused by a focus loss while the state still reads Playing.
        if (player.isPlaying())
            player.pause();
        setState(PlayerState.Paused);
    }
    
    
    final void stop()
    {
        stopping = true;
        releasePlayer();
        started = false;
        abandonFocus();
        setState(PlayerState.Stopped);
    }
    
    
    final void seekTo(int position)
    {
        // Seeks are ignored while preparing or stopped; a seek that goes through broadcasts
        // POSITION_CHANGED with the requested position, not the player's own.
        if (!hasPreparedPlayer())
            return;
        player.seekTo(position);
        final Intent intent = newBroadcast("POSITION_CHANGED");
        intent.putExtra(EXTRA_SEEK_POSITION, position);
        sendBroadcast(intent);
    }
    
    
    /**
     * At the end of a track: the same one again when one track repeats, else the next one (after
     * the last, the first when all repeat, otherwise playback stops).
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        if (null == playlist)
        {
            stop();
            return;
        }
        // For example, with ONE_TRACK repeat at index 2, track 2 starts again with a new player.
        final int index = RepeatMode.ONE_TRACK == getRepeatMode() ? playlist.getCurrentIndex() : getNextIndex();
        // An index for which the playlist gives no item, such as -1 from getNextIndex, ends
        // playback.
        if (null == playlist.getItem(index))
            stop();
        else
            playIndex(index);
    }
    
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        showError(getString(R.string.error_accessing_audio_file));
        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called as
        // well.
        return true;
    }
    
    
    /**
     * Stops playback and shows the message as the now-playing text.
     */
    final void showError(String message)
    {
        // Unlike stop, this leaves stopping as it was, and it also broadcasts ERROR and the
        // message as the now-playing text.
        releasePlayer();
        started = false;
        abandonFocus();
        setItemInfo(message);
        setState(PlayerState.Stopped);
        sendBroadcast(newBroadcast("ERROR"));
        refreshItemDisplay();
    }
    
    
    /**
     * Ends the player and every lookup and timer of the current track, without a broadcast.
     */
    private void releasePlayer()
    {
        // Removing every callback drops pending PlayUrlTask loads and anything else posted for
        // this track.
        handler.removeCallbacksAndMessages(null);
        updateTask.stop();
        if (null != statusTask)
        {
            // cancel(true) may interrupt the worker, and a cancelled AsyncTask never runs
            // onPostExecute, so no old result is delivered.
            statusTask.cancel(true);
            statusTask = null;
        }
        if (null != urlTask)
        {
            urlTask.cancel(true);
            urlTask = null;
        }
        if (null != detailsTask)
        {
            detailsTask.cancel(true);
            detailsTask = null;
        }
        if (null != player)
        {
            player.release();
            player = null;
        }
    }
    
    
    private void setState(PlayerState newState)
    {
        state = newState;
        if (null != playlist)
            playlist.setPlayerState(newState);
        final Intent intent = newBroadcast("STATE_CHANGED");
        // The state is sent by its enum name, which PlayerState.valueOf can turn back into the
        // constant.
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, 0);
        sendBroadcast(intent);
    }
    
    
    private Intent newBroadcast(String name)
    {
        final Intent intent = new Intent(BROADCAST_PREFIX + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
    
    
    // ----------------------------------------------------------------- audio focus
    
    
    private void requestFocus()
    {
        // A request is skipped while focus is already held; a refused request leaves focusState as
        // it was, and applyFocus then follows that state.
        if (AudioFocusState.Focused != focusState && focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN))
            focusState = AudioFocusState.Focused;
    }
    
    
    private void abandonFocus()
    {
        focusHelper.abandonFocus();
        // Reset to no focus, so the next play has to request it again.
        focusState = AudioFocusState.NoFocusNoDuck;
    }
    
    
    /**
     * Makes a playing track follow the focus: full volume, ducked, or silent (paused player, state
     * still Playing so that regained focus resumes it).
     */
    private void applyFocus()
    {
        if (null == player || PlayerState.Playing != state)
            return;
        if (AudioFocusState.NoFocusNoDuck == focusState)
        {
            if (player.isPlaying())
                player.pause();
            return;
        }
        // For example, NoFocusCanDuck sets both channels to 0.1 and Focused sets them to 1.0.
        final float volume = AudioFocusState.NoFocusCanDuck == focusState ? DUCK_VOLUME : 1.0f;
        player.setVolume(volume, volume);
        // This also starts a freshly prepared player, since onPrepared relies on this call to
        // begin playback.
        if (!player.isPlaying())
            player.start();
    }
    
    
    @Override
    public void onFocusGained()
    {
        focusState = AudioFocusState.Focused;
        applyFocus();
    }
    
    
    @Override
    public void onFocusLost(boolean canDuck)
    {
        // A loss that allows ducking keeps playing at DUCK_VOLUME; any other loss pauses the
        // player.
        focusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        applyFocus();
    }
    
    
    // ----------------------------------------------------------------- now-playing details
    
    
    final void setItemInfo(String info)
    {
        itemInfo = info;
    }
    
    
    /**
     * The now-playing text of the current item: its title, then " - " and the artist if it has
     * one.
     */
    final String buildItemInfo()
    {
        if (null == currentItem)
            return "";
        final String artist = currentItem.getArtist();
        // For example, title "Song" and artist "Band" give "Song - Band"; with no artist the text
        // is just "Song".
        if (null == artist || 0 == artist.length())
            return currentItem.getTitle();
        return currentItem.getTitle() + " - " + artist;
    }
    
    
    final void refreshItemDisplay()
    {
        final Intent intent = newBroadcast("NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
        sendBroadcast(intent);
    }
    
    
    final void onItemUpdated()
    {
        sendBroadcast(newBroadcast("TRACK_CHANGED"));
    }
    
    
    /**
     * A live stream's URL lookup succeeded: the failure count starts again.
     */
    final void onStreamUrlResolved()
    {
        urlAttempts = 0;
    }
    
    
    final void scheduleUrlLoad(String url, long delay)
    {
        // Each call posts a new runnable; releasePlayer removes any that are still pending.
        handler.postDelayed(new PlayUrlTask(this, url), delay);
    }
    
    
    /**
     * Looks the URL up in the background; PlaybackFallbackListener gets its play and backup URLs.
     */
    final void loadUrl(String url)
    {
        // Only one URL lookup runs at a time; a newer one cancels the older, whose result is then
        // never delivered.
        if (null != urlTask)
            urlTask.cancel(true);
        urlTask = new UrlLookupTask(new PlaybackFallbackListener(this));
        urlTask.execute(url);
    }
    
    
    final void onUrlLookupFinished()
    {
        urlTask = null;
    }
    
    
    /**
     * Run by updateTask while a live stream plays: looks up the stream's now-playing details,
     * unless a lookup is still running.
     */
    final void runUpdate()
    {
        // If a lookup is still running or no item is current, this round is skipped and the next
        // tick of updateTask tries again.
        if (null != detailsTask || null == currentItem)
            return;
        detailsTask = new UrlTrackInfoTask(new ServiceLookupListener(this));
        detailsTask.execute(currentItem.getUri());
    }
    
    
    final void onDetailsLookupFinished()
    {
        detailsTask = null;
    }
    
    
    /**
     * The first URL lookup of a live stream, posted once the stream is online.
     */
    private static final class StatusRunnable
        implements Runnable
    {
        
        
        final AudioService service;
        
        
        StatusRunnable(AudioService parent)
        {
            service = parent;
        }
        
        
        @Override
        public final void run()
        {
            // Looks up the current item's own URI, not a URL found by an earlier lookup.
            if (null != service.currentItem)
                service.loadUrl(service.currentItem.getUri());
        }
        
        
    }
    
    
    /**
     * Opens a URL and finds what to play from it: the first two entries of a .pls or .m3u playlist
     * (play and backup URL), or the URL itself when it answers with audio; ("", "") on failure.
     */
    private static final class UrlLookupTask
        extends AsyncTask<String, Void, String[]>
    {
        
        
        /**
         * Applies both to connecting and to each read; a slow server ends the lookup with two
         * empty strings after 15 s.
         */
        private static final int TIMEOUT_MS = 15000;
        
        final DualUrlListener listener;
        
        
        UrlLookupTask(DualUrlListener urlListener)
        {
            listener = urlListener;
        }
        
        
        @Override
        protected final String[] doInBackground(String... params)
        {
            final String address = params[0];
            // Index 0 is the URL to play and index 1 the backup; an empty string means none was
            // found.
            final String[] urls = { "", "" };
            HttpURLConnection connection = null;
            try
            {
                connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // getContentType connects to fetch the headers; a null type is treated as empty.
                final String contentType = connection.getContentType();
                final String type = null != contentType ? contentType.toLowerCase(Locale.US) : "";
                // The type is tested by substring: for example, audio/x-mpegurl counts as m3u
                // rather than plain audio, and audio/x-scpls counts as pls.
                final boolean plsType = type.contains("pls");
                final boolean m3uType = type.contains("mpegurl");
                if (!plsType && !m3uType && (type.startsWith("audio/") || type.startsWith("application/ogg")))
                {
                    // An address that answers with audio is itself the stream, so no backup is
                    // set.
                    urls[0] = address;
                } else if (plsType || m3uType || type.startsWith("text/"))
                {
                    // text/ types may still be playlists; readPlaylist decides by the first line.
                    readPlaylist(connection, plsType, m3uType, urls);
                }
            } catch (IOException | ClassCastException e)
            {
                // ClassCastException covers an address that is not HTTP, such as a file URL.
                urls[0] = "";
                urls[1] = "";
            } finally
            {
                if (null != connection)
                    connection.disconnect();
            }
            return urls;
        }
        
        
        /**
         * Fills urls with the first two stream entries when the answer is a playlist, by its type
         * or its first line ("[playlist]" for .pls, "#EXTM3U" for .m3u).
         */
        private static void readPlaylist(HttpURLConnection connection, boolean plsType, boolean m3uType,
                String[] urls) throws IOException
        {
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try
            {
                String line = reader.readLine();
                // An empty body leaves both URLs empty.
                if (null == line)
                    return;
                final boolean pls = plsType || line.trim().equalsIgnoreCase("[playlist]");
                final boolean m3u = m3uType || line.trim().startsWith("#EXTM3U");
                if (!pls && !m3u)
                    return;
                int found = 0;
                // The loop starts at the line already read, so an m3u whose first line is a bare
                // URL still counts that URL.
                for (; null != line && found < 2; line = reader.readLine())
                {
                    final String entry = line.trim();
                    String url = null;
                    if (pls)
                    {
                        final int equals = entry.indexOf('=');
                        // A PLS entry has a key starting with File in any case and the URL after
                        // the first '='; for example, File1=stream.mp3 gives stream.mp3.
                        if (entry.regionMatches(true, 0, "file", 0, 4) && equals > 0)
                            url = entry.substring(equals + 1).trim();
                    } else if (!entry.startsWith("#"))
                    {
                        // In m3u every non-comment line is taken as a URL, blank ones included;
                        // the length check below drops the blank ones.
                        url = entry;
                    }
                    // Stores at most two URLs, the first to play and the second as backup.
                    if (null != url && url.length() > 0)
                        urls[found++] = url;
                }
            } finally
            {
                reader.close();
            }
        }
        
        
        @Override
        protected final void onPostExecute(String[] urls)
        {
            // Runs on the main thread and hands both URLs to the listener, even when they are
            // empty.
            listener.onUrls(urls[0], urls[1]);
        }
        
        
    }
    
    
}
