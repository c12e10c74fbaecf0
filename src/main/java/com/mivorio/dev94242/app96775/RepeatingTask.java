/*
 * start posts a RepeatingTaskRunner after intervalMs (500 ms by default), and the runner reposts
 * itself while running is true; stop removes pending posts and clears the flag.
 */
package com.mivorio.dev94242.app96775;

import android.os.Handler;

/**
 * Runs a task repeatedly on a Handler at a fixed interval.
 *
 */
public final class RepeatingTask
{
    
    
    Runnable runner;
    Handler handler;
    Runnable task;
    int intervalMs = 500;
    
    
    boolean running;
    
    
    public RepeatingTask(Runnable runnable)
    {
        if (null != runnable)
        {
            task = runnable;
            runner = new RepeatingTaskRunner(this);
        }
        
        // Binds to the constructing thread's Looper, which must exist; the task runs on that
        // thread.
        handler = new Handler();
    }
    
    
    public final void start() 
    {
        if (!running) 
        {
            handler.postDelayed(runner, intervalMs);
            running = true;
        }
    }
    
    
    public final void stop()
    {
        handler.removeCallbacks(runner);
        running = false;
    }
    
    
}
