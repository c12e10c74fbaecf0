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
            // run, and not once the task has stopped its RepeatingTask. With no task, nothing
            // repeats.
            if (parent.running)
            {
                parent.handler.postDelayed(parent.runner, parent.intervalMs);
            }
        }
    }
    
    
}
