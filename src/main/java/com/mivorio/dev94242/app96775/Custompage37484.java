/*
 * Subclass of Custompage37483 that swaps in only its own reload listener.
 */
package com.mivorio.dev94242.app96775;

import android.view.MenuItem;

/**
 * Web page 37484. It has no web client of its own and runs its page with Custompage37483's, so
 * its links behave as on that page; its own asset page and reload listener are used.
 */
public class Custompage37484 extends Custompage37483
{


    /**
     * onCreate still loads assets/Custompage37484/index.html, because the path is built from the
     * runtime class name.
     */
    @Override
    MenuItem.OnMenuItemClickListener createReloadListener()
    {
        return new Custompage37484ReloadListener(this);
    }
}
