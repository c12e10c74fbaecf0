package com.mivorio.dev94242.app96775;

final class RepeatingTaskRunner
    implements Runnable
{
    
    
    final RepeatingTask parent;
    
    
    RepeatingTaskRunner(RepeatingTask owner)
    {
        parent = owner;
    }
    
    
    @Override
    public final void run() 
    {
        if (null != parent.task)
        {
            parent.task.run();

            // Reposts only after the task returns, so the interval counts from the end of each
            // run. With no task, nothing repeats.
            parent.handler.postDelayed(parent.runner, parent.intervalMs);
        }
    }
    
    
}
