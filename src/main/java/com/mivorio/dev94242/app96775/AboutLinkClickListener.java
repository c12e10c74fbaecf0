/*
 * Turns a tap into a browser view of the about link: each click builds a fresh ACTION_VIEW intent
 * from the string resource and starts it from the held context.
 */
package com.mivorio.dev94242.app96775;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's web page (string about_link_url) when the about dialog's logo or banner
 * is tapped.
 */
final class AboutLinkClickListener 
    implements View.OnClickListener
{
    
    
    /**
     * Used both to read the link string and to start the activity.
     */
    private final Context context;
    
    
    AboutLinkClickListener(Context context)
    {
        this.context = context;
    }
    
    
    @Override
    public final void onClick(View v)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.about_link_url)));
        // The context may be an application or service context, which needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
