/*
 * Static helper that sends an ACTION_VIEW intent for a URL.
 */
package com.mivorio.dev94242.app96775;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks another app to open a link. startActivity throws ActivityNotFoundException when no app
 * can open it; callers handle that.
 */
final class ExternalLinkOpener
{


    private ExternalLinkOpener()
    {
    }


    static void open(Context context, String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK
        // is needed; without it startActivity throws.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
