package com.mellenia.oem.stub;

import com.google.gson.JsonObject;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import okhttp3.Protocol;
import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in of the exchange's server for tests and runs. One HTTPS port on 127.0.0.1 serves the
 * REST paths of both hosts the app uses (the "bt" host and the swap host), the image upload URL
 * and the two websockets (wss://.../ifcontract/realTime, wss://.../ifspot/realTime), with its own
 * certificate for 127.0.0.1 and localhost. The exchange behind it is in memory (Exchange), with
 * market data from stubs/server/market.json (or the file given).
 *
 * <pre>
 *   StubServer server = new StubServer().start();      // ephemeral port
 *   server.installClientTrust();                       // JVM trusts it (trust store, SSLContext, verifier)
 *   String host = server.hostPort();                   // "127.0.0.1:port" for config.properties
 *   String code = server.lastCode("user@example.com"); // latest verification code sent there
 *   server.shutdown();
 * </pre>
 * Run alone: {@code java ... com.mellenia.oem.stub.StubServer [port] [market.json]}.
 */
public final class StubServer {
    private final MockWebServer server = new MockWebServer();
    private final HeldCertificate root, leaf;
    private final HandshakeCertificates serverCerts, clientCerts;
    private final Hub hub = new Hub();
    private final Exchange exchange;
    private ScheduledExecutorService timer;
    private final java.util.ArrayDeque<RecordedRequest> seen = new java.util.ArrayDeque<>();

    public StubServer() { this(defaultData()); }

    public StubServer(Path marketJson) { this(read(marketJson)); }

    private StubServer(JsonObject data) {
        root = new HeldCertificate.Builder().certificateAuthority(0).commonName("stub exchange root").build();
        leaf = new HeldCertificate.Builder().signedBy(root).commonName("127.0.0.1")
                .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build();
        serverCerts = new HandshakeCertificates.Builder().heldCertificate(leaf, root.certificate()).build();
        clientCerts = new HandshakeCertificates.Builder().addTrustedCertificate(root.certificate()).build();
        exchange = new Exchange(data, hub);
        hub.ex = exchange;
        server.useHttps(serverCerts.sslSocketFactory(), false);
        server.setProtocols(List.of(Protocol.HTTP_1_1));
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) { return StubServer.this.dispatch(request); }
        });
    }

    /** market.json beside this source (project base dir or a parent of the working directory), or -Dstub.market=path. */
    private static JsonObject defaultData() {
        String given = System.getProperty("stub.market");
        if (given != null) return read(Paths.get(given));
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/server/market.json");
            if (Files.isRegularFile(p)) return read(p);
        }
        throw new IllegalStateException("stubs/server/market.json not found from " + Paths.get("").toAbsolutePath() + "; set -Dstub.market");
    }

    private static JsonObject read(Path p) {
        try {
            return J.parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + p, e);
        }
    }

    public StubServer start() throws IOException { return start(0); }

    public StubServer start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
        exchange.baseUrl = url();
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stub-server-timer");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleWithFixedDelay(() -> {
            try { exchange.tick(); hub.tickers(); } catch (RuntimeException e) { e.printStackTrace(); }
        }, 3, 3, TimeUnit.SECONDS);
        System.out.println("[stub-server] listening on " + url());
        return this;
    }

    public int port() { return server.getPort(); }

    /** "127.0.0.1:port", the form the app's config.properties values take (the app prepends https://). */
    public String hostPort() { return "127.0.0.1:" + port(); }

    public String url() { return "https://" + hostPort(); }

    /**
     * Makes this JVM trust the server: a PKCS12 trust store holding the root certificate
     * (javax.net.ssl.trustStore, read by OkHttp clients built without their own trust manager),
     * the default SSLContext, HttpsURLConnection's socket factory, and OkHttp's hostname
     * verifier as HttpsURLConnection's default (Android's default is that one).
     */
    public File installClientTrust() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("stub-exchange-root", root.certificate());
        File f = File.createTempFile("stub-exchange-trust", ".p12");
        f.deleteOnExit();
        try (OutputStream out = new FileOutputStream(f)) { ks.store(out, "changeit".toCharArray()); }
        System.setProperty("javax.net.ssl.trustStore", f.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext ctx = clientCerts.sslContext();
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        return f;
    }

    /** Latest verification code sent to an email or phone ("+86 138..." and "86138..." are the same). */
    public String lastCode(String target) { return exchange.lastCodes.get(Exchange.key(target)); }

    /** The app's swap and spot sockets of the account that are subscribed to its private "unicast" pushes. */
    public long unicastSockets(long account) {
        return hub.sessions.stream().filter(s -> s.acct == account && (s.byUid || !s.contract) && s.topics.contains("unicast")).count();
    }

    /** Current code of a Google Authenticator key, for binding GA in a run. */
    public static int gaCode(String base32Key) { return Exchange.totpNow(base32Key); }

    /**
     * Publishes a newer app version for /ifglobal/checkUpdate (update_type 1 optional, 2 forced,
     * 3 on a manual check only) with a download at /files/app-VERSION.apk; version 0 withdraws it.
     */
    public synchronized void publishVersion(int version, int updateType, String name) {
        synchronized (exchange) {
            String file = "app-" + version + ".apk";
            exchange.files.put(file, ("stand-in package " + name).getBytes(StandardCharsets.UTF_8));
            exchange.release = version <= 0 ? null : J.o("url", url() + "/files/" + file, "desc", "Version " + name,
                    "name", name, "version", String.valueOf(version), "update_type", updateType);
        }
    }

    /**
     * Opens an account (email, login password) holding 1000 USDT in its OTC account, with a bank
     * account bound for OTC payments; answers its id.
     */
    public long addAccount(String email, String password) {
        synchronized (exchange) {
            Exchange.Account a = exchange.newAccount(email, "", J.md5(password));
            a.bal(Exchange.OTC, "USDT").avail = new java.math.BigDecimal("1000");
            a.otcAccounts = J.o("status", 1, "code", "", "bank", J.o("account", "", "account_name", "Stand-in User", "qr", "",
                    "number", "6222000000000002", "bank_name", "Test Bank", "branch_name", "Local"));
            return a.id;
        }
    }

    /** The requests served so far (REST calls and websocket upgrades; the latest 500), oldest first. */
    public List<RecordedRequest> requests() {
        synchronized (seen) { return new java.util.ArrayList<>(seen); }
    }

    public void shutdown() throws IOException {
        if (timer != null) timer.shutdownNow();
        hub.closeAll();
        server.shutdown();
    }

    private MockResponse dispatch(RecordedRequest rr) {
        try { server.takeRequest(0, TimeUnit.MILLISECONDS); } catch (InterruptedException ignored) { } // keep the record queue empty
        synchronized (seen) {
            seen.addLast(rr);
            if (seen.size() > 500) seen.removeFirst();
        }
        String path = rr.getRequestUrl() == null ? "/" : rr.getRequestUrl().encodedPath();
        if (path.startsWith("/v1/")) path = path.substring(3);
        if ("websocket".equalsIgnoreCase(rr.getHeader("Upgrade"))) {
            if (path.endsWith("/ifcontract/realTime")) return new MockResponse().withWebSocketUpgrade(hub.listener(true));
            if (path.endsWith("/ifspot/realTime")) return new MockResponse().withWebSocketUpgrade(hub.listener(false));
            return new MockResponse().setResponseCode(404);
        }
        Exchange.Req r = new Exchange.Req();
        r.method = rr.getMethod();
        r.path = path;
        r.url = rr.getRequestUrl();
        r.headers = rr.getHeaders();
        r.raw = rr.getBody().readByteArray();
        r.body = new String(r.raw, StandardCharsets.UTF_8);
        JsonObject env;
        MockResponse resp = new MockResponse();
        try {
            Exchange.Reply reply = exchange.handle(r);
            if (reply.raw != null) {
                return resp.setHeader("Content-Type", reply.type).setBody(new Buffer().write(reply.raw));
            }
            reply.headers.forEach(resp::setHeader);
            env = J.o("errno", "OK", "message", "Success", "data", reply.data);
        } catch (Exchange.Err e) {
            env = J.o("errno", e.errno, "message", e.getMessage(), "data", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            env = J.o("errno", "ERROR", "message", String.valueOf(e), "data", null);
        }
        if (!"OK".equals(J.s(env, "errno"))) System.out.println("[stub-server] " + r.method + " " + path + " -> " + J.s(env, "errno") + ": " + J.s(env, "message"));
        return resp.setHeader("Content-Type", "application/json;charset=UTF-8").setBody(env.toString());
    }

    public static void main(String[] args) throws Exception {
        StubServer s = args.length > 1 ? new StubServer(Paths.get(args[1])) : new StubServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { try { s.shutdown(); } catch (IOException ignored) { } }));
        Thread.currentThread().join();
    }
}
