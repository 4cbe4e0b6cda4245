/* Stand-in for the game's servers (login/ping and server time, tracking, events and leagues, ML data,
 * asset files): a plain HTTPS server on 127.0.0.1 answering in the formats the code parses
 * (common/Controller, PSServerTime, GameSpecific.processResponse, Event, MachineLearningData, Track,
 * Util.downloadFile). Not the real servers. The URLs in the code stay; a run points their host names at
 * 127.0.0.1 with -Djdk.net.hosts.file=stubs/standin/server/hosts and trusts this server's certificate
 * with -Djavax.net.ssl.trustStore=target/standin-keystore.p12 -Djavax.net.ssl.trustStorePassword=changeit
 * (made by stubs/standin/server/make-keystore.sh). The ping host needs no server: it only has to resolve. */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServerStandIn {
    /** The ports of the URLs in the code: 443 (all https://host/...), adintel 2096, ml-api 9001, tracking-server 11000. */
    public static final int[] PORTS = {443, 2096, 9001, 11000};

    private static final List<HttpsServer> servers = new ArrayList<>();
    private static final List<String> requests = new ArrayList<>();
    private static final List<String> tracked = new ArrayList<>();
    private static final Map<String, String> mlData = new LinkedHashMap<>();
    private static final Map<String, byte[]> files = new LinkedHashMap<>();
    /** board ("events" or "leagues") -> member -> {score, last update in seconds} */
    private static final Map<String, Map<String, long[]>> boards = new LinkedHashMap<>();

    public static synchronized void start() throws Exception {
        if (!servers.isEmpty()) return;
        String ksPath = System.getProperty("standin.keystore", "target/standin-keystore.p12");
        char[] pass = System.getProperty("standin.keystorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ksPath)) {
            ks.load(in, pass);
        }
        // the JDK's own TLS, whatever provider a test sandbox (Robolectric's Conscrypt) puts first
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        initJdkTls(ssl);
        for (int port : PORTS) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", GameServerStandIn::handle);
            s.start();
            servers.add(s);
        }
    }

    /**
     * SunJSSE sets up its table of TLS groups once per JVM, with whichever "EC" provider comes first.
     * The Conscrypt provider that Robolectric puts first in a test sandbox cannot, and every handshake
     * of this server would then fail; so the table is set up here with the JDK's providers first.
     */
    private static void initJdkTls(SSLContext ssl) {
        Provider first = Security.getProviders()[0];
        boolean jdkFirst = first.getName().equals("SUN");
        if (!jdkFirst) Security.removeProvider(first.getName());
        try {
            ssl.createSSLEngine();
        } finally {
            if (!jdkFirst) Security.insertProviderAt(first, 1);
        }
    }

    public static synchronized void stop() {
        for (HttpsServer s : servers) s.stop(0);
        servers.clear();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Game server stand-in listening on 127.0.0.1 ports 443, 2096, 9001, 11000");
        Thread.currentThread().join();
    }

    /** Each request as "host/path body" (the body form-decoded), in arrival order. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The "tr" lines of the tracking requests (track/sync), in arrival order. */
    public static synchronized List<String> tracked() {
        return new ArrayList<>(tracked);
    }

    /** The last ML data string saved (mlData/save) per ref id (its first ^-field). */
    public static synchronized Map<String, String> mlData() {
        return new LinkedHashMap<>(mlData);
    }

    /** A file that GET path answers with; GET path + ".gz" answers it gzipped. */
    public static synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    /** Another player's score on a board ("events" or "leagues"), as if that player had synced. */
    public static synchronized void putScore(String board, String member, int score) {
        boards.computeIfAbsent(board, k -> new LinkedHashMap<>()).put(member, new long[]{score, now()});
    }

    public static synchronized void reset() {
        requests.clear();
        tracked.clear();
        mlData.clear();
        files.clear();
        boards.clear();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static void handle(HttpExchange ex) {
        try (ex) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            byte[] out;
            String type;
            int status = 200;
            synchronized (GameServerStandIn.class) {
                requests.add(ex.getRequestHeaders().getFirst("Host") + path
                        + (form.isEmpty() ? "" : " " + String.join("&", form.values())));
                if (path.endsWith("/rest")) {
                    out = rest(form.get("data")).getBytes(StandardCharsets.UTF_8);
                    type = "application/json; charset=utf-8";
                } else {
                    out = file(path);
                    type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
                    if (out == null) {
                        status = 404;
                        out = "Not Found".getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] file(String path) throws Exception {
        if (files.containsKey(path)) return files.get(path);
        if (path.endsWith(".gz") && files.containsKey(path.substring(0, path.length() - 3))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                gz.write(files.get(path.substring(0, path.length() - 3)));
            }
            return bytes.toByteArray();
        }
        if (path.endsWith(".png")) {
            // an asset image not put by the run (e.g. store coin images): a small plain image
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", bytes);
            return bytes.toByteArray();
        }
        return null;
    }

    /** form field data = {"c": controller, "a": action, "d": {...}}; answers {"s", "c", "a", "d"} (+ "ts"). */
    @SuppressWarnings("unchecked")
    private static String rest(String data) {
        Map<String, Object> req = data == null ? Map.of() : (Map<String, Object>) new Json(data).value();
        String c = String.valueOf(req.get("c"));
        String a = String.valueOf(req.get("a"));
        Map<String, Object> d = req.get("d") instanceof Map ? (Map<String, Object>) req.get("d") : Map.of();
        String answer = "{}";
        boolean ok = true;
        if (c.equals("user") && a.equals("ping")) {
            // PSServerTime reads "ts" (seconds) with getString
            return "{\"s\":true,\"c\":\"user\",\"a\":\"ping\",\"d\":{},\"ts\":\"" + now() + "\"}";
        } else if (c.equals("track") && a.equals("sync")) {
            // an immediate track sends one "tr" line; a queue sync sends its entries as "data" (see requests())
            if (d.get("tr") != null) tracked.add(String.valueOf(d.get("tr")));
        } else if (c.equals("mlData") && a.equals("save")) {
            String ml = String.valueOf(d.get("data"));
            mlData.put(ml.split("\\^", -1)[0], ml);
        } else if (c.equals("friends") && a.equals("sync")) {
            // Friends.respHandler reads "psfriends", a JSON string with a "Friends" array: no other player
            // is known here, so the list is empty
            answer = "{\"psfriends\":" + quote("{\"Friends\":[]}") + "}";
        } else if ((c.equals("events") && a.equals("refreshLeaderBoard")) || (c.equals("leagues") && a.equals("refresh"))) {
            answer = leaderboard(c);
        } else {
            ok = false;
        }
        return "{\"s\":" + ok + ",\"c\":" + quote(c) + ",\"a\":" + quote(a) + ",\"d\":" + answer + "}";
    }

    /**
     * Answers {"lb": "[...]"} with the scores put on the board. The sync data ("d") is the game's own
     * (JS-made) object and is not read.
     */
    private static String leaderboard(String board) {
        StringBuilder lb = new StringBuilder("[");
        for (Map.Entry<String, long[]> e : boards.getOrDefault(board, Map.of()).entrySet()) {
            if (lb.length() > 1) lb.append(',');
            if (board.equals("leagues")) {
                lb.append("{\"uid\":").append(quote(e.getKey())).append(",\"sc\":").append(e.getValue()[0])
                        .append(",\"ua\":").append(e.getValue()[1]).append('}');
            } else {
                lb.append("{\"Member\":").append(quote(e.getKey())).append(",\"Score\":").append(e.getValue()[0]).append('}');
            }
        }
        // Event.respHandler* read "lb" with getString and parse it as an array
        return "{\"lb\":" + quote(lb.append(']').toString()) + "}";
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    /** A small JSON reader: objects to Map, arrays to List, numbers to Long or Double. */
    private static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char ch = s.charAt(i);
            if (ch == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String k = (String) value();
                    skip();
                    i++; // ':'
                    m.put(k, value());
                    if (skip() == ',') i++;
                }
                i++;
                return m;
            }
            if (ch == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    l.add(value());
                    if (skip() == ',') i++;
                }
                i++;
                return l;
            }
            if (ch == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char c = s.charAt(i);
                    if (c == '\\') {
                        c = s.charAt(++i);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if ("bfnrt".indexOf(c) >= 0) {
                            c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                        }
                    }
                    b.append(c);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String w = s.substring(start, i);
            if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
            if (w.equals("null")) return null;
            return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
        }

        private char skip() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }
    }
}
