/*
 * Self-reposting runnable: each run copies the service position into the seek bar and time text,
 * then posts itself on the seek bar one second later.
 */
package com.mivorio.dev94242.app96775;

/**
 * Audio11345's position tick: while the service plays, moves the seek bar and the current time
 * once a second. It stops by itself when playback stops or the screen drops its seek bar.
 */
final class SeekTickRunnable
    implements Runnable
{
    
    
    final Audio11345 activity;
    
    
    SeekTickRunnable(Audio11345 parent)
    {
        activity = parent;
    }
    
    
    @Override
    public final void run()
    {
        final AudioService service = activity.audioService;
        // Returning without a repost ends the chain; it runs again only when something posts it
        // anew.
        if (null == service || !service.isPlaying() || null == activity.seekBar)
            return;
        
        // Position and seek bar progress share one unit; SeekChangeListener seeks with the same
        // value.
        final int position = service.getPosition();
        activity.seekBar.setProgress(position);
        if (null != activity.currentTimeView)
            activity.currentTimeView.setText(TimeFormatter.format(position));
        
        // Removed first so repeated refreshes of the screen keep a single one-second chain.
        activity.seekBar.removeCallbacks(this);
        activity.seekBar.postDelayed(this, 1000);
    }
    
    
}
