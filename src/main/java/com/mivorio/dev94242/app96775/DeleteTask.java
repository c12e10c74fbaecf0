/*
 * Runs file deletion in an AsyncTask for a DeleteCallback; the callback decides what the cache
 * does with the outcome.
 */
package com.mivorio.dev94242.app96775;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread and hands the outcome (true when every file was
 * deleted) to its DeleteCallback on the main thread.
 */
final class DeleteTask
    extends AsyncTask<String, Void, Boolean>
{
    
    
    private final DeleteCallback callback;
    
    
    DeleteTask(DeleteCallback deleteCallback)
    {
        callback = deleteCallback;
    }
    
    
    @Override
    protected final Boolean doInBackground(String... paths)
    {
        boolean deleted = true;
        for (String path : paths)
        {
            // The non-short-circuit &= still tries every file after one fails: if a is deleted and
            // b fails, the result is false with a already gone. No paths at all gives true.
            deleted &= new File(path).delete();
        }
        return deleted;
    }
    
    
    @Override
    protected final void onPostExecute(Boolean deleted)
    {
        callback.onDeleteFinished(deleted);
    }
}
