/*
 * Each serve call adds a handler for one path to a server started in the constructor. Every
 * handler counts its requests in requests, which tests read to tell a cached answer from a new
 * fetch. close stops the server at once.
 */
package com.mivorio.dev94242.app96775;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's part: an HTTP server on 127.0.0.1 for the parts that fetch a URL. Each path answers
 * with a fixed type and body; slowMs makes it send the body in small pieces.
 */
final class LocalServer
    implements AutoCloseable
{
    final HttpServer server;
    final AtomicInteger requests = new AtomicInteger();

    /** Port 0 picks a free one. */
    LocalServer(int port) throws IOException
    {
        // Bound to the loopback address only; backlog 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.start();
    }

    LocalServer serve(String path, String contentType, byte[] body, int slowMs)
    {
        server.createContext(path, exchange -> {
            requests.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // The length goes out with the headers, so the client knows where the body ends.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                // Writes 256-byte pieces and flushes each: 3000 bytes go out as twelve pieces, the
                // last of 184 bytes.
                for (int i = 0; i < body.length; i += 256)
                {
                    out.write(body, i, Math.min(256, body.length - i));
                    out.flush();
                    if (slowMs > 0)
                        Thread.sleep(slowMs);
                }
            } catch (InterruptedException | IOException e)
            {
                // the client went away
            }
        });
        return this;
    }

    LocalServer serve(String path, String contentType, String body)
    {
        return serve(path, contentType, body.getBytes(StandardCharsets.UTF_8), 0);
    }

    String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close()
    {
        // Delay 0 stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }
}
