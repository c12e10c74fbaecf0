/*
 * A CustompageActivity page that plugs in its own web client and reload listener;
 * openLinksExternally keeps its default of false.
 */
package com.mivorio.dev94242.app96775;

import android.view.MenuItem;
import android.webkit.WebViewClient;

/**
 * Web page 37483. Links other than tel:, mailto:, geo: and market: load in the page.
 */
public class Custompage37483 extends CustompageActivity
{


    /**
     * Custompage37484 inherits this method, so both pages share the same link handling.
     */
    @Override
    WebViewClient createWebClient()
    {
        return new Custompage37483WebClient(this);
    }


    @Override
    MenuItem.OnMenuItemClickListener createReloadListener()
    {
        return new Custompage37483ReloadListener(this);
    }
}
