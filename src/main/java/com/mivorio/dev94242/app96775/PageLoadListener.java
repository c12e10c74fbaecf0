/*
 * Callback through which a page's loading state arrives as a single flag.
 */
package com.mivorio.dev94242.app96775;

/**
 * Told by a page's web client whether its page has finished loading.
 */
interface PageLoadListener
{
    void setPageLoaded(boolean loaded);
}
