/*
 * Single-method contract: cancel, taking mayInterruptIfRunning and returning a boolean.
 */
package com.mivorio.dev94242.app96775;

public interface Cancellable
{
    
    
    public abstract boolean cancel(boolean mayInterruptIfRunning);
    
    
}
