/*
 * Runnable wrapper whose every run calls AudioService.runUpdate, so the update can be passed where
 * a Runnable is needed.
 */
package com.mivorio.dev94242.app96775;

final class ServiceUpdateRunnable implements Runnable
{
    
    
    final AudioService service;
    
    
    ServiceUpdateRunnable(AudioService parent)
    {
        service = parent;
    }
    
    
    @Override
    public final void run()
    {
        service.runUpdate();
    }
    
    
}
