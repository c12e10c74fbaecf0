/*
 * On a menu item click, calls reload on the page's webView field, which must be set by then, and
 * reports the click handled.
 */
package com.mivorio.dev94242.app96775;

import android.view.MenuItem;

final class Custompage37484ReloadListener implements MenuItem.OnMenuItemClickListener
{            
    
    
    final Custompage37484 page;
    
    
    Custompage37484ReloadListener(Custompage37484 parent)
    {
        page = parent;
    }
                

    @Override
	public final boolean onMenuItemClick(MenuItem item)
	{
	   page.webView.reload();
	   return true;
	}
	
	
}
