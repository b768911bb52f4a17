package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's REST backend, written from the app's callers. It listens on
 * 127.0.0.1 port 80 and, when the system property {@code stub.keystore} names a JKS keystore
 * (password "changeit"), on port 443 too. Whatever the host and the {@code .svc} file, the
 * method is the path segment after ".svc/" and the segments after it are its parameters;
 * {@code /api/Upload/PostFile/} and {@code /AndroidFileUpload/fileUpload.php} store an upload and
 * {@code /UploadFiles/.../<name>} serves it. Credentials (an Authorization header) are taken over https only.
 * Each area registers its methods, keyed by lower-case name, in its {@code register(routes)}.
 * All data is kept in memory in {@link Store}.
 */
public final class Backend {
    private static final Map<String, Handler> routes = new HashMap<>();
    private static HttpServer http, https;

    private Backend() {
    }

    /** Starts the server with empty data; does nothing when it already runs. */
    public static synchronized void start() {
        if (http != null) return;
        try {
            routes.clear();
            Accounts.register(routes);
            Feeds.register(routes);
            Friends.register(routes);
            Messages.register(routes);
            Notifications.register(routes);
            Posts.register(routes);
            Questions.register(routes);
            Photos.register(routes);
            Store.reset();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            serve(http);
            String keystore = System.getProperty("stub.keystore");
            if (keystore != null) {
                KeyStore ks = KeyStore.getInstance("JKS");
                try (InputStream in = new FileInputStream(keystore)) {
                    ks.load(in, "changeit".toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, "changeit".toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https = s;
                serve(https);
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** Stops the server; its data goes with it. */
    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = https = null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static void serve(HttpServer server) {
        server.createContext("/", Backend::answer);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static void answer(HttpExchange ex) {
        int code = 200;
        String type = "text/plain; charset=utf-8";
        byte[] out;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath(), lower = path.toLowerCase(Locale.ROOT);
            int svc = lower.indexOf(".svc/");
            if (!(ex instanceof HttpsExchange) && ex.getRequestHeaders().containsKey("Authorization")) throw new Status(403, "Forbidden");
            synchronized (Store.class) {
                if (lower.startsWith("/uploadfiles/")) {
                    out = Store.files.get(path.substring(path.lastIndexOf('/') + 1));
                    if (out == null) throw new Status(404, "Not Found");
                    type = lower.endsWith(".png") ? "image/png" : "image/jpeg";
                } else {
                    String[] segments = svc >= 0 ? path.substring(svc + 5).split("/")
                            : new String[] {lower.startsWith("/api/upload/postfile")
                                    || lower.equals("/androidfileupload/fileupload.php") ? "api/upload/postfile" : ""};
                    Handler h = routes.get(segments[0].toLowerCase(Locale.ROOT));
                    if (h == null) throw new Status(404, "Not Found");
                    Object result = h.handle(new Request(segments, in, ex.getRequestHeaders()));
                    if (!(result instanceof String)) type = "application/json; charset=utf-8";
                    out = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Status s) {
            code = s.code;
            out = s.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            if (out.length > 0) ex.getResponseBody().write(out);
        } catch (Exception ignored) {
            // the client went away
        }
        ex.close();
    }
}
