/*
 * Stand-in for the lab's server at Config.DOMAIN3, which can't be had here. It is not part of the app: the
 * tests and the README's start command run it on 127.0.0.1, and the app reaches it through the JVM's proxy
 * setting (useAsProxy). It serves a folder that holds one folder a subject (stubs/server-data):
 *   GET /api/jxwflash/list?limit=N&subjectName=S  a JSON list of the subject's .swf files (every subject
 *       when S is empty; at most N), each {id, name, picPath, urlpath} with http URLs on the host asked;
 *   GET /files/SUBJECT/FILE  that file, from byte N on with "Range: bytes=N-".
 * bytesPerSecond above 0 slows the files down, so that a download can be watched and paused.
 */
package flashserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class FlashServer {

    private final HttpServer server;
    private final File root;
    private final int bytesPerSecond;

    public FlashServer(File root, int bytesPerSecond) throws IOException {
        this.root = root;
        this.bytesPerSecond = bytesPerSecond;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/jxwflash/list", this::list);
        server.createContext("/files/", this::file);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Sends this JVM's plain HTTP through the server, whatever host a URL names. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void list(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(Integer.MAX_VALUE)));
        String subject = query.getOrDefault("subjectName", "");
        String[] subjects = subject.isEmpty() ? root.list((dir, name) -> new File(dir, name).isDirectory()) : new String[]{subject};
        Arrays.sort(subjects);
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        StringBuilder json = new StringBuilder("[");
        int id = 0;
        for (String s : subjects) {
            String[] names = new File(root, s).list((dir, name) -> name.endsWith(".swf"));
            if (names == null) {
                continue;
            }
            Arrays.sort(names);
            for (String name : names) {
                if (id == limit) {
                    break;
                }
                String base = host + s + "/";
                json.append(id++ == 0 ? "" : ",").append(String.format("{\"id\":\"%d\",\"name\":\"%s\",\"picPath\":\"%s\",\"urlpath\":\"%s\"}",
                        id, name, base + name.replace(".swf", ".jpg"), base + name));
            }
        }
        byte[] body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d+-");
        if (partial) {
            from = Long.parseLong(range.substring(6, range.length() - 1));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
        }
        exchange.sendResponseHeaders(partial ? 206 : 200, file.length() - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[bytesPerSecond > 0 ? Math.max(1, bytesPerSecond / 20) : 8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
                if (bytesPerSecond > 0) {
                    sleep(50);
                }
            }
        } catch (IOException e) {
            // The client went away (a paused download); nothing more to send.
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
