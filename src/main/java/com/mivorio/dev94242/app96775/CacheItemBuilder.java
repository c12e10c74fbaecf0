package com.mivorio.dev94242.app96775;

/**
 * CacheItem builder class.
 * 
 *
 */
public final class CacheItemBuilder 
{
    
    
    /**
     * Defaults: position 0, status null, cached false, path an empty string.
     */
    int position;
    
    
    CacheResult status;
    
    
    boolean cached;
    
    
    String path = "";
    
    
    public CacheItemBuilder()
    {
        
    }
    
    
    /**
     * Copies every field of the template, which must not be null. status is shared with the
     * template, not duplicated.
     */
    public CacheItemBuilder(CacheItem template)
    {
        position = template.position;
        status = template.status;
        cached = template.cached;
        path = template.path;
    }
    
    
     public final CacheItemBuilder setPosition(int position) 
    {
        this.position = position;
        return this;
    }
    
    
     public final CacheItemBuilder setStatus(CacheResult status) 
    {
        this.status = status;
        return this;
    }
    
    
     public final CacheItemBuilder setCached(boolean cached) 
    {
        this.cached = cached;
        return this;
    }


     public final CacheItemBuilder setPath(String path) 
    {
        this.path = path;
        return this;
    }


    public final CacheItem build() 
    {        
        return new CacheItem(this);
    }
    
    
}
