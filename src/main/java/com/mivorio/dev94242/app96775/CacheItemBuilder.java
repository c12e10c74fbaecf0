package com.mivorio.dev94242.app96775;

/**
 * CacheItem builder class.
 * 
 *
 */
public final class CacheItemBuilder 
{
    
    
    /**
     * Defaults: position 0, content null, ready false, key an empty string.
     */
    int position;
    
    
    CacheResult content;
    
    
    boolean ready;
    
    
    String key = "";
    
    
    public CacheItemBuilder()
    {
        
    }
    
    
    /**
     * Copies every field of the template, which must not be null. content is shared with the
     * template, not duplicated.
     */
    public CacheItemBuilder(CacheItem template)
    {
        position = template.position;
        content = template.content;
        ready = template.ready;
        key = template.key;
    }
    
    
     public final CacheItemBuilder setPosition(int position) 
    {
        this.position = position;
        return this;
    }
    
    
     public final CacheItemBuilder setContent(CacheResult content) 
    {
        this.content = content;
        return this;
    }
    
    
     public final CacheItemBuilder setReady(boolean ready) 
    {
        this.ready = ready;
        return this;
    }


     public final CacheItemBuilder setKey(String key) 
    {
        this.key = key;
        return this;
    }


    public final CacheItem build() 
    {        
        return new CacheItem(this);
    }
    
    
}
