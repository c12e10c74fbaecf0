/*
 * Choice between streaming a track and playing it from the cache after download.
 */
package com.mivorio.dev94242.app96775;

/**
 * How a track is played; the names are the values of the settings' default play mode list.
 */
enum PlayMode
{
    STREAM,            // play straight from the source
    DOWNLOAD_AND_PLAY  // fetch into the cache first, then play the cached file
}
