/*
 * Carries the URI and file path of one delete, so DeleteTask's result is applied to the right
 * cache entry on the main thread.
 */
package com.mivorio.dev94242.app96775;

/**
 * Applies the outcome of a DeleteTask to the cache service: a deleted file resets the entry (as
 * AudioCacheService.deleteCached does for a file already gone) and is broadcast as DELETED; a
 * failure is broadcast as ERROR.
 */
final class DeleteCallback
{
    
    
    private final AudioCacheService service;
    private final String uri;
    private final String path;
    
    
    DeleteCallback(AudioCacheService cacheService, String itemUri, String filePath)
    {
        service = cacheService;
        uri = itemUri;
        path = filePath;
    }
    
    
    final void onDeleteFinished(boolean deleted)
    {
        if (deleted)
        {
            // The entry is reset before the deletion is broadcast.
            service.setItemFlag(uri, false);
            service.setStatus(uri, CacheResult.READY);
            service.broadcastDeleted(uri, path);
        } else
        {
            // On failure the entry keeps its cached flag and status.
            service.broadcastErrorMessage(path, "Could not delete " + path);
        }
    }
}
