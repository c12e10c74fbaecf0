/*
 * Receives a server's status once it has been read, as a StreamInfo.
 */
package com.mivorio.dev94242.app96775;

interface StatusCallback
{
    void onStreamInfo(StreamInfo info);
}
