/*
 * Casts the binder to LocalBinder to reach the AudioService, stores it on the activity and sets
 * serviceBound. Disconnection clears both but does not refresh the UI.
 */
package com.mivorio.dev94242.app96775;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio11345's connection to AudioService: hands the bound service to the screen and refreshes its
 * playback controls.
 */
final class AudioServiceConnection
    implements ServiceConnection
{
    
    
    final Audio11345 activity;
    
    
    AudioServiceConnection(Audio11345 parent)
    {
        activity = parent;
    }
    
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService) ((LocalBinder) binder).getService();
        activity.serviceBound = true;
        // Runs after both fields are set, so the refresh already sees the bound service.
        activity.refreshPlaybackUi();
    }
    
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.audioService = null;
        activity.serviceBound = false;
    }
    
    
}
