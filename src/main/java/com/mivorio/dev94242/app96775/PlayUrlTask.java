/*
 * Runnable that calls service.loadUrl with the URL fixed at construction, so a load can be run
 * later.
 */
package com.mivorio.dev94242.app96775;

final class PlayUrlTask implements Runnable
{
    
    
    final AudioService service;
    final String url;
    
    
    PlayUrlTask(AudioService parent, String targetUrl)
    {
        service = parent;
        url = targetUrl;
    }
    
    
    @Override
    public final void run()
    {
        service.loadUrl(url);
    }
    
    
}
