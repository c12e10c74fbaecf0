/*
 * doInBackground trims the stream URI, fetches the status page with a browser User-Agent, cuts out
 * the body with readBody and splits it with parse. Any IOException, missing body or bad number
 * becomes StreamInfo.empty(), so the callback gets a result instead of an error.
 */
package com.mivorio.dev94242.app96775;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.AsyncTask;

/**
 * Reads a Shoutcast server's status page (streamUri + "/7.html") in the background and hands the
 * seven fields of its body to a StatusCallback. An unreachable server or a malformed page gives
 * StreamInfo.empty().
 */
final class LiveStreamInfoTask
        extends AsyncTask<String, Void, StreamInfo>
        implements CancelableTask
{
    
    
    private static final int TIMEOUT_MILLISECS = 15000;
    
    /**
     * The page is a few hundred chars; reading stops here if no body end turns up.
     */
    private static final int MAX_CHARS = 16384;
    
    /**
     * Shoutcast answers clients that do not look like a browser with the stream itself.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";
    
    final StatusCallback callback;
    
    
    LiveStreamInfoTask(StatusCallback callback)
    {
        this.callback = callback;
    }
    
    
    @Override
    protected final StreamInfo doInBackground(String... params)
    {
        // Only the first parameter is used; execute must be given at least one.
        String uri = params[0];
        // "http://host:8000/;" becomes "http://host:8000".
        while (uri.endsWith("/") || uri.endsWith(";"))
        {
            uri = uri.substring(0, uri.length() - 1);
        }
        
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(uri + "/7.html").openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLISECS);
            connection.setReadTimeout(TIMEOUT_MILLISECS);
            connection.setRequestProperty("User-Agent", USER_AGENT);
            
            // The reader is closed in the inner finally and the connection is disconnected in the
            // outer one, including when reading throws.
            final Reader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try
            {
                final String body = readBody(reader);
                // A page without a complete body gives the empty info instead of parsing partial
                // text.
                return (body != null) ? parse(body) : StreamInfo.empty();
            }
            finally
            {
                reader.close();
            }
        }
        catch (IOException e)
        {
            // Connection and read failures, timeouts included, all give the empty info.
            return StreamInfo.empty();
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
    
    
    @Override
    protected final void onPostExecute(StreamInfo result)
    {
        // Runs on the main thread; AsyncTask skips it if the task was cancelled.
        callback.onStreamInfo(result);
    }
    
    
    /**
     * Returns the text between "<body>" and "</body>", or null when the page ends or the cap is
     * reached first.
     */
    static String readBody(Reader reader) throws IOException
    {
        // Sized 8, above the 7 chars of "</body>", so the tail checks below can match either tag.
        final CharRingBuffer tail = new CharRingBuffer(8);
        StringBuilder body = null;
        int c;
        // MAX_CHARS counts every char read, both before the body and inside it.
        for (int read = 0; read < MAX_CHARS && (c = reader.read()) != -1; ++read)
        {
            tail.add((char) c);
            if (body == null)
            {
                // The opening tag is not part of body, because appending starts with the next
                // char.
                if (tail.endsWith("<body>"))
                {
                    body = new StringBuilder();
                }
            }
            else
            {
                body.append((char) c);
                if (tail.endsWith("</body>"))
                {
                    // "</body>" was appended char by char, so its 7 chars are cut off:
                    // "12,1,45,100,9,128,Song</body>" leaves "12,1,45,100,9,128,Song".
                    body.setLength(body.length() - "</body>".length());
                    return body.toString();
                }
            }
        }
        // Reached at end of stream, or after MAX_CHARS chars without both tags.
        return null;
    }
    
    
    /**
     * Current listeners, stream status, peak, max, unique listeners, bitrate, song title; the
     * title may itself hold commas.
     */
    static StreamInfo parse(String body)
    {
        // The limit of 7 keeps further commas in the title: "12,1,45,100,9,128,Artist, Song" gives
        // the title "Artist, Song".
        final String[] fields = body.split(",", 7);
        // Fewer than six commas means a field is missing.
        if (fields.length < 7)
        {
            return StreamInfo.empty();
        }
        try
        {
            // trim lets " 1" parse; a non-number in any of the six numeric fields throws and gives
            // the empty info.
            return new StreamInfo(
                    Integer.parseInt(fields[0].trim()),
                    Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()),
                    Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()),
                    Integer.parseInt(fields[5].trim()),
                    fields[6].trim());
        }
        catch (NumberFormatException e)
        {
            return StreamInfo.empty();
        }
    }
    
    
}
