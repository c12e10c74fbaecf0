package com.mivorio.dev94242.app96775;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheSaver results for the save in flight; other file names are ignored.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{

	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService audioCacheService)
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
				// The waiting switch runs after success, cancel or error alike, so a failed save
				// never strands it.
				if (service.pendingUri != null && service.pendingUri.length() > 0)
				{
					service.loadCache(service.pendingUri);
					// loadCache already clears pendingUri when it starts; this also clears it when
					// loadCache skipped the file because it is already loading.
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
