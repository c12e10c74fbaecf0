/*
 * Data holder for one playlist entry and its owning PlaylistStore; title, subtitle, url and
 * imageUrl start as empty strings, and entries starts as an empty raw list.
 */
package com.mivorio.dev94242.app96775;

import java.util.ArrayList;
import java.util.List;

final class PlaylistEntry
{
    

    String title;
    
    
    String subtitle;
    
    
    String url;
    
    
    String imageUrl;
    
    
    List entries;
    
    
    final PlaylistStore store;
    
    
    PlaylistEntry(PlaylistStore parent)
    {
        store = parent;
        
        title = "";
        subtitle = "";
        url = "";
        imageUrl = "";
        
        entries = new ArrayList();
        
    }
    
    
}
