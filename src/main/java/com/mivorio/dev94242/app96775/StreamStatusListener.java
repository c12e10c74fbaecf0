/*
 * Acts on a stream status: a null or empty result shows an access error, an offline stream shows
 * the offline error, and an online stream starts status polling and the update task.
 */
package com.mivorio.dev94242.app96775;

final class StreamStatusListener
        implements StatusCallback
{
    
    
    final AudioService service;
    
    
    StreamStatusListener(AudioService parent)
    {
        service = parent;
    }
    
    
    @Override
    public final void onStreamInfo(StreamInfo result)
    {
        if (null == result || 
                result == StreamInfo.empty())
        {
            service.showError(service.getString(R.string.error_accessing_audio_file));
            return;
        }
        
        if (!result.isOnline())
        {
            service.showError(service.getString(R.string.shoutcast_stream_offline));
            return;
        }
        
        // Checked last, so a result that arrives while the service is stopping shows the access
        // error instead of starting anything.
        if (!service.stopping)
        {
            service.handler.postDelayed(service.statusRunnable, 100);
            
            service.updateTask.start();
            
            service.onStreamOnline();
        } else {
            service.showError(service.getString(R.string.error_accessing_audio_file));
        }
    }
    
    
}
