/*
 * Receives a play URL together with a backup URL.
 */
package com.mivorio.dev94242.app96775;

interface DualUrlListener
{
    void onUrls(String playUrl, String backupUrl);
}
