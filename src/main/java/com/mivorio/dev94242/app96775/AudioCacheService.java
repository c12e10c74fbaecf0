/*
 * Keeps an audio download cache behind Android service intents and broadcasts, and forwards most
 * CacheManager calls to the held cache map with null-safe defaults. Commands from onStartCommand
 * or from bound callers start separate FileDownloader, AudioCacheSaver and AudioCacheLoader
 * services. Their result broadcasts come back to the three nested receivers registered in
 * onCreate, which update item status, clear the saving or loading markers and rebroadcast
 * AudioCache-level events. Switching cache files is a two-step chain: setCurrentItem saves the
 * current file, and the saver receiver then loads the requested one. The cache field is replaced
 * when a load completes and is set to null in onDestroy.
 */
package com.mivorio.dev94242.app96775;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService
extends Service
implements CacheManager
{
	private final Handler handler = new Handler();
	/**
	 * Name of the cache file most recently loaded, set by the loader receiver on LOADED. It stays
	 * empty until a load succeeds, and setCurrentItem reads empty as "nothing loaded yet".
	 */
	String pendingFileName = "";
	/**
	 * Cache file name waiting to be loaded once the current save finishes; empty when no switch is
	 * queued.
	 */
	String pendingUri = "";
	/**
	 * Set only through setListener; the cache map itself gets a CacheResultForwarder instead.
	 */
	CacheListener listener;
	/**
	 * Must be an AudioCacheMap at runtime, because saveCache casts it to put it in an extra. It is
	 * null after onDestroy, which every delegating method below guards against.
	 */
	CacheManager cache = new AudioCacheMap();
	/**
	 * The in-flight file names below are empty when idle. They let saveCache and loadCache drop a
	 * repeat request for the same file, and let the receivers ignore results for any other file.
	 */
	boolean saving;
	boolean loading;
	String savingFileName;
	String loadingFileName;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;

	public AudioCacheService()
	{
	}

	@Override
	public void onCreate()
	{
		// Replaces a missing cache or the EMPTY instance, so the listener below is never attached
		// to EMPTY.
		if (cache == null || cache == AudioCacheMap.EMPTY)
		{
			cache = new AudioCacheMap();
		}
		cache.setListener(new CacheResultForwarder(this));
		// Each receiver is registered only while its field is null, and onDestroy nulls the field
		// after unregistering, so each is registered at most once per create/destroy cycle.
		if (downloaderReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev94242.app96775.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev94242.app96775.FileDownloader.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev94242.app96775.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev94242.app96775.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			registerAppReceiver(downloaderReceiver, intentFilter);
		}
		if (saverReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev94242.app96775.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction("com.mivorio.dev94242.app96775.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev94242.app96775.AudioCacheSaver.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			registerAppReceiver(saverReceiver, intentFilter);
			// Resetting the markers here pairs with onDestroy, so a saver result can only match a
			// save started in this lifetime.
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev94242.app96775.AudioCacheLoader.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev94242.app96775.AudioCacheLoader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev94242.app96775.AudioCacheLoader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			registerAppReceiver(loaderReceiver, intentFilter);
			loading = false;
			loadingFileName = "";
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter)
	{
		// From TIRAMISU the flagged overload is used, and RECEIVER_NOT_EXPORTED keeps broadcasts
		// from other apps out of these receivers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else
		{
			registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();
		// START only brings the service up and does no work; the SET_ITEM branch below is empty as
		// well.
		if (!action.equals("com.mivorio.dev94242.app96775.AudioCache.action.START"))
		{
			if (action.equals("com.mivorio.dev94242.app96775.AudioCache.action.SAVE_CACHE"))
			{
				String saveFileName = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.FILENAME");
				// A missing or empty FILENAME falls back to the default cache file name;
				// LOAD_CACHE does the same.
				if (saveFileName == null || saveFileName.length() == 0)
				{
					saveFileName = "com.mivorio.dev94242.app96775_cache.dat";
				}
				saveCache(saveFileName);
			} else
			if (action.equals("com.mivorio.dev94242.app96775.AudioCache.action.LOAD_CACHE"))
			{
				String loadFileName = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.FILENAME");
				if (loadFileName == null || loadFileName.length() == 0)
				{
					loadFileName = "com.mivorio.dev94242.app96775_cache.dat";
				}
				loadCache(loadFileName);
			} else
			if (action.equals("com.mivorio.dev94242.app96775.AudioCache.action.SET_ITEM"))
			{
			} else
			if (action.equals("com.mivorio.dev94242.app96775.AudioCache.action.DOWNLOAD"))
			{
				// OVERWRITE and AUTOPLAY default to false, and a null FROM_URI makes download
				// return false.
				String uri = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.FROM_URI");
				boolean overwrite = intent.getBooleanExtra("com.mivorio.dev94242.app96775.extra.OVERWRITE", false);
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev94242.app96775.extra.AUTOPLAY", false);
				download(uri, overwrite, autoplay);
			} else
			if (action.equals("com.mivorio.dev94242.app96775.AudioCache.action.DELETE"))
			{
				String uri = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.FROM_URI");
				// The boolean result is ignored; failure is only visible through the absence of a
				// DELETED broadcast.
				deleteCached(uri);
			}
		}
		// After the process is killed the system does not recreate the service just to deliver a
		// null intent.
		return START_NOT_STICKY;
	}

	/**
	 * Sends the whole cache map and the target name to AudioCacheSaver, and the outcome arrives at
	 * AudioCacheSaverReceiver. The call is skipped for a null or empty name, a null cache, or a
	 * name already being saved, so a second request for the same file while its save runs is
	 * dropped.
	 */
	private void saveCache(String fileName)
	{
		if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFileName))
		{
			Intent intent = new Intent(this, AudioCacheSaver.class);
			intent.putExtra("com.mivorio.dev94242.app96775.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			intent.putExtra("com.mivorio.dev94242.app96775.extra.FILENAME", fileName);
			saving = true;
			savingFileName = fileName;
			startService(intent);
		}
	}

	/**
	 * Starts AudioCacheLoader for the file, and AudioCacheLoaderReceiver later swaps the returned
	 * map into cache. It still requires a non-null cache and drops a repeat for the name being
	 * loaded. Clearing a matching pendingUri stops the saver receiver from loading the same file a
	 * second time.
	 */
	final void loadCache(String fileName)
	{
		if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(loadingFileName))
		{
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.mivorio.dev94242.app96775.extra.FILENAME", fileName);
			loading = true;
			loadingFileName = fileName;
			startService(intent);
			if (fileName.equals(pendingUri))
			{
				pendingUri = "";
			}
		}
	}

	/**
	 * Example: with pendingFileName "a.dat", setCurrentItem("b.dat") stores pendingUri "b.dat" and
	 * calls saveCache("a.dat"). When SAVED, CANCELLED or ERROR for "a.dat" arrives, the saver
	 * receiver calls loadCache("b.dat"). With nothing loaded yet the file is loaded directly, and
	 * with the same name any queued switch is dropped. Null or empty names are ignored.
	 */
	public final void setCurrentItem(String fileName)
	{
		if (fileName != null && fileName.length() > 0)
		{
			if (pendingFileName == null || pendingFileName.length() == 0)
			{
				loadCache(fileName);
			} else
			if (!fileName.equals(pendingFileName))
			{
				// the current cache is saved first; the saver receiver then loads the pending one
				pendingUri = fileName;
				// If "a.dat" is already being saved, saveCache drops this call, and the queued
				// load then waits on the result of that earlier save.
				saveCache(pendingFileName);
			} else
			{
				pendingUri = "";
			}
		}
	}

	/**
	 * Returns true when a broadcast or a download was started. It returns false for a null cache,
	 * a null or empty uri, or a network that is not ready. Without overwrite, a cached item whose
	 * file still exists is answered at once with READY and ALREADY_IN_CACHE; a cached item whose
	 * file is gone falls through to a fresh download.
	 */
	public final boolean download(String uri, boolean overwrite, boolean autoplay)
	{
		if (cache == null || uri == null || uri.length() <= 0) return false;
		if (!overwrite && cache.isCached(uri))
		{
			String path = cache.getFilePath(uri);
			if (new File(path).exists())
			{
				cache.setStatus(uri, CacheResult.READY);
				Intent cachedIntent = new Intent();
				cachedIntent.setAction("com.mivorio.dev94242.app96775.AudioCache.broadcast.ALREADY_IN_CACHE");
				cachedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				cachedIntent.putExtra("com.mivorio.dev94242.app96775.extra.FROM_URI", uri);
				cachedIntent.putExtra("com.mivorio.dev94242.app96775.extra.TO_PATH", path);
				cachedIntent.putExtra("com.mivorio.dev94242.app96775.extra.AUTOPLAY", autoplay);
				sendBroadcast(cachedIntent);

				return true;
			}
		}
		if (NetworkUtils.isReady())
		{
			// Marks the item QUEUED, makes sure the cache directory exists and records a newly
			// created path in the map. The path handed to FileDownloader is read back from the
			// map, so getFilePath matches it while the download runs.
			cache.setStatus(uri, CacheResult.QUEUED);
			File directory = new File(cache.getCacheDirectory());
			directory.mkdirs();
			String newPath = cache.createFilePath(uri);
			cache.setFilePath(uri, newPath);
			Intent intent = new Intent(this, FileDownloader.class);
			intent.putExtra("com.mivorio.dev94242.app96775.extra.FROM_URI", uri);
			intent.putExtra("com.mivorio.dev94242.app96775.extra.TO_PATH", cache.getFilePath(uri));
			intent.putExtra("com.mivorio.dev94242.app96775.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra("com.mivorio.dev94242.app96775.extra.AUTOPLAY", autoplay);
			ArrayList<String> unacceptableTypes = new ArrayList<>();
			unacceptableTypes.add("text/html");
			intent.putStringArrayListExtra("com.mivorio.dev94242.app96775.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
			startService(intent);
			return true;
		}
		return false;
	}

	/**
	 * Sends a cancel request only for a uri whose status is DOWNLOADING; a QUEUED item is left
	 * alone. The CANCELLED result then reaches FileDownloaderReceiver, which sets the status.
	 */
	public final void cancelDownload(String uri)
	{
		if (cache != null && uri != null && uri.length() > 0)
		{
			CacheResult status = cache.getStatus(uri);
			if (status == CacheResult.DOWNLOADING)
			{
				Intent intent = new Intent("com.mivorio.dev94242.app96775.FileDownloader.action.CANCEL");
				intent.putExtra("com.mivorio.dev94242.app96775.extra.FROM_URI", uri);
				startService(intent);
			}
		}
	}

	/**
	 * Returns false for invalid input, a null cache, no network or an uncached uri. A cached item
	 * with an empty path returns true with no change, and one whose file is already gone is
	 * unflagged and set READY. Otherwise a DeleteTask removes the file and DeleteCallback gets the
	 * uri and path; true then only means the task was started.
	 */
	public final boolean deleteCached(String uri)
	{
		if (cache == null || uri == null || uri.length() <= 0 || !NetworkUtils.isReady() || !cache.isCached(uri))
		{
			return false;
		}
		String path = cache.getFilePath(uri);
		if (path == null || path.length() <= 0) return true;
		if (!new File(path).exists())
		{
			cache.setItemFlag(uri, false);
			cache.setStatus(uri, CacheResult.READY);
			return true;
		}
		new DeleteTask(new DeleteCallback(this, uri, path)).execute(path);

		return true;
	}

	/**
	 * Each delegating method forwards to cache, or returns an empty string, CacheItem.empty(),
	 * false or NONE when cache is null, as it is after onDestroy.
	 */
	@Override
	public final String getCacheDirectory()
	{
		if (cache != null)
		{
			return cache.getCacheDirectory();
		} else
		{
			return "";
		}
	}

	@Override
	public final CacheItem getItem(String uri)
	{
		if (cache != null)
		{
			return cache.getItem(uri);
		} else
		{
			return CacheItem.empty();
		}
	}

	@Override
	public final boolean contains(String uri)
	{
		if (cache != null)
		{
			return cache.contains(uri);
		} else
		{
			return false;
		}
	}

	@Override
	public final boolean isCached(String uri)
	{
		return cache != null && cache.isCached(uri);
	}

	@Override
	public final void setItemFlag(String uri, boolean cached)
	{
		if (cache != null)
		{
			cache.setItemFlag(uri, cached);
		}
	}

	@Override
	public final void setItemProgress(String uri, int progress)
	{
		if (cache != null)
		{
			cache.setItemProgress(uri, progress);
		}
	}

	@Override
	public final CacheResult getStatus(String uri)
	{
		if (cache != null)
		{
			return cache.getStatus(uri);
		} else
		{
			return CacheResult.NONE;
		}
	}

	@Override
	public final void setStatus(String uri, CacheResult status)
	{
		if (cache != null)
		{
			cache.setStatus(uri, status);
		}
	}

	@Override
	public final void setStatusWithProgress(String uri, int progress, CacheResult status)
	{
		if (cache != null)
		{
			cache.setStatusWithProgress(uri, progress, status);
		}
	}

	@Override
	public final void setFilePath(String uri, String path)
	{
		if (cache != null)
		{
			cache.setFilePath(uri, path);
		}
	}

	@Override
	public final String getFilePath(String uri)
	{
		if (cache != null)
		{
			return cache.getFilePath(uri);
		} else
		{
			return "";
		}
	}

	@Override
	public final String getItemName(String uri)
	{
		if (cache != null)
		{
			return cache.getItemName(uri);
		} else
		{
			return "";
		}
	}

	@Override
	public final String createFilePath(String uri)
	{
		if (cache != null)
		{
			return cache.createFilePath(uri);
		} else
		{
			return "";
		}
	}

	/**
	 * Stores the listener on the service only. The cache keeps the forwarder set in onCreate or on
	 * load.
	 */
	@Override
	public final void setListener(CacheListener cacheListener)
	{
		listener = cacheListener;
	}

	/**
	 * Unregisters the receivers and clears the in-flight markers, then saves the last loaded cache
	 * file. savingFileName is cleared first, so the equality check in saveCache cannot drop this
	 * final save, and the save must run before cache is nulled. An empty pendingFileName makes the
	 * save a no-op, and its result is no longer received here.
	 */
	@Override
	public void onDestroy()
	{
		if (downloaderReceiver != null)
		{
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null)
		{
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null)
		{
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		saveCache(pendingFileName);
		if (cache != null)
		{
			cache.setListener(null);
		}
		cache = null;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new LocalBinder(this);
	}

	/**
	 * Returning true makes the system call onRebind when a client binds again after all clients
	 * have unbound.
	 */
	@Override
	public boolean onUnbind(Intent intent)
	{
		return true;
	}

	/**
	 * Each AudioCache broadcast below is an implicit intent with CATEGORY_DEFAULT and no package
	 * set.
	 */
	final void broadcastDownloading(String uri, String path)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev94242.app96775.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev94242.app96775.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev94242.app96775.extra.TO_PATH", path);
		sendBroadcast(intent);
	}

	final void broadcastDownloaded(String uri, String path, boolean autoplay)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev94242.app96775.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev94242.app96775.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev94242.app96775.extra.TO_PATH", path);
		intent.putExtra("com.mivorio.dev94242.app96775.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	/**
	 * The status travels as the enum constant's name, so a receiver can turn it back with
	 * CacheResult.valueOf.
	 */
	final void broadcastStatusChange(String file, CacheResult status)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev94242.app96775.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev94242.app96775.extra.STATUS", status.name());
		intent.putExtra("com.mivorio.dev94242.app96775.extra.FILE", file);
		sendBroadcast(intent);
	}

	final void broadcastSaved(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev94242.app96775.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev94242.app96775.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev94242.app96775.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev94242.app96775.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	final void broadcastCancelled(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev94242.app96775.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev94242.app96775.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	final void broadcastDeleted(String uri, String path)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev94242.app96775.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev94242.app96775.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev94242.app96775.extra.TO_PATH", path);
		sendBroadcast(intent);
	}

	/**
	 * Sends ERROR with an empty FILE extra, for failures not tied to a named file.
	 */
	final void broadcastError()
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev94242.app96775.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev94242.app96775.extra.FILE", "");
		sendBroadcast(intent);
	}

	final void broadcastErrorFile(String file)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev94242.app96775.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev94242.app96775.extra.FILE", file);
		sendBroadcast(intent);
	}

	final void broadcastErrorMessage(String file, String message)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev94242.app96775.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev94242.app96775.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.mivorio.dev94242.app96775.extra.FILE", file);
		sendBroadcast(intent);
	}

	/**
	 * Maps FileDownloader results onto item status and AudioCache broadcasts. Every branch ignores
	 * a uri the map does not contain, so results for unknown items change nothing. CANCELLED only
	 * updates the status and sends no broadcast.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver
	{

		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService audioCacheService)
		{
			super();
			service = audioCacheService;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev94242.app96775.FileDownloader.broadcast.DOWNLOADING".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && service.cache.contains(uri))
				{
					String path = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.TO_PATH");
					service.cache.setStatus(uri, CacheResult.DOWNLOADING);
					service.broadcastDownloading(uri, path);
				}
			}
			if ("com.mivorio.dev94242.app96775.FileDownloader.broadcast.DOWNLOADED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && service.cache.contains(uri))
				{
					String path = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.TO_PATH");
					// The flag is set before the status becomes DOWNLOADED, so isCached is already
					// true when the status changes.
					service.cache.setItemFlag(uri, true);
					service.cache.setStatus(uri, CacheResult.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev94242.app96775.extra.AUTOPLAY", false);
					service.broadcastDownloaded(uri, path, autoplay);
				}
			} else
			if ("com.mivorio.dev94242.app96775.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && service.cache.contains(uri))
				{
					service.cache.setStatus(uri, CacheResult.CANCELLED);
				}
			} else
			if ("com.mivorio.dev94242.app96775.FileDownloader.broadcast.ERROR".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && service.cache.contains(uri))
				{
					service.cache.setStatus(uri, CacheResult.ERROR);
					String errorMessage = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.ERROR_MESSAGE");
					// A non-empty message is passed to broadcastErrorFile; otherwise
					// broadcastError sends an empty FILE.
					if (errorMessage != null && errorMessage.length() > 0)
					{
						service.broadcastErrorFile(errorMessage);
					} else
					{
						service.broadcastError();
					}
				}
			}
		}
	}

	/**
	 * Handles AudioCacheSaver results only for the file in savingFileName, so stale results are
	 * ignored. SAVED, CANCELLED and ERROR each clear the saving markers and then start any queued
	 * load, so a failed save does not block a switch requested by setCurrentItem.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver
	{

		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService audioCacheService)
		{
			super();
			service = audioCacheService;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev94242.app96775.AudioCacheSaver.broadcast.SAVED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.FILENAME");
				if (fileName != null && fileName.equals(service.savingFileName))
				{
					service.broadcastSaved(fileName);
					service.saving = false;
					service.savingFileName = "";
					if (service.pendingUri != null && service.pendingUri.length() > 0)
					{
						service.loadCache(service.pendingUri);
						// loadCache already clears pendingUri for the name it starts. Clearing it
						// again here also covers the case where loadCache dropped the call because
						// that file was already loading.
						service.pendingUri = "";
					}
				}
			} else
			if ("com.mivorio.dev94242.app96775.AudioCacheSaver.broadcast.CANCELLED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.FILENAME");
				if (fileName != null && fileName.equals(service.savingFileName))
				{
					service.broadcastCancelled(fileName);
					service.saving = false;
					service.savingFileName = "";
					if (service.pendingUri != null && service.pendingUri.length() > 0)
					{
						service.loadCache(service.pendingUri);
						service.pendingUri = "";
					}
				}
			} else
			if ("com.mivorio.dev94242.app96775.AudioCacheSaver.broadcast.ERROR".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.FILENAME");
				if (fileName != null && fileName.equals(service.savingFileName))
				{
					service.broadcastError();
					service.saving = false;
					service.savingFileName = "";
					if (service.pendingUri != null && service.pendingUri.length() > 0)
					{
						service.loadCache(service.pendingUri);
						service.pendingUri = "";
					}
				}
			}
		}
	}

	/**
	 * Accepts results only for the file in loadingFileName. On LOADED the returned map replaces
	 * cache and its name becomes pendingFileName. CANCELLED and ERROR only clear the loading
	 * markers, so the previous cache and file name stay in place.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver
	{

		final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService audioCacheService)
		{
			super();
			service = audioCacheService;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev94242.app96775.AudioCacheLoader.broadcast.LOADED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.FILENAME");
				if (fileName != null && fileName.equals(service.loadingFileName))
				{
					service.pendingFileName = fileName;
					// The previous map is replaced here, so the forwarder must be attached to the
					// new map, as the lines after this one do before LOADED goes out.
					service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev94242.app96775.extra.AUDIO_CACHE");
					if (fileName.equals(service.pendingUri))
					{
						service.pendingUri = "";
					}
					service.cache.setListener(new CacheResultForwarder(this));
					service.broadcastLoaded(fileName);
					service.loading = false;
					service.loadingFileName = "";
				}
			} else
			if ("com.mivorio.dev94242.app96775.AudioCacheLoader.broadcast.CANCELLED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.FILENAME");
				if (fileName != null && fileName.equals(service.loadingFileName))
				{
					service.broadcastCancelled(fileName);
					service.loading = false;
					service.loadingFileName = "";
				}
			} else
			if ("com.mivorio.dev94242.app96775.AudioCacheLoader.broadcast.ERROR".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.FILENAME");
				if (fileName != null && fileName.equals(service.loadingFileName))
				{
					service.broadcastError();
					service.loading = false;
					service.loadingFileName = "";
				}
			}
		}
	}
}
