/*
 * Shows a list of audio tracks, drives a background audio service through intents, and mirrors
 * that service's playback state in a seek bar, time labels, play/pause buttons and shuffle/repeat
 * indicators. The playlist comes either from a saved JSON file through PlaylistLoader or from the
 * track resource arrays through PlaylistExpander. Each result arrives as a broadcast to an inner
 * receiver, which installs the list, passes it to the service, rebinds the adapter and saves it
 * again through PlaylistSaver. onCreate picks the load path, onStart binds the service and
 * registers the receivers, and onStop undoes both and clears the "started" flags so onStart can
 * start over. Shuffle and repeat modes are stored in shared preferences and applied to both the
 * local and the service playlists.
 */
package com.mivorio.dev94242.app96775;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import java.io.File;
import java.io.IOException;

public class Audio11345 extends ListActivity implements View.OnClickListener {
	private CancelableTask playlistLoadTask = null;
	/**
	 * Holds -1 until onCreate asks AudioDisplayHelper for it; the index then drives the action bar
	 * title state and the fallback station name used when sharing.
	 */
	int titleIndex = -1;
	
	// Feature configuration
	boolean footerEnabled = false;
	/**
	 * Reloaded from PodcastPreferences on every onStart, so a change made on the settings screen
	 * applies when this screen is shown again.
	 */
	private PlayMode playbackSource = PlayMode.STREAM;
	private Toast statusToast = null;

	// Service communication
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
	/**
	 * Null until the service connection object supplies it and set back to null in onDestroy; the
	 * code here reads it only behind null checks.
	 */
	AudioService audioService = null;
	AudioCacheService audioCacheService = null;
	/**
	 * serviceBound means connected; bindPending means bindService was called but the connection
	 * may not have arrived yet. onStart checks both so it never asks for a second bind, and onStop
	 * unbinds in either case.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	boolean cacheConnected = false;

	// Broadcast receivers
	private SetRingtoneReceiver setRingtoneReceiver = null;
	private LoadedPlaylistReceiver loadedPlaylistReceiver = null;
	private ExpandedPlaylistReceiver expandedPlaylistReceiver = null;
	private SavedPlaylistReceiver savedPlaylistReceiver = null;
	private AudioServiceReceiver audioServiceReceiver = null;

	// Context menu and share options
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	// Misc.
	final private Handler handler = new Handler();
	/**
	 * pendingCacheRequest, optionFlag and pendingPlaylistTask are declared here but are neither
	 * read nor written by the methods of this class.
	 */
	private boolean pendingCacheRequest = false;
	Playlist playlist = null;
	CacheManager pendingPlaylistTask = null;
	boolean optionFlag = false;
	/**
	 * Starts at 0 and goes down by one for each header view refreshList adds, so headerCount +
	 * adapter position gives the playlist index. With one header the value is -1: tapping position
	 * 1 gives index 0, and tapping the header at position 0 gives -1, which onListItemClick
	 * rejects.
	 */
	private int headerCount = 0;
	
	// Playlist loading state
	boolean playlistLoaderStarted = false;
	boolean playlistExpanderStarted = false;
	boolean playlistSaverStarted = false;
	/**
	 * Checked in onCreate against this class's name. A restored id that names another class causes
	 * the matching loader or expander to be cancelled.
	 */
	private String playlistLoaderId = null;
	private String playlistExpanderId = null;
	private String playlistSaverId = null;
	/**
	 * Set to true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean retainingConfig = false;
	/**
	 * List scroll state captured in onSaveInstanceState or onRestoreInstanceState, then applied
	 * once in onResume and cleared, so a later resume does not jump back to an old position.
	 */
	private Parcelable listState = null;
	
	// Refresh action item state
	private com.markupartist.android.widget.e refreshMenuItem = null;
	
	// Variables relating to the footer view
	View footerView = null;

	// Display elements
	SeekBar seekBar = null;
	TextView currentTimeView = null;
	private TextView totalTimeView = null;
	TextView trackTitleView = null;
	private ImageView albumArtView = null;
	private ImageButton playButton = null;
	private ImageButton pauseButton = null;
	
	/**
	 * Started when the service reports Paused and stopped on every other reported state and in
	 * onDestroy.
	 */
	RepeatingTask progressUpdater = new RepeatingTask(new ProgressUpdateCallback(this));
	/**
	 * refreshPlaybackUi posts this on the seek bar with a one-second delay, and only while the
	 * service reports that it is playing.
	 */
	Runnable seekTickRunnable = new SeekTickRunnable(this);
	
	// Track info
	CancelableTask trackInfoTask = null;
	/**
	 * The item whose details are being fetched. A non-null value means a fetch is in progress, so
	 * it is saved under "GettingTrackInfo" and makes a recreated screen treat the track info as
	 * still open.
	 */
	AudioItem trackInfoItem = null;
	String trackTitle = null;
	String trackArtist = null;
	String trackAlbum = null;
	String trackYear = null;
	String trackShoutcast = null;
	String trackDescription = null;
	String trackUrl = null;
	/**
	 * True while the track info dialog (id 2) is shown. onPrepareDialog fills the dialog's fields
	 * only when this is set.
	 */
	boolean showingTrackInfo = false;
	private View trackInfoView = null;
	/**
	 * Vertical scroll offset of the track info dialog, saved only when that dialog is showing and
	 * restored with a default of 0.
	 */
	int trackInfoScrollY = 0;
	
	/**
	 * Wires the controls, sets up the title, restores saved state, then either starts the playlist
	 * loader, when a saved playlist file exists, or builds and shows the playlist at once. Nothing
	 * is started when restored state shows a loader or expander already running; the receivers
	 * registered in onStart pick up that result instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// Assign shared click handlers
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton btn = (ImageButton)findViewById(R.id.prev);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = (ImageButton)findViewById(R.id.next);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		
		// Assign indicator click handlers
		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		
        // Update UI component
 		if (titleIndex == -1) {
 			titleIndex = AudioDisplayHelper.getIndex(this);
 		}
 		final boolean dashboardEnabled = MivorioDashboardActivity.isDashboardEnabled(this);
 		AudioDisplayHelper.setUp(this, titleIndex, dashboardEnabled);
 		AudioDisplayHelper.getTitle(this, titleIndex);

		ListView lv = getListView();
		registerForContextMenu(lv);

		final View bgView = findViewById(R.id.background_frosting);
		if (bgView != null) {
			bgView.setBackgroundColor(0x7f333333);
		}
		
		// Restore layout options
		boolean trackInfoShowing = false;
		// Track info counts as open if a fetch was in progress (trackInfoItem restored) or if the
		// dialog itself was showing. That decides the loader's maximum age further down.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				trackInfoShowing = true;
			}
			else {
				trackInfoShowing = showingTrackInfo;
			}
			playlistLoaderStarted = savedInstanceState.getBoolean("PlaylistLoaderStarted");
			playlistExpanderStarted = savedInstanceState.getBoolean("PlaylistExpanderStarted");
			playlistSaverStarted = savedInstanceState.getBoolean("PlaylistSaverStarted");
			playlistLoaderId = savedInstanceState.getString("PlaylistLoaderId");
			playlistExpanderId = savedInstanceState.getString("PlaylistExpanderId");
			playlistSaverId = savedInstanceState.getString("PlaylistSaverId");
			
			// A restored loader or expander id that belongs to a different owner class means that
			// job's result is not for this screen, so it is cancelled and its started flag
			// cleared. That lets the load path below run.
			if ((playlistLoaderId != null) && (!playlistLoaderId.equals(getClass().getName()))) {
				stopPlaylistLoader();
			}
			if ((playlistExpanderId != null) && (!playlistExpanderId.equals(getClass().getName()))) {
				stopPlaylistExpander();
			}
		}
		
		// The load path runs only when neither background job is known to be running, so an
		// in-flight result is not requested a second time.
		if (!playlistLoaderStarted && !playlistExpanderStarted) {
			// Attempt to load a saved playlist
			if (Playlist.savedPlaylistExists(this)) {
				// Setup refresh menu item.
				final ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
				if (bar != null) {
					// The refresh action item goes on the action bar only on the saved-file path;
					// its click listener starts a new expansion through startPlaylistExpander.
					refreshMenuItem = bar.i().a(R.drawable.ic_title_refresh_default);
					if (refreshMenuItem != null) {
						refreshMenuItem.a(new RefreshClickListener(this));
						bar.a(refreshMenuItem);
					}
				}
	
				// Start playlist loader service
				Intent intent = new Intent(this, PlaylistLoader.class);
				intent.putExtra("com.mivorio.dev94242.app96775.PlaylistLoader.FILENAME", "Audio11345_playlist.json");
				// One day is 3,600,000 × 24 = 86,400,000 ms. While track info is open or being
				// fetched, the loader is sent 0 instead of this day-long age.
				final long MS_PER_HOUR = 3600000;
				final long MS_PER_DAY = MS_PER_HOUR * 24;
				intent.putExtra("com.mivorio.dev94242.app96775.PlaylistLoader.MAX_AGE_MILLISECS", ((showingTrackInfo) || (trackInfoShowing)) ? 0 : MS_PER_DAY);
				playlistLoaderStarted = true;
				startService(intent);
			}
			// Create the playlist directly
			else {
	            // With no saved file, the playlist is built on this thread, bound to the list
	            // straight away, and then handed to PlaylistSaver so the next onCreate takes the
	            // loader path.
	            playlist = new PlaylistBuilder(this)
        					.setPath("Audio11345/playlist_96775_94242_11345")
        					.setContext(this).setLoadMode(PlaylistLoadMode.AUTOMATIC)
							.setPlaylistMode(getPlaylistMode())
							.setRepeatMode(getRepeatMode())			
							.setOwner(this.getClass().getName())
        					.build();
	            
				refreshList(lv);
				savePlaylist();
			}
		}
		
		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Runs on each return to the foreground. It binds the audio service if needed, registers the
	 * five receivers, restarts an abandoned playlist build, and syncs the playback controls.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Set title bar state
		final ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
		if (bar != null) {
			bar.b(titleIndex);
		}
				
		// Reset playback source 
		playbackSource = PodcastPreferences.getPlayMode(this);
				
		// Connect to service
		if ((!serviceBound) && (!bindPending)) {
			// Bind to the background service
			bindPending = true;
			Intent intent = new Intent("com.mivorio.dev94242.app96775.audio.action.START");
			intent.putExtra("com.mivorio.dev94242.app96775.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created only when its field is null, and onStop unregisters it and
		// nulls the field, so each start/stop pair registers it exactly once.
		if (audioServiceReceiver == null) {
	        // Receive state changes from the audio service
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev94242.app96775.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.mivorio.dev94242.app96775.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.mivorio.dev94242.app96775.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.mivorio.dev94242.app96775.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.mivorio.dev94242.app96775.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new AudioServiceReceiver(this);
	        registerReceiver(audioServiceReceiver, intentFilter);
		}
		
		if (setRingtoneReceiver == null) {
	        // Receive results from the ringtone service
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev94242.app96775.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction("com.mivorio.dev94242.app96775.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new SetRingtoneReceiver(this);
	        registerReceiver(setRingtoneReceiver, intentFilter);
		}

		if (loadedPlaylistReceiver == null) {
			// Prepare to receive playlist loaded intent
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev94242.app96775.PlaylistLoader.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev94242.app96775.PlaylistLoader.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev94242.app96775.PlaylistLoader.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylistReceiver = new LoadedPlaylistReceiver(this);
			registerReceiver(loadedPlaylistReceiver, playlistFilter);
		}

		if (expandedPlaylistReceiver == null) {
			// Prepare to receive playlist expanded intent
			IntentFilter expandedFilter = new IntentFilter("com.mivorio.dev94242.app96775.PlaylistExpander.PLAYLIST_EXPANDED");
			expandedFilter.addAction("com.mivorio.dev94242.app96775.PlaylistExpander.ERROR");
			expandedFilter.addCategory(Intent.CATEGORY_DEFAULT);
			expandedPlaylistReceiver = new ExpandedPlaylistReceiver(this);
			registerReceiver(expandedPlaylistReceiver, expandedFilter);
		}

		if (savedPlaylistReceiver == null) {
			// Prepare to receive playlist saved intent
			IntentFilter savedFilter = new IntentFilter("com.mivorio.dev94242.app96775.PlaylistSaver.broadcast.PLAYLIST_SAVED");
			savedFilter.addAction("com.mivorio.dev94242.app96775.PlaylistSaver.broadcast.ERROR");
			savedFilter.addCategory(Intent.CATEGORY_DEFAULT);
			savedPlaylistReceiver = new SavedPlaylistReceiver(this);
			registerReceiver(savedPlaylistReceiver, savedFilter);
		}

		// A load or expansion that onStop gave up on is begun again, from the track arrays.
		if ((playlist == null) && (!playlistLoaderStarted) && (!playlistExpanderStarted)) {
			expandPlaylist();
		}

		// Check the status of the player
		refreshPlaybackUi();
	}

	/**
	 * Applies the list position captured at save or restore time once the list has been laid out,
	 * then forgets it.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Restore list state
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
	}

	/**
	 * Saves the scroll position and player state to the activity's private preferences each time
	 * the screen loses focus, so refreshList can restore them on the next bind.
	 */
	@Override
	protected void onPause() {
	    super.onPause();
        savePosition();
        retainingConfig = false;
    }

	/**
	 * Releases everything tied to being visible: the service binding, all five receivers, and
	 * cached views. It also clears the started flag for each receiver removed, because a result
	 * broadcast after this point would go unheard.
	 */
	@Override
	protected void onStop() { 
		super.onStop();
		
		// Cancel any playlist task based on old list data
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
				
		// Disconnect from service, also from a bind that has not connected yet
		if (serviceBound || bindPending) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindPending = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		// Clearing playlistLoaderStarted here, together with the expander flag below, is what lets
		// onStart call expandPlaylist when no playlist arrived while stopped.
		if (loadedPlaylistReceiver != null) {
			unregisterReceiver(loadedPlaylistReceiver);
			loadedPlaylistReceiver = null;
			playlistLoaderStarted = false;
		}

		if (expandedPlaylistReceiver != null) {
			unregisterReceiver(expandedPlaylistReceiver);
			expandedPlaylistReceiver = null;
			playlistExpanderStarted = false;
		}

		if (savedPlaylistReceiver != null) {
			unregisterReceiver(savedPlaylistReceiver);
			savedPlaylistReceiver = null;
			playlistSaverStarted = false;
		}

		// With trackTitleView null, refreshPlaybackUi and playTrack look the view up again and
		// rewrite its text. With seekBar null, the POSITION_CHANGED and NOW_PLAYING_TEXT_CHANGED
		// handlers skip their updates until refreshPlaybackUi runs again.
		trackTitleView = null;
		seekBar = null;
		
		ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
		if (bar != null) {
			bar.c(View.GONE);
		}
	}
	
	/**
	 * Cancels any running track info fetch, stops the progress updater and drops the album art
	 * drawables, so this activity's views are not kept after it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		final AudioService prevAudioService = audioService;

		// Cancel request for track info
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		progressUpdater.stop();
		audioService = null;
		
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	/**
	 * Clears the local flag and id, then sends the CANCEL action to the running PlaylistLoader
	 * through startService before stopping that service. The cancel intent is delivered before the
	 * stop request is made.
	 */
	final void stopPlaylistLoader() {
		Intent intent = new Intent(this, PlaylistLoader.class);
		playlistLoaderStarted = false;
		playlistLoaderId = "";
		startService(new Intent("com.mivorio.dev94242.app96775.PlaylistLoader.action.CANCEL", null, this, PlaylistLoader.class));
		stopService(intent);
	}
	
	/**
	 * Same sequence as stopPlaylistLoader, applied to PlaylistExpander.
	 */
	final void stopPlaylistExpander() {
		Intent intent = new Intent(this, PlaylistExpander.class);
		playlistExpanderStarted = false;
		playlistExpanderId = "";
		startService(new Intent("com.mivorio.dev94242.app96775.PlaylistExpander.action.CANCEL", null, this, PlaylistExpander.class));
		stopService(intent);
	}
	
    /**
     * Only records that a configuration change is retaining state; it returns whatever the
     * superclass returns.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
   		retainingConfig = true;
     	return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Saves list position, track info fields and background-job flags so onCreate and
     * onRestoreInstanceState can rebuild the same screen. listState is also kept in the field, so
     * a resume without recreation reapplies it.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
    	super.onSaveInstanceState(state);

		// Store list state
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
    	
		// Store track info state
		if (trackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll position is read from the live view only while the dialog is
		// showing; otherwise no value is stored and restore falls back to 0.
		if ((showingTrackInfo) && (trackInfoView != null)) {
			final View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackTitle);
		state.putString("TrackInfoAlbum", trackAlbum);
		state.putString("TrackInfoArtist", trackArtist);
		state.putString("TrackInfoYear", trackYear);
		state.putString("TrackInfoShoutcast", trackShoutcast);
		state.putString("TrackInfoDescription", trackDescription);
		
		// Store playlist loading/expanding state
		state.putBoolean("PlaylistLoaderStarted", playlistLoaderStarted);
		state.putBoolean("PlaylistExpanderStarted", playlistExpanderStarted);
		state.putBoolean("PlaylistSaverStarted", playlistSaverStarted);
		state.putString("PlaylistLoaderId", playlistLoaderId);
		state.putString("PlaylistExpanderId", playlistExpanderId);
		state.putString("PlaylistSaverId", playlistSaverId);
    }

    /**
     * Android calls this after onStart, so these values replace the fields that onCreate set, but
     * onStart's choices have already been made with onCreate's copies.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
    	super.onRestoreInstanceState(state);

    	// Restore list state
		listState = state.getParcelable("listState");
    	
		// Retrieve track information state
		trackInfoItem = state.getParcelable("GettingTrackInfo");
		showingTrackInfo = state.getBoolean("ShowingTrackInfo");
		trackTitle = state.getString("TrackInfoTitle");
		trackAlbum = state.getString("TrackInfoAlbum");
		trackArtist = state.getString("TrackInfoArtist");
		trackYear = state.getString("TrackInfoYear");
		trackShoutcast = state.getString("TrackInfoShoutcast");
		trackDescription = state.getString("TrackInfoDescription");
		trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
		
    	// Restore playlist loading/expanding state
		playlistLoaderStarted = state.getBoolean("PlaylistLoaderStarted");
		playlistExpanderStarted = state.getBoolean("PlaylistExpanderStarted");
		playlistSaverStarted = state.getBoolean("PlaylistSaverStarted");
		playlistLoaderId = state.getString("PlaylistLoaderId");
		playlistExpanderId = state.getString("PlaylistExpanderId");
		playlistSaverId = state.getString("PlaylistSaverId");
    }
	
	/**
	 * Binds the current playlist to the list. It adds a header the first time (only when
	 * footerEnabled is true), replaces any footer, reuses an existing adapter by handing it the
	 * new playlist, and scrolls back to the position savePosition stored. footerEnabled starts
	 * false, so by default no header, footer or layout listener is added.
	 */
	private void refreshList(ListView lv) {
		if (lv != null) {
			// The header can only be added while no adapter is set, so it goes in on the first
			// bind. Each header added lowers headerCount by one.
			if ((lv.getAdapter() == null) && (footerEnabled)) {
	            final LayoutInflater inflater = getLayoutInflater();
				View headerView = FooterViewFactory.createView(inflater);
				if (headerView != null) {
					getListView().addHeaderView(headerView);
					--headerCount;
				}
			}
			
			if (footerView != null) {
				lv.removeFooterView(footerView);
				footerView = null;
			}
			if (footerEnabled) {
				final ViewTreeObserver observer = lv.getViewTreeObserver();
				if (observer.isAlive()) {
					// The layout listener gets this activity, which the javadoc on
					// startPlaylistExpander names as one of its callers.
					observer.addOnGlobalLayoutListener(new ListHeightLayoutListener(this));
				}
			}
			
			// The adapter is created once; later binds only swap its playlist, which keeps the
			// list's header and footer arrangement.
			if (getListAdapter() == null) {
				setListAdapter(new AudioItemArrayAdapter(this, playlist));
			}
			else {
				final AudioItemArrayAdapter adapter = (AudioItemArrayAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore saved position
			SharedPreferences myPrefs = getPreferences(MODE_PRIVATE);
			if (myPrefs != null) {	
				final int listIndex = myPrefs.getInt("listIndex", 0);
    			final int listTop = myPrefs.getInt("listTop", 0);
    			getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}
	
	/**
	 * index is a playlist index, not an adapter position. The method marks it current locally,
	 * hands the playlist to the service when bound, and sends the play action with the index. If
	 * the service is not yet bound it binds with the same intent; otherwise it refreshes the
	 * controls at once.
	 */
	private void playTrack(int index)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		final AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				// Auto-play is switched off before the explicit play intent, which names the track
				// to play.
				audioService.setAutoPlay(false);
			}
			Intent intent = new Intent(AudioService.getPlayAction());
			intent.putExtra("com.mivorio.dev94242.app96775.extra.TRACK_INDEX", index);
			startService(intent);
			// Nulling the title view makes refreshPlaybackUi look it up again and set the new
			// track's now-playing text.
			trackTitleView = null;
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshPlaybackUi();
			}
		}
	}	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position counts header rows, so headerCount (negative once headers are added) shifts it
		// to a playlist index. A negative result means a header row was tapped, and nothing is
		// played.
		final int realPos = headerCount + position;
		if (realPos >= 0) {
			playTrack(realPos);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Applies a repeat mode everywhere it is kept: service, local playlist, indicator icon, and
	 * the "REPEAT_MODE" key in the shared preferences file that getRepeatMode reads. The toast is
	 * shown only for a non-empty message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);
    	final SharedPreferences myPrefs = this.getSharedPreferences("com.mivorio.dev94242.app96775.AudioActivity", MODE_PRIVATE);
    	if (myPrefs != null) {	
    		final SharedPreferences.Editor editor = myPrefs.edit();
			if (editor != null) {
    			editor.putString("REPEAT_MODE", repeatMode.name());
    			editor.commit();
			}
    	}
    	
    	if ((message != null) && (message.length() > 0)) {
    		showToast(message);
    	}
	}
	
	/**
	 * Applies a playlist mode to the local and the service playlists, reshuffling each when
	 * switching to SHUFFLE. It then redraws the list, updates the indicator, stores the mode under
	 * "PLAYLIST_MODE" and shows the optional toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		final Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				// The service's playlist is shuffled only when there is no local playlist or
				// hasSameOrder says its order differs from the local one.
				if ((playlist == null) || (!servicePlaylist.hasSameOrder(playlist))) {
					servicePlaylist.shuffle();
				}
			}
		}
		final BaseAdapter adapter = (BaseAdapter)getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
		updateShuffleIndicator(playlistMode);
    	final SharedPreferences myPrefs = this.getSharedPreferences("com.mivorio.dev94242.app96775.AudioActivity", MODE_PRIVATE);
    	if (myPrefs != null) {	
    		final SharedPreferences.Editor editor = myPrefs.edit();
			if (editor != null) {
    			editor.putString("PLAYLIST_MODE", playlistMode.name());
    			editor.commit();
			}
    	}
    	
    	if ((message != null) && (message.length() > 0)) {
    		showToast(message);
    	}
	}
	
	/**
	 * Reads the stored mode name, defaulting to OFF's name. The fallback chain below (local
	 * playlist, then service, then OFF) runs only when no preferences object is returned. A stored
	 * name that is not an enum constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
    	final SharedPreferences myPrefs = this.getSharedPreferences("com.mivorio.dev94242.app96775.AudioActivity", MODE_PRIVATE);
    	if (myPrefs != null) {	
			repeatMode = RepeatMode.valueOf(myPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    	}
    	if (repeatMode == null) {
	    	if (playlist != null) {
	    		repeatMode = playlist.getRepeatMode();
	    	}
	    	else if (audioService != null) {
	    		repeatMode = audioService.getRepeatMode();
	    	}
	    	else {
				repeatMode = RepeatMode.OFF;
	    	}
    	}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode for the "PLAYLIST_MODE" key, with SEQUENTIAL as the default and
	 * the final fallback.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
    	final SharedPreferences myPrefs = this.getSharedPreferences("com.mivorio.dev94242.app96775.AudioActivity", MODE_PRIVATE);
    	if (myPrefs != null) {	
			playlistMode = PlaylistMode.valueOf(myPrefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
    	}
    	if (playlistMode == null) {
	    	if (playlist != null) {
	    		playlistMode = playlist.getPlaylistMode();
	    	}
	    	else if (audioService != null) {
	    		playlistMode = audioService.getPlaylistMode();
	    	}
	    	else {
				playlistMode = PlaylistMode.SEQUENTIAL;
	    	}
	    }
		return playlistMode;
	}
	
	/**
	 * Stores the first visible row and its top offset. For example, if row 5 is first visible and
	 * its top is at -20, it stores listIndex 5 and listTop -20, and refreshList calls
	 * setSelectionFromTop(5, -20). Player state and current track are written only when a playlist
	 * exists.
	 */
	final void savePosition() {
		final int listIndex = getListView().getFirstVisiblePosition();
		final View firstListItem = getListView().getChildAt(0);
		// An empty list has no child at 0, so the offset falls back to 0.
		final int top = firstListItem == null ? 0 : firstListItem.getTop();

		SharedPreferences myPrefs = getPreferences(MODE_PRIVATE);
		if (myPrefs != null) {
			SharedPreferences.Editor editor = myPrefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The shuffle item offers the opposite of the current mode, and the repeat submenu checks the
	 * entry for the current mode. Any mode other than ONE_TRACK or ALL_TRACKS checks the "off"
	 * entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mi = menu.findItem(R.id.shuffle_mode);
		if (mi != null) {
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				mi.setTitle(getString(R.string.audio_options_menu_shuffle_on));
				mi.setIcon(R.drawable.ic_menu_shuffle);
			}
			else {
				mi.setTitle(getString(R.string.audio_options_menu_shuffle_off));
				mi.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
			}
		}
		
		mi = menu.findItem(R.id.repeat_mode);
		if (mi != null) {
			final SubMenu sub = mi.getSubMenu();
			if (sub != null) {
				final RepeatMode repeatMode = getRepeatMode(); 
				int id = R.id.repeat_mode_off;
				switch (repeatMode) {
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					case OFF:
					default:
						break;
				}
				mi = sub.findItem(id);
				if (mi != null) {
					mi.setChecked(true);
				}
			}
		}
		
        return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share item comes from the menu resource and is removed when sharing from the options
		// menu is turned off.
		if (!shareMenuEnabled) {
			menu.removeItem(R.id.share);
		}
	    return true;
	}
	
	/**
	 * Returns true only for the actions it handled. The repeat entries count as handled only when
	 * a playlist exists; otherwise they fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
	    switch (item.getItemId()) {
	    	case R.id.shuffle_mode:
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
	    		handled = true;
	    		break;
	    	case R.id.repeat_mode_off:
	    		if (playlist != null) {
		    		setRepeatMode(RepeatMode.OFF, "Repeat is off.");
		    		handled = true;
	    		}
	    		break;
	    	case R.id.repeat_mode_single:
	    		if (playlist != null) {
		    		setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
		    		handled = true;
	    		}
	    		break;
	    	case R.id.repeat_mode_all:
	    		if (playlist != null) {
		    		setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
		    		handled = true;
	    		}
	    		break;
	    	case R.id.settings:
	    		Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
	    		handled = true;
	    		break;
	    	case R.id.share:
	    		String sendMessage = "";
	    		// Share text comes from the service when it has started. It is "listening to" plus
	    		// the now-playing text, unless that text is empty or equals the no-track string,
	    		// plus the item's URI for remote items. Otherwise it is built by describeTrack
	    		// from the current playlist item, and if still empty it falls back to the station
	    		// title.
	    		if ((audioService != null) && audioService.isStarted()) {
	    			final String title = audioService.getNowPlayingText();
	    			
	    			if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
	    				sendMessage = getString(R.string.listening_to) + " " + title;
	    			}
	    			
	    			final AudioItem currentItem = audioService.getCurrentItem();
	    			if ((currentItem != null) && (currentItem.isRemote())) {
	    				// A separating space is added only when a title was already written, so a
	    				// message with only the URI does not start with a space.
	    				if (sendMessage.length() > 0) {
	    					sendMessage += " ";
	    				}
	    				sendMessage += currentItem.getUri();
	    			}
	    		}
	    		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
	    			sendMessage = describeTrack(playlist.getCurrentItem());
	    		}
				if (sendMessage.length() == 0) {
					final String station = AudioDisplayHelper.getTitle(this, titleIndex);
					sendMessage = getString(R.string.listening_to) + " " + station;
				}
	    		final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	    		sharingIntent.setType("text/plain");
	    		sharingIntent.putExtra(Intent.EXTRA_TEXT, sendMessage);
	    		startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_using)));
	    		handled = true;
	    		break;
	    	case R.id.about:
	    		showDialog(0);
	    		handled = true;
	    		break;
	    }
	    return handled ? true : super.onOptionsItemSelected(item);
	}

	/**
	 * Each added item's id is the adapter position and its group number names the action, which
	 * onContextItemSelected turns back into a playlist index. The menu is built only when the
	 * shifted position is a valid playlist index; the track info entry needs a non-null item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		final int realPos = headerCount + info.position;
	    if ((playlist != null) && (playlist.isValidIndex(realPos))) {
    		AudioItem item = playlist.getItem(realPos); 
    		if (item != null) {
    			menu.setHeaderTitle(item.getTitle());
    			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
    		}
    		else {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
	    	if (ringtoneEnabled) {
	    		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	    	}
	    	if (notificationEnabled) {
	    		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	    	}
	    	if (alarmEnabled) {
	    		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	    	}
	    	if (shareEnabled) {
	    		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	    	}
	    	menu.add(5, info.position, 0, R.string.audio_context_menu_stop);
	    }
	}

	/**
	 * Turns the item id back into a playlist index with headerCount and dispatches on the group
	 * number. An id of -1 goes straight to the superclass. Unknown groups also go to the
	 * superclass; every known group returns true even when its guard conditions skip the work.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int index = item.getItemId();
		boolean handled = false;
		if (index != -1) {
			final int realPos = headerCount + index;
			Intent intent = null;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setRingtone(realPos, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setRingtone(realPos, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setRingtone(realPos, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						String sendMessage = "";
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(realPos);
							if (selectedItem != null) {
								sendMessage = describeTrack(selectedItem);
								if (sendMessage.length() == 0) {
									final String station = AudioDisplayHelper.getTitle(this, titleIndex);
									sendMessage = getString(R.string.listening_to) + " " + station;
								}
					    		final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					    		sharingIntent.setType("text/plain");
					    		sharingIntent.putExtra(Intent.EXTRA_TEXT, sendMessage);
					    		intent = Intent.createChooser(sharingIntent, getString(R.string.share_using));
				    		}
				    		else {
					    		Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					    		toast.show();
				    		}
				    	}
				    	else {
				    		Toast toast = Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG);
				    		toast.show();
				    	}
						if (intent != null) {
				    		startActivity(intent);
				    	}
					}
					break;
				case 5:
					startService(new Intent(AudioService.getStopAction()));
					break;
				case 6:
					// Storing trackInfoItem before showDialog(3) matters: onPrepareDialog for id 3
					// reads it to start the fetch, and onSaveInstanceState saves it so a recreated
					// screen resumes the fetch.
					if (playlist != null) {
						AudioItem infoItem = playlist.getItem(realPos);
						if (infoItem != null) {
							trackInfoItem = infoItem;
							showDialog(3);
						}
					}
					break;
				case 11: // Download & Play
					if (playlist != null) {
						AudioItem cacheItem = playlist.getItem(realPos);
						// Downloads are requested only for cacheable items that are not live
						// streams, through the bound cache service when present, or else with a
						// DOWNLOAD intent. The AUTOPLAY extra is true for group 11 and false for
						// group 12.
						if ((cacheItem != null) && (cacheItem.isCacheable())) {
							if (!cacheItem.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(cacheItem.getUri(), false, true);
								}
								else {
									intent = new Intent("com.mivorio.dev94242.app96775.AudioCache.action.DOWNLOAD");
									intent.putExtra("com.mivorio.dev94242.app96775.extra.FROM_URI", cacheItem.getUri());
									intent.putExtra("com.mivorio.dev94242.app96775.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
				case 12: // Download Only
					if (playlist != null) {
						AudioItem cacheItem = playlist.getItem(realPos);
						if ((cacheItem != null) && (cacheItem.isCacheable())) {
							if (!cacheItem.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(cacheItem.getUri(), false, false);
								}
								else {
									intent = new Intent("com.mivorio.dev94242.app96775.AudioCache.action.DOWNLOAD");
									intent.putExtra("com.mivorio.dev94242.app96775.extra.FROM_URI", cacheItem.getUri());
									intent.putExtra("com.mivorio.dev94242.app96775.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				case 13:
					// Cancelling a download needs the bound cache service; there is no intent
					// fallback as there is for download and delete.
					if ((playlist != null) && (audioCacheService != null)) {
						final AudioItem cacheItem = playlist.getItem(realPos);
						if (cacheItem != null) {
							audioCacheService.cancelDownload(cacheItem.getUri());
						}
					}
					break;
				case 14: // Play
					playTrack(realPos);
					break;
				case 15:
					playTrack(realPos);
					break;
				case 16:
					// Pause (16) and stop (17) go to the service only when its playlist has the
					// same source as the local one and the chosen row is the current track.
					// Otherwise the request is dropped quietly.
					if (audioService != null) {
						boolean useService = false;
						if (playlist != null) {
							final Playlist servicePlaylist = audioService.getPlaylist();
							if ((playlist.hasSameSource(servicePlaylist)) && (playlist.isCurrentIndex(realPos))) {
								useService = true;
							}
						}
						if (useService) {
							audioService.updatePlaylist();
							audioService.setAutoPlay(false);
							intent = new Intent(AudioService.getPauseAction());
							startService(intent);
						}
					}
					break;
				case 17:
					if (audioService != null) {
						boolean useService = false;
						if (playlist != null) {
							final Playlist servicePlaylist = audioService.getPlaylist();
							if ((playlist.hasSameSource(servicePlaylist)) && (playlist.isCurrentIndex(realPos))) {
								useService = true;
							}
						}
						if (useService) {
							audioService.updatePlaylist();
							audioService.setAutoPlay(false);
							intent = new Intent(AudioService.getStopAction());
							startService(intent);
						}
					}
					break;
				case 18:
					if (audioService != null) {
						boolean listChanged = false;
						if (playlist != null) {
							final Playlist servicePlaylist = audioService.getPlaylist();
							// For the current track, rewinding seeks the player to 0 and resets
							// its stored progress. For any other track only the stored progress is
							// reset, which needs the cache service. The list is redrawn only when
							// something changed.
							if ((playlist.hasSameSource(servicePlaylist)) && (playlist.isCurrentIndex(realPos))) {
								audioService.updatePlaylist();
								audioService.setAutoPlay(false);
								audioService.seekTo(0);
								if (audioCacheService != null) {
									audioCacheService.setItemProgress(playlist.getItemUri(realPos), 0);
								}
								listChanged = true;
							}
							else if (audioCacheService != null) {
								audioCacheService.setItemProgress(playlist.getItemUri(realPos), 0);
								listChanged = true;
							}
						}
						if (listChanged) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem cacheItem = playlist.getItem(realPos);
						if (cacheItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCached(cacheItem.getUri());
							}
							else {
								intent = new Intent("com.mivorio.dev94242.app96775.AudioCache.action.DELETE");
								intent.putExtra("com.mivorio.dev94242.app96775.extra.FROM_URI", cacheItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
				    return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Dialog ids: 0 about, 1 playlist loading, 2 track info, 3 fetching track info. Dialog 0 stays
	 * null when the package lookup fails. The track info view is kept in a field because
	 * onPrepareDialog fills it and onSaveInstanceState reads its scroll position.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		ProgressDialog pd = null;
		switch (id) {
			case 0:
		    	try {
		    		dlg = AboutDialogFactory.createAboutDialog(this);
		    	}
		    	catch (PackageManager.NameNotFoundException e) {
		    	}
		    	break;
			case 1: // Loading playlist dialog
				dlg = pd = new ProgressDialog(this);
			    pd.setMessage(getString(R.string.loading));
			    pd.setIndeterminate(true);
			    // Cancelling the loading dialog is handled by CancelDialogListener, which is given
			    // this activity.
			    pd.setOnCancelListener(new CancelDialogListener(this));
			    break;
			case 2: // Track Info dialog
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dlg = new AlertDialog.Builder(this)
									.setTitle(R.string.track_info_dialog_title)
									.setView(trackInfoView)
						            .setPositiveButton(R.string.ok, new TrackInfoOkListener(this))
					            	.setOnCancelListener(new TrackInfoCancelListener(this))
									.create();
				break;
			case 3: // Loading track info dialog
				dlg = pd = new ProgressDialog(this);
			    pd.setMessage(getString(R.string.getting_track_info));
			    pd.setIndeterminate(true);
			    pd.setOnCancelListener(new TrackFetchCancelListener(this));
			    break;
			default:
				dlg = super.onCreateDialog(id);
				break;
		}
		return dlg;
	}
	
	/**
	 * Dialog 2 is refilled each time it is shown, from the track fields. Dialog 3 starts the fetch
	 * for trackInfoItem; the fetch runs when the progress dialog appears rather than when the menu
	 * item is picked.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 2) {
			// Fields are filled only while showingTrackInfo is set. Each optional section (artist,
			// album, year, shoutcast, description) shows its heading, divider and text together,
			// or hides all three when the value is null or empty.
			if ((showingTrackInfo) && (trackInfoView != null)) {
				TextView view = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (view != null) {
					// The title line is never hidden; an empty title shows the no-title string
					// instead.
					if ((trackTitle != null) && (trackTitle.length() > 0)) {
						view.setText(trackTitle);
					}
					else {
						view.setText(getString(R.string.no_title));
					}
				}
				
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				view = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackArtist != null) && (trackArtist.length() > 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackArtist);
						view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				view = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackAlbum != null) && (trackAlbum.length() > 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackAlbum);
						view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				view = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackYear != null) && (trackYear.length() > 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackYear);
						view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackShoutcast != null) && (trackShoutcast.length() > 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				view = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackDescription != null) && (trackDescription.length() > 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackDescription);
						view.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the newly set description has
							// been laid out.
							scrollView.post(new ScrollToBottomRunnable(this, scrollView));
						}
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			final AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams are queried by URI through LiveStreamInfoTask, bundled assets
				// through a file descriptor, and other items through UrlTrackInfoTask. Each task
				// is stored in trackInfoTask so onDestroy can cancel it.
				if (item.getType().isLiveStream()) {
					StatusInfoCallback callback = new StatusInfoCallback(this, item);
					LiveStreamInfoTask task = new LiveStreamInfoTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				}
				else {
					DetailsInfoCallback callback = new DetailsInfoCallback(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
						trackInfoTask = task;
						try {
							String prefix = item.getUri();
							// Before a recreated screen has its playlist again, the URI is tried alone.
							String playlistDirectory = (playlist != null) ? playlist.getFolder() : null;
							// The asset path is the playlist folder joined to the item's URI; for
							// example, folder "Music" and URI "a.mp3" give "Music/a.mp3". A null
							// or empty folder leaves the URI alone.
							if ((playlistDirectory != null) && (!"".equals(playlistDirectory))) {
								prefix = playlistDirectory + "/" + prefix;
							}
							task.execute(getAssets().openFd(prefix));
						}
						catch (IOException e) {
							e.printStackTrace();
	        				trackInfoTask = null;
	        				trackInfoItem = null;
	        				
							if (handler != null) {
								handler.post(new ShowTrackDetailsTask(this, item));
							}
						}
					}
					else {
						UrlTrackInfoTask task = new UrlTrackInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else if (handler != null) {
				handler.post(new DismissErrorTask(this));
			}
		}
		else {
			super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * index is a playlist index. The request needs mounted external storage, a playlist, a valid
	 * item and a non-live item; each failure shows its own toast. A successful request sends the
	 * item, playlist folder and ringtone type to SetRingtoneService, which reports back through
	 * SetRingtoneReceiver.
	 */
	private void setRingtone(int index, int type) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
		    	if (playlist.isValidIndex(index)) {
		    		item = playlist.getItem(index);
		    	}
		    	if (item != null) {
		    		if (item.getType().isLiveStream()) {
		    			Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG);
			    		toast.show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev94242.app96775.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev94242.app96775.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev94242.app96775.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
		    	}
		    	else {
		    		Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
		    		toast.show();
		    	}
		    }
		    else {
	    		Toast toast = Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG);
	    		toast.show();
		    }
		}
		else {
			Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG);
    		toast.show();
		}
	}
	/**
	 * Maps the three RingtoneManager types to display names and throws for any other value. The
	 * callers in this class pass only those three constants.
	 */
	private String ringtoneTypeName(int type) {
		String result = null;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * Builds "listening to" plus the title, then a bracketed list of the album, artist and year
	 * that are non-empty, then the URI for remote items. For example, title "T", album "A", no
	 * artist, year "Y" gives "listening to T (A, Y)". With no title it is "listening to" plus the
	 * URI, or "" if the URI is empty too; a null track also gives "".
	 */
	private String describeTrack(AudioItem track) {
		String result = "";
		if (track != null) {
			final String listening = getString(R.string.listening_to);
			final String title = track.getTitle();
			if ((title != null) && (title.length() > 0)) {
				result = listening + " " + title;
				
				final String album = track.getAlbum();
				final String artist = track.getArtist();
				final String year = track.getYear();
				final boolean hasAlbum = ((album != null) && (album.length() > 0));
				final boolean hasArtist = ((artist != null) && (artist.length() > 0));
				final boolean hasYear = ((year != null) && (year.length() > 0));
				if ((hasAlbum) || (hasArtist) || (hasYear)) {
					result += " (";
					if (hasAlbum) {
						result += album;
						if (hasArtist) {
							result += ", " + artist;
						}
						if (hasYear) {
							result += ", " + year;
						}
					}
					else if (hasArtist) {
						result += artist;
						if (hasYear) {
							result += ", " + year;
						}
					}
					else if (hasYear) {
						result += year;
					}
					result += ")";
				}
				
				if (track.isRemote()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += track.getUri();
				}
			}
			else {
				final String file = track.getUri();
				if ((file != null) && (file.length() > 0)) {
					result = listening + " " + track.getUri();
				}
			}
		}
		return result;
	}
	
	/**
	 * Play gives the service the local playlist only when the service has none, so it does not
	 * replace a list the service is already playing. Transport buttons send service actions
	 * without checking the binding. The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and
	 * back to OFF.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				if (audioService.getPlaylist() == null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
				}
			}
			final Intent intent = new Intent(AudioService.getPlayAction());
			startService(intent);
		}
		else if (id == R.id.pause) {
			final Intent intent = new Intent(AudioService.getPauseAction());
			startService(intent);
		}
		else if (id == R.id.prev) {
			final Intent intent = new Intent(AudioService.getPrevAction());
			startService(intent);
		}
		else if (id == R.id.next) {
			final Intent intent = new Intent(AudioService.getNextAction());
			startService(intent);
		}
		else if (id == R.id.indicator_shuffle_box) {
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			}
			else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
		}
		else if (id == R.id.indicator_repeat_box) {
			switch (getRepeatMode()) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
			}
		}
	}
	
	/**
	 * Syncs seek bar, times, title and buttons with the service, and does nothing while the
	 * service or seek bar is missing. It looks the seek bar up again on each call, since onStop
	 * nulls the field. A position or duration of -1 shows as 0 and "0:00". The one-second tick is
	 * scheduled only while playing.
	 */
	final void refreshPlaybackUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if ((seekBar != null) && (audioService != null)) {
			if (audioService.isStarted()) {
				seekBar.setMax(audioService.getDuration());
				// The title is rewritten only when the cached view was cleared (by onStop,
				// playTrack or a fresh start), not on every refresh.
				if (trackTitleView == null) {
					trackTitleView = (TextView)findViewById(R.id.track_title);
					trackTitleView.setText(audioService.getNowPlayingText());
				}
				final int seekPos = audioService.getPosition();
				if (seekPos != -1) {
					seekBar.setProgress(seekPos);
					setCurrentTime(TimeFormatter.format(seekPos));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				final int duration = audioService.getDuration();
				if (duration != -1) {
					setTotalTime(TimeFormatter.format(duration));
				}
				else {
					setTotalTime("0:00");
				}
				
				if (audioService.isPlaying()) {
					final int updatePeriod = 1000;
					seekBar.postDelayed(seekTickRunnable, updatePeriod);
				}
			}
			else {
				seekBar.setProgress(0);
			}
			// The seek listener is attached again on each refresh, so a seek bar looked up again
			// after onStop gets one too.
			seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * Exactly one of the two buttons is visible: pause while playing, play otherwise. Both are
	 * looked up lazily in case onCreate did not find them.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the "shuffle off" icon.
	 */
	private void updateShuffleIndicator(PlaylistMode playlistMode) {
		final ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			switch (playlistMode) {
				case SEQUENTIAL:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Modes outside the three handled cases show the "repeat off" icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		final ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (repeatMode) {
				case OFF:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * One toast object is reused, so a quick run of mode changes replaces the visible message
	 * instead of queueing several toasts.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Looks the label up on first use and caches it; a layout without the view makes this a no-op.
	 */
	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	private void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	// Whether the cache service holds a downloaded copy of the given URI
	private boolean isCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	private void addFooterView() {
		if (footerEnabled) {
			footerView = FooterViewFactory.createView(getLayoutInflater());
			if (footerView != null) {
				getListView().addFooterView(footerView);
			}
		}
	}
	
	/**
	 * Stops the updater only once the current-time view is known, then makes that view visible
	 * again.
	 */
	private void stopProgressUpdater() {
		if ((progressUpdater != null) && (currentTimeView != null)) {
			progressUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	private void startProgressUpdater() {
		if (progressUpdater != null) {
			progressUpdater.start();
		}
	}
	
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	private void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Sends the current playlist and the file name the loader reads back. playlistSaverStarted
	 * stays true until SavedPlaylistReceiver or onStop clears it.
	 */
	private void savePlaylist() {
		final Intent svcIntent = new Intent(this, PlaylistSaver.class);
		svcIntent.putExtra("com.mivorio.dev94242.app96775.PlaylistSaver.PLAYLIST", playlist);
		svcIntent.putExtra("com.mivorio.dev94242.app96775.PlaylistSaver.FILENAME", "Audio11345_playlist.json");
		playlistSaverStarted = true;
		startService(svcIntent);
	}
	
	/**
	 * Started by the list layout listener and the refresh action item.
	 */
	final void startPlaylistExpander() {
		expandPlaylist();
	}
	
	/**
	 * Builds a new playlist for the resource path and sends it to PlaylistExpander along with the
	 * ids of the track file, title, description and type arrays. It shows loading dialog 1, which
	 * ExpandedPlaylistReceiver removes on either result. If the builder returns null, the current
	 * playlist is rebound and a toast is shown.
	 */
	private void expandPlaylist() {
		final Intent svcIntent = new Intent(this, PlaylistExpander.class);
		Playlist newList = new PlaylistBuilder(this)
				.setPath("Audio11345/playlist_96775_94242_11345")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (newList != null) {
			svcIntent.putExtra("com.mivorio.dev94242.app96775.PlaylistExpander.PLAYLIST", newList);
			svcIntent.putExtra("com.mivorio.dev94242.app96775.PlaylistExpander.FILES_RES_ID", R.array.Audio11345_track_files);
			svcIntent.putExtra("com.mivorio.dev94242.app96775.PlaylistExpander.TITLES_RES_ID", R.array.Audio11345_track_titles);
			svcIntent.putExtra("com.mivorio.dev94242.app96775.PlaylistExpander.DESCRIPTIONS_RES_ID", R.array.Audio11345_track_descriptions);
			svcIntent.putExtra("com.mivorio.dev94242.app96775.PlaylistExpander.TRACK_TYPES_RES_ID", R.array.Audio11345_track_types);
			playlistExpanderStarted = true;
			startService(svcIntent);
			showDialog(1);
		}
		else {
			Toast toast = Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG);
			toast.show();
			refreshList(getListView());
		}
	}
	
	// Carries the current track and state of the service's playlist over to the new one
	private void updateServicePlaylist(Playlist newPlaylist) {
		// Both callers assign the new list to playlist first, so isSameAs compares the service's
		// list with the new one. When they differ and hasSameSource is false, the method returns
		// without touching the service. When a service playlist exists, its player state is copied
		// over; the service then receives the new list.
		if ((audioService != null) && (newPlaylist != null)) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareCompare();
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.hasSameSource(newPlaylist)) {
						return;
					}
					// The service's own index is kept while it still points at the service's
					// current item. Otherwise the current item is looked up in the new list by
					// item, then by URI. For example, if the service is at index 3 but its current
					// item now sits at index 5 of the new list, the new list's current index
					// becomes 5. An index not valid in the new list is not applied.
					int currIndex = servicePlaylist.getCurrentIndex();
					if ((currIndex == -1) || (!AudioItem.isSame(servicePlaylist.getItem(currIndex), audioService.getCurrentItem()))) {
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currIndex = newPlaylist.indexOf(currentItem);
							if (currIndex == -1) {
								currIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							currIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currIndex)) {
						newPlaylist.setCurrentIndex(currIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}
	
	/**
	 * Empty strings rather than null mean onPrepareDialog hides each optional section and shows
	 * the no-title text until a fetch fills them.
	 */
	final void resetTrackInfo() {
		trackTitle = "";
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackShoutcast = "";
		trackDescription = "";
		trackUrl = "";
		trackInfoScrollY = 0;
	}
	
	/**
	 * The description is the track list's entry for the track at trackUrl; tracks not in the list
	 * have none.
	 */
	final void prepareTrackInfo() {
		// The arrays are read as parallel lists, and the scan stops at the shorter one. If the
		// same file appears twice, the last matching description wins; a null trackUrl matches
		// nothing and leaves "".
		final String[] files = getResources().getStringArray(R.array.Audio11345_track_files);
		final String[] descriptions = getResources().getStringArray(R.array.Audio11345_track_descriptions);
		trackDescription = "";
		for (int i = 0; i < files.length && i < descriptions.length; ++i) {
			if (files[i].equals(trackUrl)) {
				trackDescription = descriptions[i];
			}
		}
	}
	
	/**
	 * The fetch is over once its result is in, so a recreated screen shows the dialog again
	 * instead of fetching anew.
	 */
	final void notifyTrackInfoChanged() {
		trackInfoTask = null;
		trackInfoItem = null;
	}
	
	// ----------------------- Receiver classes --------------------------------
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Keeps the activity it was created for; the handlers below work on that instance's fields
		 * and views.
		 */
		final Audio11345 activity;
		public AudioServiceReceiver(Audio11345 activity) {
			this.activity = activity;
		}
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// Maps service broadcasts onto the controls. State changes update buttons, seek bar
	    	// and progress updater and then redraw the list rows. Position and text updates apply
	    	// only while seekBar is set, that is between refreshPlaybackUi and onStop. The state
	    	// extra is parsed with valueOf, so a name outside PlayerState throws.
	    	final String action = intent.getAction();
	    	if ("com.mivorio.dev94242.app96775.broadcast.STATE_CHANGED".equals(action)) {
	    		final String state = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.STATE");
	    		final int playerType = intent.getIntExtra(
	    							"com.mivorio.dev94242.app96775.extra.PLAYER_TYPE",
	    							0);
	    		final PlayerState playerState = PlayerState.valueOf(state);
	    		switch (playerState) {
	    			case Preparing:
	    				if (activity.audioService != null) {
		    				activity.trackTitleView = (TextView)activity.findViewById(R.id.track_title);
		    				if (activity.trackTitleView != null) {
		    					activity.trackTitleView.setText(activity.audioService.getNowPlayingText());
		    				}
	    				}
	    				// While preparing, the pause button is already shown and the seek position
	    				// resets to 0 until Playing arrives.
	    				activity.updatePlayPauseButtons(true);
						activity.stopProgressUpdater();
	    				if (activity.seekBar != null) {
	    					activity.seekBar.setProgress(0);
	    					activity.setCurrentTime("0:00");
	    				}
	    				break;
	    			case Stopped:
	    				activity.resetSeekBar();
	    				activity.updatePlayPauseButtons(false);
						activity.stopProgressUpdater();
	    				break;
	    			case Playing:
						// Playing triggers a full refresh, which reads duration and position from
						// the service and schedules the one-second tick.
						activity.refreshPlaybackUi();
	    				activity.updatePlayPauseButtons(true);
						activity.stopProgressUpdater();
	    				break;
	    			case Paused:
	    				activity.updatePlayPauseButtons(false);
						// Paused is the only state that starts the progress updater; each other
						// handled state stops it.
						activity.startProgressUpdater();
	    				break;
	    			default:
	    				break;
	    		}
	    		final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	    		if (adapter != null) {
	    			adapter.notifyDataSetChanged();
	    		}
	    	}
	    	else if ("com.mivorio.dev94242.app96775.broadcast.POSITION_CHANGED".equals(action)) {
	    		if (activity.seekBar != null) {
	    			final int pos = intent.getIntExtra("com.mivorio.dev94242.app96775.extra.SEEK_POSITION", 0);
	    			activity.seekBar.setProgress(pos);
	    			activity.setCurrentTime(TimeFormatter.format(pos));
	    		}
	    	}
	    	else if ("com.mivorio.dev94242.app96775.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    		if (activity.seekBar != null) {
	    			String text = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.NOW_PLAYING_TEXT");
	    			if ((text == null) || (text.length() == 0)) {
	    				// An empty broadcast text falls back to the service's now-playing text, or
	    				// to the no-track string when the service is unbound.
	    				text = activity.audioService != null ? activity.audioService.getNowPlayingText() : activity.getString(R.string.no_track);
	    			}
    				activity.trackTitleView = (TextView)activity.findViewById(R.id.track_title);
    				if (activity.trackTitleView != null) {
	    				activity.trackTitleView.setText(text);
    				}
	    		}
	    	}
	    	else if ("com.mivorio.dev94242.app96775.broadcast.TRACK_CHANGED".equals(action)) {
	    	}
	    	else if ("com.mivorio.dev94242.app96775.broadcast.ERROR".equals(action)) {
	    		if (activity.audioService != null) {
    				activity.trackTitleView = (TextView)activity.findViewById(R.id.track_title);
    				if (activity.trackTitleView != null) {
	    				activity.trackTitleView.setText(activity.audioService.getNowPlayingText());
    				}
	    		}
	    	}
	    }
	}

	/**
	 * Registered in onStart and unregistered in onStop for SetRingtoneService's two result
	 * actions.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio11345 activity;
		public SetRingtoneReceiver(Audio11345 activity) {
			this.activity = activity;
		}
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	final String action = intent.getAction();
	    	if ("com.mivorio.dev94242.app96775.SetRingtoneService.RINGTONE_SET".equals(action)) {
	    	}
	    	else if ("com.mivorio.dev94242.app96775.SetRingtoneService.ERROR".equals(action)) {
	    	}
	    }
	}
	
	/**
	 * Installs a playlist read back by PlaylistLoader. A list owned by another class is not used
	 * and a fresh expansion from the resource arrays starts instead. PLAYLIST_NOT_LOADED also
	 * starts an expansion, and ERROR only clears the loader flag.
	 */
	public class LoadedPlaylistReceiver extends BroadcastReceiver {
		final Audio11345 activity;
		public LoadedPlaylistReceiver(Audio11345 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
        	final String action = intent.getAction();
        	if ("com.mivorio.dev94242.app96775.PlaylistLoader.PLAYLIST_LOADED".equals(action)) {
            	// Computed before playlist is replaced, so hasSameSource compares the service's
            	// list with the old local playlist.
            	final boolean updateAudioService = (activity.audioService != null) &&
            		((activity.audioService.getPlaylist() == null) ||
            		 (activity.audioService.getPlaylist().hasSameSource(activity.playlist)));
            	// The stored modes are applied to the loaded list, so the preferences decide
            	// shuffle and repeat rather than the file.
            	RepeatMode repeatMode = activity.getRepeatMode();
		        PlaylistMode playlistMode = activity.getPlaylistMode();
		        final Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev94242.app96775.PlaylistLoader.PLAYLIST");
            	if (newPlaylist != null) {
            		activity.playlist = newPlaylist;
            		if (!activity.getClass().getName().equals(activity.playlist.getOwner())) {
            			activity.expandPlaylist();
                        return;
            		}
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.updateServicePlaylist(activity.playlist);
	                activity.refreshList(activity.getListView());
	                activity.updateIndicators();
	                activity.savePlaylist();
	                
		        	// Repin it with new playlist
		            if (updateAudioService) {
		            	activity.audioService.setPlaylist(activity.playlist);
		            	activity.audioService.updatePlaylist();
		            }
            	}
            	activity.playlistLoaderStarted = false;
        	}
        	else if ("com.mivorio.dev94242.app96775.PlaylistLoader.PLAYLIST_NOT_LOADED".equals(action)) {
        		// Playlist hasn't been saved yet, so expand it
        		activity.playlistLoaderStarted = false;
        		activity.expandPlaylist();
        	}
        	else if ("com.mivorio.dev94242.app96775.PlaylistLoader.ERROR".equals(action)) {
        		activity.playlistLoaderStarted = false;
        	}
		}
	}

	/**
	 * Installs the playlist PlaylistExpander built, along the same path as the loader result. If
	 * the expanded list names another owner, the saved-file loader is started instead, with the
	 * same day-long or zero maximum age rule as onCreate. Dialog 1 is removed and the expander
	 * flag cleared on each result.
	 */
	public class ExpandedPlaylistReceiver extends BroadcastReceiver {
		final Audio11345 activity;
		public ExpandedPlaylistReceiver(Audio11345 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
        	final String action = intent.getAction();
        	if ("com.mivorio.dev94242.app96775.PlaylistExpander.PLAYLIST_EXPANDED".equals(action)) {
            	final boolean updateAudioService = (activity.audioService != null) &&
        		((activity.audioService.getPlaylist() == null) ||
        		 (activity.audioService.getPlaylist().hasSameSource(activity.playlist)));
            	RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                final Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev94242.app96775.PlaylistExpander.PLAYLIST");
                if (newPlaylist != null) {
                	activity.playlist = newPlaylist;
            		if (!activity.getClass().getName().equals(activity.playlist.getOwner())) {
	                	final Intent svcIntent = new Intent(activity, PlaylistLoader.class);
	                	svcIntent.putExtra("com.mivorio.dev94242.app96775.PlaylistLoader.FILENAME", "Audio11345_playlist.json");
	                	final long MS_PER_HOUR = 3600000;
	                	final long MS_PER_DAY = MS_PER_HOUR * 24;
	                	svcIntent.putExtra("com.mivorio.dev94242.app96775.PlaylistLoader.MAX_AGE_MILLISECS", (activity.showingTrackInfo) ? 0 : MS_PER_DAY);
	                	activity.playlistLoaderStarted = true;
	                	activity.startService(svcIntent);
	                	activity.removeDialog(1);
	                	activity.playlistExpanderStarted = false;
                        return;
            		}
            	    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.updateServicePlaylist(activity.playlist);
	                activity.refreshList(activity.getListView());
	                activity.updateIndicators();
	                activity.savePlaylist();
	                
		        	// Repin it with new playlist
		            if (updateAudioService) {
		            	activity.audioService.setPlaylist(activity.playlist);
		            	activity.audioService.updatePlaylist();
		            }
            	}
            	activity.removeDialog(1);
            	activity.playlistExpanderStarted = false;
        	}
        	else if ("com.mivorio.dev94242.app96775.PlaylistExpander.ERROR".equals(action)) {
        		activity.removeDialog(1);
        		activity.playlistExpanderStarted = false;
        	}
		}
	}

	/**
	 * PlaylistSaver's success and error broadcasts both mark the save as finished; neither outcome
	 * triggers anything further.
	 */
	public class SavedPlaylistReceiver extends BroadcastReceiver {
		final Audio11345 activity;
		public SavedPlaylistReceiver(Audio11345 activity) {
			this.activity = activity;
		}
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
        	final String action = intent.getAction();
        	if ("com.mivorio.dev94242.app96775.PlaylistSaver.broadcast.PLAYLIST_SAVED".equals(action)) {
        		activity.playlistSaverStarted = false;
        	}
        	else if ("com.mivorio.dev94242.app96775.PlaylistSaver.broadcast.ERROR".equals(action)) {
        		activity.playlistSaverStarted = false;
        	}
	    }
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio11345 activity = null;
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    }
	}
}
