/*
 * Looks up the tags off the main thread in doInBackground and hands the result over on the main
 * thread in onPostExecute. The tag reading itself is AssetTrackInfoTask.read, so both tasks give
 * results of the same shape.
 */
package com.mivorio.dev94242.app96775;

import java.io.IOException;
import java.util.HashMap;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads the artist, album and year tags of a track at a URL in the background and hands them to
 * a DetailsCallback.
 */
final class UrlTrackInfoTask
        extends AsyncTask<String, Void, LookupResult>
        implements CancelableTask
{
    
    
    final DetailsCallback callback;
    
    
    UrlTrackInfoTask(DetailsCallback callback)
    {
        this.callback = callback;
    }
    
    
    @Override
    protected final LookupResult doInBackground(String... params)
    {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            // Only params[0] is used; the empty header map makes the retriever fetch the URL
            // itself, with no extra request headers.
            retriever.setDataSource(params[0], new HashMap<String, String>());
            return AssetTrackInfoTask.read(retriever);
        }
        catch (RuntimeException e)
        {
            // As in AssetTrackInfoTask: the empty instance is the "nothing found" sentinel both
            // callers handle.
            return LookupResult.empty();
        }
        finally
        {
            // release runs whether reading succeeded or failed, and an IOException from it is
            // swallowed so it can't replace the result being returned.
            try
            {
                retriever.release();
            }
            catch (IOException e)
            {
            }
        }
    }
    
    
    @Override
    protected final void onPostExecute(LookupResult result)
    {
        // Not reached once the task is cancelled, since AsyncTask then calls onCancelled instead.
        callback.onLookupResult(result);
    }
    
    
}
