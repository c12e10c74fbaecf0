/*
 * Callback that receives a cache key together with its new CacheResult.
 */
package com.mivorio.dev94242.app96775;

interface CacheListener
{
    void onResult(String key, CacheResult result);
}
