package com.mivorio.dev94242.app96775;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebViewClient for our web controls on this page.
 * This class will mostly reflect interception of URL 
 * requests, onPageStarted, and onPageFinished().
 * 
 *
 */
final class Custompage37483WebClient extends WebViewClient 
{


    final Custompage37483 page;
    
    /**
     * Set to each URL that shouldOverrideUrlLoading handles, whichever branch it takes.
     */
    String lastUrl = "";
    
    
    Custompage37483WebClient(Custompage37483 parent)
    {
        page = parent;
    }
    
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) 
	{
	   if (null != page.pageLoadListener)
	       page.pageLoadListener.setPageLoaded(false);
	   
	   page.onPageLoadStarted();
	}
	
	
	@Override
	public final void onPageFinished(WebView view, String url) 
	{
		page.onPageLoadFinished();
		
		// Called after onPageLoadFinished and before the loaded flag is set, so cookies are
		// persisted by the time the page reports loaded; requires CookieSyncManager.createInstance
		// beforehand.
		CookieSyncManager.getInstance().sync();
		
		if (null != page.pageLoadListener)
		   page.pageLoadListener.setPageLoaded(true);
	}
	
	
    @Override
    public final void onLoadResource(WebView view, String url) 
    {
    }

    
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
    {
    }

    
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) 
    {
        // Null from the default implementation lets the WebView load every resource normally.
        return super.shouldInterceptRequest(view, url);
    }
    

	/**
	 * Returning true in every case cancels the WebView's own navigation, so each branch must load
	 * or hand off the URL itself. For example, an http link with openLinksExternally false reaches
	 * view.loadUrl.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) 
	{
	    // if tel
	    if (url.startsWith("tel:"))
	    {
	        try 
	        {
	            Intent intent = new Intent(Intent.ACTION_DIAL,
	                    Uri.parse(url));
	            page.startActivity(intent);
	            lastUrl = url;
	        } catch (Exception ex) // If unable to open, just try webview
	        {
	            view.loadUrl(url);
	            lastUrl = url;
	        }
	    } else if (url.startsWith("mailto:") || 
	            url.startsWith("geo:") ||
	            url.startsWith("market://")) 
	    {
	        try 
	        {
	            Intent i = new Intent(Intent.ACTION_VIEW);
	            i.setData(Uri.parse(url));
	            page.startActivity(i);
	            lastUrl = url;
	        } catch (Exception ex) 
	        {
	            view.loadUrl(url);
	            lastUrl = url;
	        }

	    } else 
	    {
	        if (page.openLinksExternally)
	        {
	            // An ActivityNotFoundException from the opener is caught inside. Any other
	            // exception, from isAssetUrl or the opener, lands in the outer catch, and both
	            // fall back to view.loadUrl.
	            try
	            {
	                // if it is an asset, load it anyway
	                if (URLUtil.isAssetUrl(url))
	                {
	                    view.loadUrl(url);
	                    lastUrl = url;
	                } else
	                {
	                    try
	                    {
	                        Context context = view.getContext();
	                        ExternalLinkOpener.open(context, url);
                            lastUrl = url;
	                    } catch (ActivityNotFoundException ex)
	                    {
	                        view.loadUrl(url);
	                        lastUrl = url;
	                    }
	                }
	            } catch (Exception ex)
	            {
	                view.loadUrl(url);
	                lastUrl = url;
	            }
	        } else 
	        {
	            view.loadUrl(url);
	            lastUrl = url;
	        }
	    }

	    return true;
	}
	
	
}
