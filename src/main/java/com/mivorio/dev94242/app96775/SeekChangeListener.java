/*
 * Forwards user drags of the seek bar to the bound AudioService and updates the time text at once;
 * touch start and stop need no handling.
 */
package com.mivorio.dev94242.app96775;

import android.widget.SeekBar;

/**
 * Seeks the player when the user drags Audio11345's seek bar; changes made by the code are ignored.
 */
final class SeekChangeListener
    implements SeekBar.OnSeekBarChangeListener
{
    
    
    final Audio11345 activity;
    
    
    SeekChangeListener(Audio11345 parent)
    {
        activity = parent;
    }
    
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // fromUser is false for the setProgress calls of SeekTickRunnable, so the tick never
        // seeks; before the service is bound there is nothing to seek.
        if (!fromUser || null == activity.audioService)
            return;
        
        activity.audioService.seekTo(progress);
        // Shows the new time right away instead of waiting up to a second for the next tick.
        if (null != activity.currentTimeView)
            activity.currentTimeView.setText(TimeFormatter.format(progress));
    }
    
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }
    
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
    
    
}
