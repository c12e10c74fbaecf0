/*
 * Reads the tags of a bundled audio asset off the main thread. doInBackground points a
 * MediaMetadataRetriever at the descriptor's byte range and builds a LookupResult with read. Its
 * finally block always releases the retriever and closes the descriptor. onPostExecute then hands
 * the result to the callback on the main thread. read is static so that other code can use it on a
 * retriever it has already set up.
 */
package com.mivorio.dev94242.app96775;

import java.io.IOException;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads the artist, album and year tags of a bundled asset in the background and hands them to
 * a DetailsCallback.
 */
final class AssetTrackInfoTask
        extends AsyncTask<AssetFileDescriptor, Void, LookupResult>
        implements CancelableTask
{
    
    
    final DetailsCallback callback;
    
    
    AssetTrackInfoTask(DetailsCallback callback)
    {
        this.callback = callback;
    }
    
    
    @Override
    protected final LookupResult doInBackground(AssetFileDescriptor... params)
    {
        // Only the first descriptor is used; the task owns it from here and closes it in finally.
        final AssetFileDescriptor fd = params[0];
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            // Offset and length are needed because an asset descriptor points into a larger file
            // that holds many assets.
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            return read(retriever);
        }
        catch (RuntimeException e)
        {
            // The shared empty instance rather than null: ServiceLookupListener checks it by
            // identity as "nothing found", and DetailsInfoCallback shows it as blank fields just
            // like null.
            return LookupResult.empty();
        }
        finally
        {
            try
            {
                retriever.release();
            }
            catch (IOException e)
            {
            }
            try
            {
                fd.close();
            }
            catch (IOException e)
            {
            }
        }
    }
    
    
    @Override
    protected final void onPostExecute(LookupResult result)
    {
        callback.onLookupResult(result);
    }
    
    
    /**
     * The artist, album and year tags of the retriever's source; a missing tag reads as "".
     */
    static LookupResult read(MediaMetadataRetriever retriever)
    {
        return new LookupResult(tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST),
                tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM),
                tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR));
    }
    
    
    private static String tag(MediaMetadataRetriever retriever, int key)
    {
        final String value = retriever.extractMetadata(key);
        // Turns an absent tag into an empty string, so the result never holds null fields.
        return (value != null) ? value : "";
    }
    
    
}
