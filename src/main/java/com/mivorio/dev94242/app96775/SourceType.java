/*
 * Tells the code how to reach a track's media; isLiveStream singles out the one kind that is never
 * a file.
 */
package com.mivorio.dev94242.app96775;

/**
 * Where a track's media comes from. The names are the values of the Audio11345_track_types array.
 */
enum SourceType
{
    ASSET,        // a file bundled in the APK's assets, under the playlist's folder
    URI,          // a file fetched from its URL
    LIVE_STREAM;  // a Shoutcast live stream
    
    
    final boolean isLiveStream()
    {
        return this == LIVE_STREAM;
    }
}
