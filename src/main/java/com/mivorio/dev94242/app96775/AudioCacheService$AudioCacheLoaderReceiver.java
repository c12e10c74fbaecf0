package com.mivorio.dev94242.app96775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results; any broadcast whose file name is not the load in flight is
 * ignored as stale.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{

	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService audioCacheService)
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
				// The loaded file becomes the current cache file, which a later switch saves back
				// to.
				service.pendingFileName = fileName;
				// The service's map is replaced by the loaded one, so its listener is attached
				// anew below.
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
			// On cancel or error the previous map and pendingFileName stay in place.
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
