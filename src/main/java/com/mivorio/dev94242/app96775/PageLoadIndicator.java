/*
 * Switches one progress view on and off as page-load reports arrive through PageLoadListener.
 */
package com.mivorio.dev94242.app96775;

import android.view.View;

/**
 * Shows a progress view while a page loads and hides it once the page has loaded.
 */
final class PageLoadIndicator implements PageLoadListener
{


    final View progress;


    PageLoadIndicator(View progress)
    {
        this.progress = progress;
    }


    @Override
    public void setPageLoaded(boolean loaded)
    {
        // GONE also frees the view's layout space; false makes it visible again.
        progress.setVisibility(loaded ? View.GONE : View.VISIBLE);
    }
}
