/*
 * Stores the owning Service when the binder is made and returns it unchanged, so a client in the
 * same process calls the service directly without any inter-process messaging.
 */
package com.mivorio.dev94242.app96775;

import android.app.Service;
import android.os.Binder;

/**
 * Binder of a service bound in the same process: hands the service object itself to the client.
 */
final class LocalBinder
    extends Binder
{
    
    
    final Service service;
    
    
    LocalBinder(Service owner)
    {
        service = owner;
    }
    
    
    final Service getService()
    {
        return service;
    }
    
    
}
