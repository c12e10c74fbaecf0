package com.mivorio.dev94242.app96775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mirrors FileDownloader progress into cache entries and rebroadcasts it under the AudioCache
 * actions.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{

	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService audioCacheService)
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
			// URIs absent from the current map are ignored, for example after another cache file
			// was loaded while the download ran.
			if (uri != null && uri.length() > 0 && service.cache.contains(uri))
			{
				String path = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.TO_PATH");
				service.cache.setStatus(uri, CacheResult.DOWNLOADING);
				service.broadcastDownloading(uri, path);
			}
		}
		// Not chained to the branch above, but the actions differ, so at most one branch runs per
		// broadcast.
		if ("com.mivorio.dev94242.app96775.FileDownloader.broadcast.DOWNLOADED".equals(action))
		{
			String uri = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && service.cache.contains(uri))
			{
				String path = intent.getStringExtra("com.mivorio.dev94242.app96775.extra.TO_PATH");
				// Setting the flag makes isCached true, so a later download without overwrite
				// reuses the file.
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
				// Cancel and error change only the status; the cached flag and stored path keep
				// their values.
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
