/*
 * Binds the Audio11345 activity to the cache service in the same way as
 * AudioServiceCacheConnection. It stores the AudioCacheService taken from the LocalBinder and sets
 * cacheConnected, then clears both on disconnect.
 */
package com.mivorio.dev94242.app96775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio11345 to the bound AudioCacheService.
 */
final class CacheServiceConnection
    implements ServiceConnection
{
    
    
    final Audio11345 activity;
    
    
    CacheServiceConnection(Audio11345 parent)
    {
        activity = parent;
    }
    
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // A binder that is not a LocalBinder throws ClassCastException here.
        activity.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getService();
        activity.cacheConnected = true;
    }
    
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheConnected = false;
        activity.audioCacheService = null;
    }
}
