/*
 * Copies the artist from a lookup result into the service's current item and refreshes its info
 * and display, then calls onDetailsLookupFinished in every case.
 */
package com.mivorio.dev94242.app96775;

final class ServiceLookupListener 
        implements DetailsCallback
{

    
    final AudioService service;
    
    
    ServiceLookupListener(AudioService parent)
    {
        service = parent;
    }
    
    
    @Override
    public final void onLookupResult(LookupResult result)
    {
        // Compares by identity, so only the shared empty() instance is skipped.
        if (null != result && 
                result != LookupResult.empty())
        {
            service.currentItem = new AudioItemBuilder(service.currentItem)
                .setArtist(result.getArtist())
                .build();

            service.setItemInfo(service.buildItemInfo());
            service.refreshItemDisplay();
        }
        
        service.onDetailsLookupFinished();
    }
    
    
}
