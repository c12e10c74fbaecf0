/*
 * Operations on per-URI cache entries: status, download progress, cached flag and file path, plus
 * one listener for results.
 */
package com.mivorio.dev94242.app96775;

/**
 * A cache of downloaded files keyed by URI.
 */
interface CacheManager
{
    String getCacheDirectory();
    
    CacheItem getItem(String uri);
    
    boolean contains(String uri);
    
    boolean isCached(String uri);
    
    void setItemFlag(String uri, boolean cached);
    
    void setItemProgress(String uri, int progress);
    
    CacheResult getStatus(String uri);
    
    void setStatus(String uri, CacheResult status);
    
    /**
     * Sets the progress and the status together, in place of separate setItemProgress and
     * setStatus calls.
     */
    void setStatusWithProgress(String uri, int progress, CacheResult status);
    
    void setFilePath(String uri, String path);
    
    String getFilePath(String uri);
    
    String getItemName(String uri);
    
    String createFilePath(String uri);
    
    void setListener(CacheListener listener);
}
