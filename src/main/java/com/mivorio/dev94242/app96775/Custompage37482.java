/*
 * A CustompageActivity page that hands most links to other apps and supplies its own web client
 * and reload listener.
 */
package com.mivorio.dev94242.app96775;

import android.view.MenuItem;
import android.webkit.WebViewClient;

/**
 * Web page 37482. Links other than tel:, mailto:, geo:, market: and asset pages are opened by
 * another app.
 */
public class Custompage37482 extends CustompageActivity
{


    public Custompage37482()
    {
        // Set in the constructor, so the flag is already true when onCreate builds the web client.
        openLinksExternally = true;
    }


    @Override
    WebViewClient createWebClient()
    {
        return new Custompage37482WebClient(this);
    }


    @Override
    MenuItem.OnMenuItemClickListener createReloadListener()
    {
        return new Custompage37482ReloadListener(this);
    }
}
