/*
 * Stand-in for the shop's API server (not the real server): a small HTTP server on 127.0.0.1 that
 * speaks the app's own mapi protocol (query-string params; POST body = AES of the query string;
 * reply = AES(zero-pad(gzip({statusCode, message, data}))) when the request sends
 * "Accept: application/mapi", with the app's own AesCipher) and answers from one plain data file,
 * stubs/server/data.json, looked up by each request's params. What the app writes (profile,
 * addresses, push ids, faces, uploads, cart checks, statistics) is kept in memory and readable
 * here. Routing is by path only, so any host the app's MockConfig rewrites to this server works.
 * Business errors answer HTTP 400 with an encrypted envelope whose statusCode is non-200 (the
 * message is also under "content", the field the app's ErrorMsg reads); a missing or unknown
 * pragma-token where a user is needed answers HTTP 401 (the app's AuthError path).
 */
package apistub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.renlaria.jupiter.mapi.e.AesCipher;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ApiServer {

    /** Data file path, relative to the project root (the working directory of tests and the start). */
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    /** A file the app uploaded through Bee (multipart, field "file"). */
    public static class Upload {
        public final String path;
        public final String fileName;
        public final byte[] bytes;
        public final Map<String, String> fields;
        public final String url;

        Upload(String path, String fileName, byte[] bytes, Map<String, String> fields, String url) {
            this.path = path;
            this.fileName = fileName;
            this.bytes = bytes;
            this.fields = fields;
            this.url = url;
        }
    }

    /** A business error: HTTP status plus the envelope's statusCode and message. */
    public static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http;
        final int code;

        public ApiError(int http, int code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }
    }

    /** One decoded API request. */
    static class Req {
        String method;
        String path;
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>();
        String message = "成功";

        String get(String key) {
            return params.get(key);
        }

        String token() {
            return headers.get("pragma-token");
        }
    }

    interface Route {
        Object handle(Req r);
    }

    private static final Pattern MD5_REF = Pattern.compile("\\$\\{md5:([^}]*)\\}");

    final JSONObject data;
    final ShopApi api;
    final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final List<String> statsBatches = new ArrayList<>();
    private volatile int statsStatus = 200;
    private HttpServer http;
    private ExecutorService pool;

    public ApiServer(String dataPath) throws IOException {
        File file = new File(dataPath == null ? DEFAULT_DATA : dataPath);
        data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        for (Object o : ShopApi.arr(data, "files")) {
            JSONObject f = (JSONObject) o;
            byte[] bytes = f.containsKey("base64") ? Base64.getDecoder().decode(f.getString("base64"))
                    : f.getString("text").getBytes(StandardCharsets.UTF_8);
            files.put(f.getString("path"), bytes);
        }
        api = new ShopApi(this);
        api.register();
    }

    /** Starts on 127.0.0.1 with the default data file; port 0 picks a free port. */
    public static ApiServer start(int port) throws IOException {
        return start(port, null);
    }

    public static ApiServer start(int port, String dataPath) throws IOException {
        ApiServer server = new ApiServer(dataPath);
        server.listen(port);
        return server;
    }

    public synchronized void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1:port": the value for the app's MockConfig mock_server setting. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public String baseUrl() {
        return "http://" + host();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    // ---- what the app wrote ----

    /** Every API request in arrival order: params plus ":method", ":path", ":host", ":token", ":uuid", ":accept". */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    /** The API requests whose path ends with the given suffix, e.g. "getshopinfo.xbl". */
    public synchronized List<Map<String, String>> requests(String pathSuffix) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : requests) {
            if (m.get(":path").endsWith(pathSuffix)) {
                out.add(m);
            }
        }
        return out;
    }

    /** The served files fetched (GET) in arrival order, as path plus query. */
    public synchronized List<String> downloads() {
        return new ArrayList<>(downloads);
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** Statistics batches as received (gunzipped JSON text). */
    public synchronized List<String> statsBatches() {
        return new ArrayList<>(statsBatches);
    }

    /** HTTP status the report endpoint answers from now on (200 by default); a batch it refuses is not kept. */
    public void setStatsStatus(int status) {
        statsStatus = status;
    }

    /** The live user record (profile, addresses, faceUrl, pushId, ...) for a phone number, or null. */
    public JSONObject user(String phone) {
        return api.userByPhone(phone);
    }

    /** Push ids the app uploaded (uploadpushid / registerthirdunionbind), in order. */
    public List<Map<String, String>> pushIds() {
        List<Map<String, String>> out = requests("uploadpushid.xbl");
        out.addAll(requests("registerthirdunionbind"));
        return out;
    }

    /** Pay codes (acquirecode authCode) in the order they were issued. */
    public List<String> issuedPayCodes() {
        synchronized (api) {
            return new ArrayList<>(api.issuedPayCodes);
        }
    }

    /** A till scans the pay code: the owner's redirect poll answers with the payment from then on. */
    public void scanAtTill(String authCode) {
        synchronized (api) {
            api.scannedAtTill.add(authCode);
        }
    }

    /** Cart verify inputs (checkcommodity params) in order. */
    public List<Map<String, String>> cartChecks() {
        return requests("checkcommodity.xbl");
    }

    /**
     * Changes a sold item of a shop in the data, for a test that needs the server's view to move
     * (a price or a status): every entry of the shop's singleItems, clearanceItems, packageItems and
     * multi-spec skuViews whose idKey ("merchId", "skuId", "packageId", ...) equals id gets
     * field = value. Returns how many entries changed.
     */
    public int changeItem(String shopcode, String idKey, int id, String field, Object value) {
        int n = 0;
        synchronized (api) {
            for (JSONObject s : api.stores()) {
                if (!shopcode.equals(s.getString("shopcode"))) {
                    continue;
                }
                List<Object> entries = new ArrayList<>();
                for (String kind : new String[]{"singleItems", "clearanceItems", "packageItems", "multiItems"}) {
                    for (Object o : ShopApi.arr(s, kind)) {
                        entries.add(o);
                        entries.addAll(ShopApi.arr((JSONObject) o, "skuViews"));
                    }
                }
                for (Object o : entries) {
                    JSONObject e = (JSONObject) o;
                    if (e.containsKey(idKey) && e.getIntValue(idKey) == id) {
                        e.put(field, value);
                        n++;
                    }
                }
            }
        }
        return n;
    }

    /** MD5 (lower-case hex) of a served file, e.g. "/download/kingkong-2.1.0.apk". */
    public synchronized String fileMd5(String path) {
        byte[] b = files.get(path);
        return b == null ? null : md5(b);
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** The loaded data (shared, treat as read-only). */
    public JSONObject data() {
        return data;
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            Headers h = ex.getRequestHeaders();
            String contentType = h.getFirst("Content-Type");
            if (path.equals("/stat/v1/appreport")) {
                String text = new String("gzip".equalsIgnoreCase(h.getFirst("Content-Encoding")) ? gunzip(body) : body, StandardCharsets.UTF_8);
                if (statsStatus != 200) {
                    sendBytes(ex, statsStatus, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                synchronized (this) {
                    statsBatches.add(text);
                }
                sendBytes(ex, 200, "application/json;charset=utf-8", "{\"code\":200}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                handleUpload(ex, path, contentType, body);
                return;
            }
            byte[] file = file(path);
            if (file != null && "GET".equals(ex.getRequestMethod())) {
                synchronized (this) {
                    downloads.add(ex.getRequestURI().toString());
                }
                ex.getResponseHeaders().set("X-Content-MD5", md5(file));
                sendBytes(ex, 200, "application/octet-stream", file);
                return;
            }
            if (path.endsWith(".html")) {
                sendBytes(ex, api.h5Exists(path) ? 200 : 404, "text/html;charset=utf-8", api.h5Page(path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            handleApi(ex, path, body);
        } catch (IOException gone) {
            ex.close(); // the client went away (or the server is stopping)
        } catch (RuntimeException t) {
            t.printStackTrace();
            sendBytes(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleApi(HttpExchange ex, String path, byte[] body) throws IOException {
        Headers h = ex.getRequestHeaders();
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = path;
        for (String name : new String[]{"pragma-token", "pragma-uuid", "Accept", "Host", "User-Agent"}) {
            if (h.getFirst(name) != null) {
                r.headers.put(name.toLowerCase().equals("accept") ? "accept" : name, h.getFirst(name));
            }
        }
        String accept = h.getFirst("Accept");
        boolean mapi = accept != null && accept.contains("application/mapi");
        parseQuery(ex.getRequestURI().getRawQuery(), r.params);
        if (body.length > 0) {
            byte[] plain = body;
            if (mapi && body.length % 16 == 0) {
                plain = stripZeros(AesCipher.decrypt(body));
            }
            parseQuery(new String(plain, StandardCharsets.UTF_8), r.params);
        }
        Map<String, String> rec = new LinkedHashMap<>(r.params);
        rec.put(":method", r.method);
        rec.put(":path", path);
        rec.put(":host", orEmpty(h.getFirst("Host")));
        rec.put(":token", orEmpty(r.token()));
        rec.put(":uuid", orEmpty(h.getFirst("pragma-uuid")));
        rec.put(":accept", orEmpty(accept));
        synchronized (this) {
            requests.add(Collections.unmodifiableMap(rec));
        }

        JSONObject env = new JSONObject(true);
        int status = 200;
        Route route = routes.get(path);
        try {
            if (route == null) {
                throw new ApiError(404, 404, "接口不存在: " + path);
            }
            Object out;
            synchronized (api) {
                out = route.handle(r);
            }
            env.put("statusCode", 200);
            env.put("message", r.message);
            if (out != null) {
                env.put("data", out);
            }
        } catch (ApiError e) {
            status = e.http;
            env.put("statusCode", e.code);
            env.put("message", e.getMessage());
            env.put("content", e.getMessage());
            env.put("title", "");
        }
        byte[] json = expand(JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect)).getBytes(StandardCharsets.UTF_8);
        sendBytes(ex, status, "application/json;charset=utf-8", mapi ? AesCipher.encrypt(gzip(json)) : json);
    }

    private void handleUpload(HttpExchange ex, String path, String contentType, byte[] body) throws IOException {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        byte[] fileBytes = null;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary line
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            byte[] part = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = attr(head, "name");
            if ("file".equals(name)) {
                fileName = attr(head, "filename");
                fileBytes = part;
            } else if (name != null) {
                fields.put(name, new String(part, StandardCharsets.UTF_8).trim());
            }
            pos = next;
        }
        JSONObject reply = new JSONObject(true);
        if (fileBytes == null) {
            reply.put("code", 400);
            reply.put("errMsg", "缺少文件");
        } else {
            String url;
            synchronized (this) {
                url = "/upload/" + (uploads.size() + 1) + "-" + (fileName == null ? "file" : fileName);
                files.put(url, fileBytes);
            }
            Upload up = new Upload(path, fileName, fileBytes, fields, baseUrl() + url);
            synchronized (api) {
                reply = api.onUpload(up);
            }
            if (reply.getIntValue("code") == 200) {
                synchronized (this) {
                    uploads.add(up);
                }
            }
        }
        sendBytes(ex, 200, "application/json;charset=utf-8", expand(reply.toJSONString()).getBytes(StandardCharsets.UTF_8));
    }

    /** Replaces ${server}, ${host} and ${md5:/path} in outgoing text. */
    String expand(String text) {
        String out = text.replace("${server}", baseUrl()).replace("${host}", host());
        Matcher m = MD5_REF.matcher(out);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String md5 = fileMd5(m.group(1));
            m.appendReplacement(sb, md5 == null ? "" : md5);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    static byte[] stripZeros(byte[] b) {
        int n = b.length;
        while (n > 0 && b[n - 1] == 0) {
            n--;
        }
        return java.util.Arrays.copyOf(b, n);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] gzip(byte[] b) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(b);
        }
        return out.toByteArray();
    }

    static byte[] gunzip(byte[] b) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(b))) {
            return readAll(in);
        }
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
