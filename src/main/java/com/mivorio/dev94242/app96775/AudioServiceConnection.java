package com.mivorio.dev94242.app96775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
    implements ServiceConnection
{
    
    
    final AudioService service;
    
    
    AudioServiceConnection(AudioService parent)
    {
        service = parent;
    }
    
    
    @Override
    public final void onServiceConnected(ComponentName arg0, IBinder arg1)
    {
        // The binder must be the cache service's LocalBinder; any other binder throws
        // ClassCastException here.
        LocalBinder binder = (LocalBinder) arg1;
        service.cacheService = (AudioCacheService) binder.getService();
        service.cacheServiceBound = true;
    }
    
    
    @Override
    public final void onServiceDisconnected(ComponentName arg0)
    {
        // Both are cleared on disconnect, so checks of cacheServiceBound do not reach a stale
        // cacheService.
        service.cacheServiceBound = false;
        service.cacheService = null;
    }
    
    
}
