/*
 * Compares the external storage state with MEDIA_MOUNTED, so read-only, removed or unmounted
 * storage all give false.
 */
package com.mivorio.dev94242.app96775;

import android.os.Environment;

/**
 * Readiness check shared by cache downloads and deletes: the cache lives on external storage.
 */
final class NetworkUtils
{
    
    
    private NetworkUtils()
    {
    }
    
    
    /**
     * True when external storage is mounted read-write.
     */
    static boolean isReady()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
