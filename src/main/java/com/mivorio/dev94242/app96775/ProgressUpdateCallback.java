/*
 * Each run flips the time view between VISIBLE and INVISIBLE, so the blink rate is set by how
 * often the caller posts it.
 */
package com.mivorio.dev94242.app96775;

import android.view.View;

/**
 * Run by Audio11345's progress updater while playback is paused: each run toggles the current
 * time between shown and hidden, so it blinks.
 */
final class ProgressUpdateCallback
    implements Runnable
{
    
    
    final Audio11345 activity;
    
    
    ProgressUpdateCallback(Audio11345 parent)
    {
        activity = parent;
    }
    
    
    @Override
    public final void run()
    {
        final View view = activity.currentTimeView;
        // With no time view on the screen there is nothing to blink.
        if (null == view)
            return;
        
        // INVISIBLE rather than GONE keeps the view's space, so the layout does not jump on each
        // blink.
        view.setVisibility(View.VISIBLE == view.getVisibility() ? View.INVISIBLE : View.VISIBLE);
    }
    
    
}
