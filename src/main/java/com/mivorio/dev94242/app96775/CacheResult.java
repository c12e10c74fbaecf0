/*
 * Status of a cache entry; an empty CacheItem has NONE.
 */
package com.mivorio.dev94242.app96775;

enum CacheResult
{
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR
}
