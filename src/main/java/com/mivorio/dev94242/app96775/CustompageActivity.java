/*
 * onCreate sets up CookieSyncManager, a PageLoadIndicator over the progress view and the WebView
 * with the subclass's web client, then loads the asset page. The web client then calls
 * onPageLoadStarted and onPageLoadFinished to set the title.
 */
package com.mivorio.dev94242.app96775;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shared part of the web pages: shows the page's bundled asset page
 * (assets/&lt;class name&gt;/index.html) in a WebView, with a Reload item in the options menu.
 * Subclasses give the web client and the reload listener.
 */
abstract class CustompageActivity extends Activity
{


    WebView webView;


    /**
     * Assigned in onCreate and null until it runs.
     */
    PageLoadListener pageLoadListener;


    /** Whether links other than asset pages are handed to other apps. */
    boolean openLinksExternally;


    /**
     * Called once from onCreate before the first load, so the client sees every page load.
     */
    abstract WebViewClient createWebClient();


    /**
     * Called each time the options menu is built, giving the Reload item a new listener.
     */
    abstract MenuItem.OnMenuItemClickListener createReloadListener();


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custompage);
        // The web clients sync cookies through CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        pageLoadListener = new PageLoadIndicator(findViewById(R.id.page_progress));
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(createWebClient());
        // getSimpleName of the runtime class picks the asset folder, so a subclass of a page loads
        // its own folder.
        webView.loadUrl("file:///android_asset/" + getClass().getSimpleName() + "/index.html");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(R.string.reload).setOnMenuItemClickListener(createReloadListener());
        // Returning true makes the menu show.
        return true;
    }


    /** Called by the web client when a page starts loading: the title says so. */
    void onPageLoadStarted()
    {
        setTitle(R.string.loading);
    }


    /** Called by the web client when a page has loaded: the title is the page's own. */
    void onPageLoadFinished()
    {
        setTitle(webView.getTitle());
    }
}
