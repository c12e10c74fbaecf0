/*
 * Handles the two URLs from a lookup, where a URL is usable if it is neither empty nor
 * "unspecified" in any case. A usable play URL, or else a usable backup, is written into the
 * current item's artist field and the display is refreshed, but only the play URL counts as
 * resolved. A retry with the artist value is scheduled while urlAttempts is below maxUrlAttempts.
 */
package com.mivorio.dev94242.app96775;

final class PlaybackFallbackListener
    implements DualUrlListener
{
    
    

    final AudioService service;
    
    
    PlaybackFallbackListener(AudioService parent)
    {
        service = parent;
    }
    
    
    @Override
    public final void onUrls(String playUrl, String backupUrl)
    {

        // At least 10 s: with urlRetryDelay 5000 this gives 10000, and with 40000 it stays 40000.
        long urlattemptdelay = AudioService.urlRetryDelay;
        if (urlattemptdelay < 10000)
            urlattemptdelay = 10000;
        
        
        // if a url is available, use it
        if ("".equals(playUrl) ||
                "unspecified".equalsIgnoreCase(playUrl))
        {
            // if a backup url is available, use it
            if (!"".equals(backupUrl) &&
                    !"unspecified".equalsIgnoreCase(backupUrl))
            {
                service.currentItem = new AudioItemBuilder(service.currentItem)
                    .setArtist(backupUrl)
                    .build();
                
                service.setItemInfo(service.buildItemInfo());
                service.refreshItemDisplay();
            }
            
            // try again later
            ++service.urlAttempts;
            
            // Failure doubles the delay with a 60 s floor: 5000 gives 60000, and 40000 gives
            // 80000.
            urlattemptdelay = AudioService.urlRetryDelay * 2;
            if (urlattemptdelay < 60000)
                urlattemptdelay = 60000;
        } else
        {
            service.currentItem = new AudioItemBuilder(service.currentItem)
                .setArtist(playUrl)
                .build();
            
            // success!
            service.setItemInfo(service.buildItemInfo());
            service.refreshItemDisplay();
            
            service.onStreamUrlResolved();
        }
        
        service.onItemUpdated();
        
        // stop trying after the maximum number of attempts
        if (service.urlAttempts < AudioService.maxUrlAttempts)
        {
            // urlAttempts grows only on failure, so after a success this still reschedules while
            // attempts are below the maximum.
            service.scheduleUrlLoad(service.currentItem.getArtist(), urlattemptdelay);
        }
        
        service.onUrlLookupFinished();
   
    }
    
    
}
