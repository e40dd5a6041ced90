// Stand-in for the game's resource download server (the CDN that DownloadService, DownloadTaskManager
// and DownloadManager fetch from): a small HTTP server on 127.0.0.1 that serves the files of one
// folder by name, honours "Range: bytes=N-" with 206, answers 404 for a missing file and counts
// the requests per path.
package resserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ResourceFileServer {
    private final HttpServer server;
    private final File root;
    private final ConcurrentHashMap<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    public ResourceFileServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The base url, e.g. http://127.0.0.1:PORT, to which a file name is appended. */
    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    public int hits(String name) {
        AtomicInteger n = hits.get("/" + name);
        return n == null ? 0 : n.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        File file = new File(root, path.substring(1));
        if (!file.isFile()) {
            byte[] body = "not found".getBytes();
            ex.sendResponseHeaders(404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            return;
        }
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the start offset of the Range header is read, so for "bytes=N-M" the end M is
            // ignored and everything from N to the end of the file is sent, unlike a server
            // following the HTTP standard, which sends only bytes N through M.
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        long length = file.length() - from;
        // A zero length is sent as an explicit Content-Length of 0, as servers do for an empty rest.
        ex.sendResponseHeaders(from > 0 ? 206 : 200, length == 0 ? -1 : length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        ex.close();
    }
}
