/*
 * Stands in for the app's backend server, which cannot be had: a small HTTP server on
 * http://127.0.0.1:3005 (system property backend.port overrides) that answers
 * POST /rest/mobile/v2/<apiName> (see BackendApi), serves the local S3 stand-in folder at
 * GET /s3/<bucket>/<key> and a payment page at GET /payment that always reports "not paid".
 * An API call whose appVersion header is below the system property backend.minAppVersion (read
 * per call, default 0) is refused with 80001, as for an app version the server no longer supports.
 * State is kept in memory, seeded from stubs/backend/data.json (system property backend.data
 * overrides). Compiled as test code; tests and ./start.sh start it in-process.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    public static final int DEFAULT_PORT = 3005;
    private static final String API_PREFIX = "/rest/mobile/v2/";
    /** The address the seed data is written with; rewritten when the server listens elsewhere. */
    private static final String SEED_BASE_URL = "http://127.0.0.1:3005";

    private static BackendServer shared;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String seed;
    private volatile BackendApi api;
    private final String baseUrl;
    private final File s3Dir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private BackendServer(HttpServer server) throws IOException {
        this.server = server;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        this.s3Dir = s3Folder();
        this.seed = new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8)
                .replace(SEED_BASE_URL, baseUrl);
        this.api = new BackendApi(seed, baseUrl);
        seedImages(seed);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext(API_PREFIX, this::handleApi);
        server.createContext("/s3/", this::handleS3);
        server.createContext("/payment", this::handlePayment);
    }

    /** Starts a new server with fresh seed state on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(http);
        // started from a daemon thread so the server's dispatcher thread is a daemon as well and a
        // forgotten server never keeps the JVM alive
        Thread starter = new Thread(http::start, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("[backend] listening on " + backend.baseUrl + " (S3 folder " + backend.s3Dir + ")");
        return backend;
    }

    /** The one shared server of this JVM on the configured port (backend.port, default 3005), started on first call. */
    public static synchronized BackendServer ensureStarted() {
        if (shared == null) {
            int port = Integer.getInteger("backend.port", DEFAULT_PORT);
            try {
                shared = start(port);
            } catch (IOException e) {
                throw new IllegalStateException("backend: cannot listen on 127.0.0.1:" + port, e);
            }
        }
        return shared;
    }

    /** Drops all state and starts again from the seed data, as a fresh server would. */
    public synchronized void reset() {
        api = new BackendApi(seed, baseUrl);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        synchronized (BackendServer.class) {
            if (shared == this) {
                shared = null;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = ensureStarted();
        System.out.println("Backend stand-in running on port " + backend.getPort() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- accessors for tests

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:<port> */
    public String getBaseUrl() {
        return baseUrl;
    }

    public File getS3Dir() {
        return s3Dir;
    }

    /** The last OTP sent (register or social onboarding) for an e-mail, a mobile number or country code + number. */
    public String lastOtp(String emailOrPhone) {
        return api.lastOtp(emailOrPhone);
    }

    public String userToken(String email) {
        return api.userToken(email);
    }

    /** The user's profile as getProfile serves it (ViewProfileModel JSON), or null for an unknown user. */
    public JsonObject storedProfile(String email) {
        return api.storedProfile(email);
    }

    /** The SaveInterviewReq body stored by updateAnswers/saveAnswer, or null. */
    public JsonObject storedAnswers(String email, String interviewID) {
        return api.storedAnswers(email, interviewID);
    }

    /** The SaveFeedbackReq body stored by feedbackResponse, or null. */
    public JsonObject storedFeedback(String email, String interviewID) {
        return api.storedFeedback(email, interviewID);
    }

    /** 1 ("Yes"), 0 ("No") or null, as stored by feedbackResponse action trainingReviewFeedback. */
    public Integer trainingReviewFeedback(String email, String jobID) {
        return api.trainingReviewFeedback(email, jobID);
    }

    public List<String> favourites(String email) {
        return api.favourites(email);
    }

    /** Job IDs the user applied to (applyOpportunity or a submitted specific interview). */
    public List<String> applications(String email) {
        return api.applications(email);
    }

    public Integer points(String email) {
        return api.points(email);
    }

    public String deviceInfo(String email) {
        return api.deviceInfo(email);
    }

    public boolean passwordResetRequested(String email) {
        return api.passwordResetRequested(email);
    }

    // ---------------------------------------------------------------- HTTP

    private void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String apiName = path.substring(API_PREFIX.length());
        JsonObject res;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                res = BackendApi.status(BackendApi.SERVER_ERROR, "POST only");
            } else if (unsupported(exchange.getRequestHeaders().getFirst("appVersion"))) {
                res = BackendApi.status(BackendApi.APP_UNSUPPORTED, "APP_VERSION_NOT_SUPPORTED");
            } else {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                JsonElement parsed = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
                JsonObject req = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                res = api.call(apiName, req, exchange.getRequestHeaders().getFirst("securityToken"));
            }
        } catch (JsonParseException e) {
            res = BackendApi.status(BackendApi.SERVER_ERROR, "Request body is not JSON");
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = BackendApi.status(BackendApi.SERVER_ERROR, String.valueOf(e));
        }
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + path + " -> "
                + res.getAsJsonObject("status").get("resCode").getAsInt());
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean unsupported(String appVersion) {
        try {
            return appVersion != null && Integer.parseInt(appVersion.trim()) < Integer.getInteger("backend.minAppVersion", 0);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void handleS3(HttpExchange exchange) throws IOException {
        String rel = exchange.getRequestURI().getPath().substring("/s3/".length());
        File file = new File(s3Dir, rel).getCanonicalFile();
        boolean inside = file.toPath().startsWith(s3Dir.getCanonicalFile().toPath());
        System.out.println("[backend] GET /s3/" + rel + (inside && file.isFile() ? "" : " -> 404"));
        if (!inside || !file.isFile()) {
            send(exchange, 404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName().toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** Payment is billing, which this server does not do: the page always reports failure to the app. */
    private void handlePayment(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String jobID = "";
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("jobID=")) {
                    jobID = URLDecoder.decode(pair.substring("jobID=".length()), "UTF-8");
                }
            }
        }
        System.out.println("[backend] GET /payment?jobID=" + jobID);
        String html = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Payment</title></head><body><p>Payment for job " + BackendApi.esc(jobID)
                + " is not available on this local test server.</p><script>"
                + "window.onload = function () { if (window.zenleTix) {"
                + " zenleTix.onFailure(\"Payment is not available on this test server.\"); } };"
                + "</script></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- files

    /** The folder shared with the AWS stand-in: videointerview.s3.dir or <java.io.tmpdir>/videointerview-s3. */
    static File s3Folder() {
        String dir = System.getProperty("videointerview.s3.dir");
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "videointerview-s3");
    }

    /** Writes a small PNG for every /s3/<bucket>/<key> the seed data names, unless the object exists. */
    private void seedImages(String seed) throws IOException {
        Matcher m = Pattern.compile(Pattern.quote(baseUrl + "/s3/") + "([^\"\\s]+)").matcher(seed);
        while (m.find()) {
            File file = new File(s3Dir, m.group(1));
            if (!file.isFile()) {
                file.getParentFile().mkdirs();
                int rgb = m.group(1).hashCode() & 0x7f7f7f | 0x404040; // a colour per name
                Files.write(file.toPath(), Png.solid(32, 32, rgb));
            }
        }
    }

    /** backend.data, else stubs/backend/data.json found upwards from the working directory or this class's location. */
    static File dataFile() {
        String path = System.getProperty("backend.data");
        if (path != null) {
            return new File(path);
        }
        List<File> starts = new ArrayList<File>();
        starts.add(new File(System.getProperty("user.dir")));
        try {
            starts.add(new File(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory has to do
        }
        for (File start : starts) {
            for (File dir = start.getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
                File candidate = new File(dir, "stubs/backend/data.json");
                if (candidate.isFile()) {
                    return candidate;
                }
            }
        }
        throw new IllegalStateException("backend: stubs/backend/data.json not found (set -Dbackend.data=<file>)");
    }
}
