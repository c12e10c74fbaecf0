/*
 * Connects an AudioService to the cache service. On connect it takes the AudioCacheService from
 * the LocalBinder and marks it bound; on disconnect it clears both, so AudioService code sees a
 * cache service only while bound.
 */
package com.mivorio.dev94242.app96775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceCacheConnection
    implements ServiceConnection
{
    
    
    /**
     * The AudioService whose cacheService and cacheServiceBound fields this connection writes.
     */
    final AudioService service;
    
    
    AudioServiceCacheConnection(AudioService parent)
    {
        service = parent;
    }
    
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be the cache service's LocalBinder; any other binder throws
        // ClassCastException here.
        LocalBinder localBinder = (LocalBinder) binder;
        service.cacheService = (AudioCacheService) localBinder.getService();
        service.cacheServiceBound = true;
    }
    
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Both are cleared on disconnect, so checks of cacheServiceBound do not reach a stale
        // cacheService.
        service.cacheServiceBound = false;
        service.cacheService = null;
    }
    
    
}
