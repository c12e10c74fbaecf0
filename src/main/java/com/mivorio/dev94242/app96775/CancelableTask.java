package com.mivorio.dev94242.app96775;

/**
 * Represents a cancelable unit of work.
 *
 */
public interface CancelableTask 
    extends Cancellable
{
    
    
}
