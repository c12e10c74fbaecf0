package com.mivorio.dev94242.app96775;

import android.content.Context;
import android.media.AudioManager;

/**
 * Convenience class to deal with audio focus. This class deals
 * with everything related to audio focus: it can request and
 * abandon focus, and will intercept focus change events and
 * call the right methods on the AudioFocusListener instance.
 *
 */
public final class AudioFocusHelper 
    implements AudioManager.OnAudioFocusChangeListener
{
    
    
    AudioManager audioManager;
    AudioFocusListener listener;
    
    
    public AudioFocusHelper(Context context, AudioFocusListener focusable)
    {
        // The system AudioManager is looked up once here and reused for every request and abandon.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        listener = focusable;
    }
    
    
    /**
     * Asks for focus on the music stream. Returns true only when it is granted at once;
     * requestType is passed straight through as the duration hint.
     */
    public final boolean requestFocus(int requestType)
    {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == 
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, requestType);
    }
    
    
    public final boolean abandonFocus()
    {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }
    
    
    @Override
    public final void onAudioFocusChange(int focusChange)
    {
        // Without a listener, focus changes are still received but ignored.
        if (null == listener)
            return;
        switch (focusChange) 
        {
        case AudioManager.AUDIOFOCUS_GAIN:
            listener.onFocusGained();
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            listener.onFocusLost(false);
            break;
        // Only the can-duck loss reports canDuck as true. A transient loss without ducking is
        // reported the same way as a permanent loss, and other codes fall through unhandled.
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            listener.onFocusLost(true);
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            listener.onFocusLost(false);
            break;
        }
    }
    
    
}
