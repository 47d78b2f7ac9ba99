// Local stand-in for the app's remote servers (share service, stat, crash/dump upload,
// speed test, update check, internet check). Used by the tests and by the start command;
// it stores what is posted and serves what is asked, on 127.0.0.1 only.
package com.drarivik.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class LocalServer {
    static final String XOR_KEY = "SIGN_KEY_PLACEHOLDER";
    static final String CRC_SALT = "SALT_PLACEHOLDER";
    static final String CRASH_URL = "http://crash-report.example/Api/index?";
    static final int SPEEDTEST_SIZE = 4 * 1024 * 1024;
    static final int APK_SIZE = 64 * 1024;
    /** The speed-test file comes at about 1.25 MiB/s (64 KiB every 50 ms), so it takes seconds. */
    static final int SPEEDTEST_CHUNK_MS = 50;

    /** One shared access point; only "share" changes at run time. */
    static final class Ap {
        String wid, mac, ssid, pw;
        int share, auth, aprvc, connc, tcc, status;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final File storeDir;
    private final Map<String, List<Ap>> apsByUser;
    private final AtomicInteger dumpCounter = new AtomicInteger();
    private volatile boolean refuseUploads;
    private volatile int updateVersionCode = 2;
    private volatile String updateVersionName = "2.0";

    private LocalServer(HttpServer server, ExecutorService executor, File storeDir, Map<String, List<Ap>> aps) {
        this.server = server;
        this.executor = executor;
        this.storeDir = storeDir;
        this.apsByUser = aps;
    }

    public static LocalServer start(int port, File storeDir) throws IOException {
        if (!storeDir.isDirectory() && !storeDir.mkdirs()) {
            throw new IOException("cannot create " + storeDir);
        }
        Map<String, List<Ap>> aps = loadSharedAps();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        LocalServer s = new LocalServer(http, pool, storeDir, aps);
        http.createContext("/", s::handle);
        http.setExecutor(pool);
        http.start();
        return s;
    }

    public int getPort() { return server.getAddress().getPort(); }
    public String getAddress() { return "http://127.0.0.1:" + getPort(); }
    public void stop() { server.stop(0); executor.shutdownNow(); }
    public void setRefuseUploads(boolean refuse) { refuseUploads = refuse; }
    public void setUpdateVersion(int versionCode, String versionName) {
        updateVersionCode = versionCode;
        updateVersionName = versionName;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "target/stub-server");
        LocalServer s = start(port, dir);
        System.out.println(s.getAddress());
    }

    // ---- data file: TSV, header line user_id wid mac ssid pw share auth aprvc connc tcc status ----

    static Map<String, List<Ap>> loadSharedAps() throws IOException {
        String prop = System.getProperty("stubserver.data");
        byte[] data = null;
        if (prop != null) {
            data = Files.readAllBytes(new File(prop).toPath());
        } else if (new File("stubs/server/shared_aps.tsv").isFile()) {
            data = Files.readAllBytes(new File("stubs/server/shared_aps.tsv").toPath());
        } else {
            try (InputStream in = LocalServer.class.getResourceAsStream("/shared_aps.tsv")) {
                if (in != null) data = in.readAllBytes();
            }
        }
        Map<String, List<Ap>> map = new HashMap<>();
        if (data == null) {
            System.err.println("LocalServer: no shared_aps.tsv found, serving no shared APs");
            return map;
        }
        for (String line : new String(data, StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.isBlank() || line.startsWith("#") || line.startsWith("user_id\t")) continue;
            String[] f = line.split("\t", -1);
            if (f.length != 11) throw new IOException("bad shared AP line: " + line);
            Ap ap = new Ap();
            ap.wid = f[1]; ap.mac = f[2]; ap.ssid = f[3]; ap.pw = f[4];
            ap.share = Integer.parseInt(f[5]); ap.auth = Integer.parseInt(f[6]);
            ap.aprvc = Integer.parseInt(f[7]); ap.connc = Integer.parseInt(f[8]);
            ap.tcc = Integer.parseInt(f[9]); ap.status = Integer.parseInt(f[10]);
            map.computeIfAbsent(f[0], k -> new ArrayList<>()).add(ap);
        }
        return map;
    }

    // ---- request dispatch ----

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/query_share/")) queryShare(ex);
            else if (path.equals("/stat/")) stat(ex);
            else if (path.equals("/forbid_share/")) forbidShare(ex);
            else if (path.equals("/generate_204")) ex.sendResponseHeaders(204, -1);
            else if (path.startsWith("/safe/speedtest/") && path.endsWith(".dat")) sendPattern(ex, SPEEDTEST_SIZE, "application/octet-stream", SPEEDTEST_CHUNK_MS);
            else if (path.equals("/Api/index")) crashReport(ex);
            else if (path.equals("/common_dump.php")) dumpUpload(ex);
            else if (path.equals("/kwifi/update.xml")) updateXml(ex);
            else if (path.equals("/kwifi/kwifi.apk")) sendPattern(ex, APK_SIZE, "application/vnd.android.package-archive", 0);
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // headers were already sent; nothing more to do
            }
        } finally {
            ex.close();
        }
    }

    private void queryShare(HttpExchange ex) throws IOException {
        String uid = textField(ex, "c");
        StringBuilder sb = new StringBuilder();
        synchronized (apsByUser) {
            List<Ap> aps = uid == null ? null : apsByUser.get(uid.trim());
            if (aps == null) {
                sendXor(ex, "{\"err\":\"2\",\"ret\":[]}");
                return;
            }
            sb.append("{\"err\":\"0\",\"ret\":[");
            for (int i = 0; i < aps.size(); i++) {
                Ap a = aps.get(i);
                if (i > 0) sb.append(',');
                sb.append("{\"wid\":").append(jsonString(a.wid)).append(",\"mac\":").append(jsonString(a.mac))
                        .append(",\"ssid\":").append(jsonString(a.ssid)).append(",\"pw\":").append(jsonString(a.pw))
                        .append(",\"share\":").append(a.share).append(",\"auth\":").append(a.auth)
                        .append(",\"aprvc\":").append(a.aprvc).append(",\"connc\":").append(a.connc)
                        .append(",\"tcc\":").append(a.tcc).append(",\"status\":").append(a.status).append('}');
            }
            sb.append("]}");
        }
        sendXor(ex, sb.toString());
    }

    private void stat(HttpExchange ex) throws IOException {
        String c = textField(ex, "c");
        append("stat.log", c == null ? "" : c.replaceAll("[\r\n]+", " "));
        sendXor(ex, "{\"err\":\"0\"}");
    }

    private static final Pattern WID = Pattern.compile("\"wid\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern UID = Pattern.compile("\"uid\"\\s*:\\s*\"([^\"]*)\"");

    private void forbidShare(HttpExchange ex) throws IOException {
        String c = textField(ex, "c");
        Matcher w = WID.matcher(c == null ? "" : c), u = UID.matcher(c == null ? "" : c);
        boolean done = false;
        if (w.find() && u.find()) {
            synchronized (apsByUser) {
                for (Ap a : apsByUser.getOrDefault(u.group(1), List.of())) {
                    if (a.wid.equals(w.group(1))) {
                        a.share = 0;
                        done = true;
                    }
                }
            }
            if (done) append("forbid.log", "uid=" + u.group(1) + " wid=" + w.group(1));
        }
        sendXor(ex, done ? "{\"err\":\"0\"}" : "{\"err\":\"1\"}");
    }

    private void crashReport(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String query = uri.getRawQuery();
        boolean ok = false;
        int at = query == null ? -1 : query.lastIndexOf("&calc=");
        if (at >= 0) {
            String s = CRASH_URL + query.substring(0, at) + "&calc=" + CRC_SALT;
            CRC32 crc = new CRC32();
            crc.update(s.getBytes(StandardCharsets.UTF_8));
            ok = Long.toString(crc.getValue()).equals(query.substring(at + 6));
        }
        String line = uri.getRawPath() + (query == null ? "" : "?" + query);
        append("crash_reports.log", line + " calc_ok=" + ok);
        send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.US_ASCII));
    }

    private void dumpUpload(HttpExchange ex) throws IOException {
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        Multipart mp = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
        String field = mp.filenames.keySet().stream().findFirst().orElse(null);
        if (refuseUploads || field == null) {
            send(ex, 200, "text/plain", "1\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        String name = new File(mp.filenames.get(field)).getName();
        String type = query.getOrDefault("type", "unknown");
        File dir = new File(storeDir, "dumps");
        dir.mkdirs();
        File out = new File(dir, safe(type) + "_" + dumpCounter.incrementAndGet() + "_" + safe(name));
        Files.write(out.toPath(), mp.fields.get(field));
        send(ex, 200, "text/plain", "0\n".getBytes(StandardCharsets.US_ASCII));
    }

    private void updateXml(HttpExchange ex) throws IOException {
        String name = xml(updateVersionName);
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><versionCode>" + updateVersionCode
                + "</versionCode><versionName>" + name + "</versionName><title>KWifi " + name
                + "</title><change>Faster scanning</change><change>Fixes</change>"
                + "<url>http://update.example/kwifi/kwifi.apk</url><size>" + APK_SIZE + "</size></update>";
        send(ex, 200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private static String textField(HttpExchange ex, String name) throws IOException {
        Multipart mp = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
        byte[] v = mp.fields.get(name);
        return v == null ? null : new String(v, StandardCharsets.UTF_8);
    }

    private synchronized void append(String file, String line) throws IOException {
        Files.write(new File(storeDir, file).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void sendXor(HttpExchange ex, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < b.length; i++) {
            b[i] ^= XOR_KEY.charAt(i % XOR_KEY.length());
        }
        send(ex, 200, "application/octet-stream", b);
    }

    /**
     * Streams size deterministic bytes (byte i = i*7+i/256, mod 256) in 64 KiB chunks, pausing
     * chunkMs after each, as a network of limited speed does.
     */
    private static void sendPattern(HttpExchange ex, int size, String type, int chunkMs) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, size);
        byte[] buf = new byte[64 * 1024];
        try (OutputStream os = ex.getResponseBody()) {
            for (int off = 0; off < size; off += buf.length) {
                int n = Math.min(buf.length, size - off);
                for (int i = 0; i < n; i++) {
                    int p = off + i;
                    buf[i] = (byte) (p * 7 + (p >> 8));
                }
                os.write(buf, 0, n);
                if (chunkMs > 0) {
                    try {
                        Thread.sleep(chunkMs);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }

    /** JSON string literal; non-ASCII is written as \\uXXXX so the reply stays ASCII. */
    static String jsonString(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20 || ch > 0x7e) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String safe(String s) {
        return s.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(kv.substring(0, eq), java.net.URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Byte-level multipart/form-data parser: field name -> bytes, plus filenames of file parts. */
    static final class Multipart {
        final Map<String, byte[]> fields = new LinkedHashMap<>();
        final Map<String, String> filenames = new LinkedHashMap<>();

        private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
        private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
        private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

        static Multipart parse(String contentType, byte[] body) {
            Multipart mp = new Multipart();
            Matcher bm = contentType == null ? null : BOUNDARY.matcher(contentType);
            if (bm == null || !bm.find()) return mp;
            byte[] delim = ("--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int p = pos + delim.length;
                if (p + 1 < body.length && body[p] == '-' && body[p + 1] == '-') break; // closing delimiter
                int headStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), p);
                int headEnd = headStart < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                if (headEnd < 0) break;
                int end = indexOf(body, next, headEnd + 4);
                if (end < 0) break;
                String headers = new String(body, headStart + 2, headEnd - headStart - 2, StandardCharsets.UTF_8);
                Matcher nm = NAME.matcher(headers);
                if (nm.find()) {
                    byte[] value = new byte[end - (headEnd + 4)];
                    System.arraycopy(body, headEnd + 4, value, 0, value.length);
                    mp.fields.put(nm.group(1), value);
                    Matcher fm = FILENAME.matcher(headers);
                    if (fm.find()) mp.filenames.put(nm.group(1), fm.group(1));
                }
                pos = end + 2;
            }
            return mp;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
