/*
 * Relays each cache result to AudioCacheService: the result is broadcast first, then passed to the
 * service's listener when one is set. The second constructor wraps the service in a new
 * AudioCacheLoaderReceiver.
 */
package com.mivorio.dev94242.app96775;

final class CacheResultForwarder
    implements CacheListener
{
    

    final AudioCacheService.AudioCacheLoaderReceiver receiver;
    
    
    CacheResultForwarder(AudioCacheService.AudioCacheLoaderReceiver parent)
    {
        receiver = parent;
        
    }
    
    
    CacheResultForwarder(AudioCacheService service)
    {
        this(new AudioCacheService.AudioCacheLoaderReceiver(service));
    }
    
    
    @Override
    public final void onResult(String key, CacheResult result)
    {
        receiver.service.broadcastStatusChange(key, result);
        
        if (null != receiver.service.listener)
            receiver.service.listener.onResult(key, result);
        
    }
}
