// Stand-in server for the app's outside services: the backend (plain HTTP on 127.0.0.1:<port>) and,
// on HTTPS 127.0.0.1:443, Google's web services (maps.googleapis.com) and the customer picture
// upload (www.jobs-service.example, www.service.example), the company's web pages (www.company.example
// /policies/<lang>/..., and the reward terms and redeem pages under www.service.example/JobsWebServ/v2_00/)
// and Facebook's Graph API (graph.facebook.com, see Facebook.java). Makes a self-signed certificate for those
// host names with keytool and writes into the work folder the hosts file, trust store and JVM flags
// the app's JVM needs to reach it.
//
//   java -cp <classes> standin.backend.Server [port] [workdir]     (defaults 8087 target/standin)
//   Server s = Server.start(8087, new File("target/standin")); ... s.backendUrl() ... s.stop();
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server {

    public static final String PASSWORD = "standin";
    static final String[] HOSTS = {"maps.googleapis.com", "www.jobs-service.example", "www.service.example", "graph.facebook.com", "www.company.example"};
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static Server running;
    /** The company's web pages by file name (and the reward terms and redeem pages): their titles. */
    private static final Map<String, String> PAGES = new LinkedHashMap<String, String>();

    static {
        PAGES.put("AppFAQ", "Frequently asked questions");
        PAGES.put("privacy", "Privacy policy");
        PAGES.put("AppTandC", "Terms and conditions");
        PAGES.put("carcash", "Car cash");
        PAGES.put("Terms", "Terms");
        PAGES.put("Redeem", "Redeem your points");
    }

    private final File workdir;
    private final int port;
    private final Backend backend;
    private final Google google;
    private final Facebook facebook = new Facebook();
    private final String companyName;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;
    private int pictures;

    private Server(int port, File workdir, Map<String, Object> seed) {
        this.port = port;
        this.workdir = workdir;
        this.google = new Google(seed);
        this.backend = new Backend(seed, google);
        this.companyName = String.valueOf(seed.get("companyName"));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8087;
        File dir = new File(args.length > 1 ? args[1] : "target/standin");
        Server s = start(port, dir);
        System.out.println("Stand-in backend: " + s.backendUrl());
        System.out.println("HTTPS stand-in for " + String.join(", ", HOSTS) + " on 127.0.0.1:" + httpsPort());
        System.out.println("JVM flags for the app (also in " + new File(s.workdir, "jvm-flags.txt") + "):");
        System.out.println(s.jvmFlags());
    }

    /**
     * Starts the servers (or returns the one already running in this JVM), after writing the hosts
     * file, certificate and trust store into workdir. Sets jdk.net.hosts.file and the
     * javax.net.ssl trust store properties of this JVM when they are not set yet.
     */
    public static synchronized Server start(int port, File workdir) throws Exception {
        if (running != null) return running;
        workdir = workdir.getAbsoluteFile();
        if (!workdir.isDirectory() && !workdir.mkdirs()) throw new IOException("Can't make " + workdir);
        Server s = new Server(port, workdir, loadSeed());
        s.writeHostsFile();
        s.makeCertificates();
        write(new File(workdir, "jvm-flags.txt"), s.jvmFlags() + "\n");
        setIfUnset("jdk.net.hosts.file", new File(workdir, "hosts").getPath());
        setIfUnset("javax.net.ssl.trustStore", new File(workdir, "truststore.jks").getPath());
        setIfUnset("javax.net.ssl.trustStorePassword", PASSWORD);
        setIfUnset("javax.net.ssl.trustStoreType", "JKS");
        s.listen();
        running = s;
        return s;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        synchronized (Server.class) {
            if (running == this) running = null;
        }
    }

    public String backendUrl() {
        return "http://127.0.0.1:" + port + "/JobsWebServ/v2_00/Impl";
    }

    public File workdir() {
        return workdir;
    }

    /** The JVM options the app's JVM needs (also written to workdir/jvm-flags.txt). */
    public String jvmFlags() {
        return "-Djdk.net.hosts.file=" + new File(workdir, "hosts").getPath()
                + " -Djavax.net.ssl.trustStore=" + new File(workdir, "truststore.jks").getPath()
                + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD
                + " -Djavax.net.ssl.trustStoreType=JKS";
    }

    static int httpsPort() {
        return Integer.getInteger("standin.httpsPort", 443);
    }

    private static void setIfUnset(String key, String value) {
        if (System.getProperty(key) == null) System.setProperty(key, value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> loadSeed() throws IOException {
        String path = System.getProperty("standin.seed");
        File f = path != null ? new File(path) : new File("stubs/standin/backend/seed.json");
        InputStream in;
        if (f.isFile()) {
            in = new FileInputStream(f);
        } else {
            in = Server.class.getResourceAsStream("seed.json");
            if (in == null) throw new IOException("seed.json not found: run from the project folder or set -Dstandin.seed=FILE");
        }
        try {
            return (Map<String, Object>) Json.parse(new String(readAll(in), UTF8));
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- files

    private void writeHostsFile() throws IOException {
        StringBuilder b = new StringBuilder("127.0.0.1 localhost");
        for (String h : HOSTS) b.append(' ').append(h);
        write(new File(workdir, "hosts"), b.append("\n::1 localhost\n").toString());
    }

    private static void write(File f, String text) throws IOException {
        OutputStream out = new FileOutputStream(f);
        try {
            out.write(text.getBytes(UTF8));
        } finally {
            out.close();
        }
    }

    /** Key pair for the HTTPS hosts (keytool) and a trust store with it plus the JDK's own CAs. */
    private void makeCertificates() throws Exception {
        File key = new File(workdir, "server.p12"), trust = new File(workdir, "truststore.jks");
        if (key.isFile() && trust.isFile() && namesAll(key)) return;
        key.delete();
        StringBuilder san = new StringBuilder("SAN=");
        for (String h : HOSTS) san.append("dns:").append(h).append(',');
        san.append("dns:localhost,ip:127.0.0.1");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=Stand-in services", "-ext", san.toString(),
                "-keystore", key.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), UTF8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(key);
        try {
            ks.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyStore ts = KeyStore.getInstance("JKS");
        ts.load(null, null);
        ts.setCertificateEntry("standin", ks.getCertificate("standin"));
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        if (!cacerts.isFile()) cacerts = new File(System.getProperty("java.home"), "jre/lib/security/cacerts");
        if (cacerts.isFile()) {
            KeyStore ca = KeyStore.getInstance(KeyStore.getDefaultType());
            FileInputStream cin = new FileInputStream(cacerts);
            try {
                ca.load(cin, null);
            } finally {
                cin.close();
            }
            for (Enumeration<String> e = ca.aliases(); e.hasMoreElements(); ) {
                String alias = e.nextElement();
                Certificate cert = ca.getCertificate(alias);
                if (cert != null) ts.setCertificateEntry("jdk-" + alias, cert);
            }
        }
        FileOutputStream fo = new FileOutputStream(trust);
        try {
            ts.store(fo, PASSWORD.toCharArray());
        } finally {
            fo.close();
        }
    }

    /** Whether the kept certificate was made for every host in HOSTS (the list may have grown). */
    private static boolean namesAll(File key) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(key);
        try {
            ks.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        String names = String.valueOf(((java.security.cert.X509Certificate) ks.getCertificate("standin")).getSubjectAlternativeNames());
        for (String h : HOSTS) if (!names.contains(h)) return false;
        return true;
    }

    private SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(new File(workdir, "server.p12"));
        try {
            ks.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- serving

    private void listen() throws Exception {
        pool = Executors.newCachedThreadPool();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex, false);
            }
        });
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort()), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex, true);
            }
        });
        https.setExecutor(pool);
        http.start();
        https.start();
    }

    private void serve(HttpExchange ex, boolean secure) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.US);
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/JobsWebServ/v2_00/Impl") && !secure || path.startsWith("/JobsWebServ/v2_00/Impl") && host.isEmpty()) {
                Object req;
                try {
                    req = Json.parse(new String(body, UTF8));
                } catch (RuntimeException e) {
                    req = null;
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> answer = req instanceof Map ? backend.handle((Map<String, Object>) req)
                        : Json.o("results", Json.a(Json.o("data", Backend.err("ERROR", "The request is not JSON.", null))),
                        "result", Backend.result("ERROR", null, "The request is not JSON.", null));
                send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(UTF8));
            } else if (path.startsWith("/maps/api/") && (host.equals("maps.googleapis.com") || !secure || host.startsWith("127."))) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                if (body.length > 0 && new String(body, UTF8).contains("=") && !new String(body, UTF8).trim().startsWith("{")) q.putAll(query(new String(body, UTF8)));
                send(ex, 200, "application/json; charset=UTF-8", Json.write(google.handle(path.substring("/maps/api/".length()), q)).getBytes(UTF8));
            } else if (host.equals("graph.facebook.com") && secure && path.matches("/\\d+/picture")) {
                // The picture is a generated 96 by 96 PNG square in a single colour taken from the
                // path, sent with status 200, and any query parameters such as type, width, height
                // or redirect are ignored; Facebook's Graph API instead answers /{id}/picture with
                // a redirect to the user's actual profile image, or with JSON when redirect=false
                // is given.
                send(ex, 200, "image/png", placeholder("facebook" + path));
            } else if (host.equals("graph.facebook.com") && secure) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                if (body.length > 0) q.putAll(query(new String(body, UTF8)));
                Map<String, Object> answer = facebook.handle(ex.getRequestMethod(), path, q);
                send(ex, answer.containsKey("error") ? 400 : 200, "application/json; charset=UTF-8", Json.write(answer).getBytes(UTF8));
            } else if (path.startsWith("/JobsWebServ/v2_00/CustImage")) {
                picture(ex, path, host, body, secure);
            } else if (host.equals("www.company.example") && path.matches("/policies/[a-z]{2}/\\w+\\.(html|pdf)") && PAGES.containsKey(path.replaceAll(".*/|\\..*", ""))
                    || path.matches("/JobsWebServ/v2_00/(Terms|Redeem)")) {
                String name = path.replaceAll(".*/|\\..*", ""), q = ex.getRequestURI().getQuery();
                String title = PAGES.get(name) + (q == null ? "" : " (" + q.replace('=', ' ') + ")")
                        + (path.startsWith("/policies/") ? " [" + path.substring(10, 12) + "]" : "");
                if (path.endsWith(".pdf") || name.equals("Terms")) {
                    send(ex, 200, "application/pdf", pdf(title));
                } else {
                    send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                            + "</title></head><body><h1>" + title + "</h1><p>" + companyName + "</p></body></html>").getBytes(UTF8));
                }
            } else {
                send(ex, 404, "text/plain", ("Not served here: " + host + path).getBytes(UTF8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    private void picture(HttpExchange ex, String path, String host, byte[] body, boolean secure) throws IOException {
        String method = ex.getRequestMethod();
        File dir = new File(workdir, "pictures");
        if (method.equals("GET") || method.equals("HEAD")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            File f = new File(dir, name);
            if (!f.isFile() && name.matches("(carclass|car|driver)-[A-Za-z0-9]+\\.png")) {
                send(ex, 200, "image/png", placeholder(name));
                return;
            }
            if (name.isEmpty() || name.contains("..") || !f.isFile()) {
                send(ex, 404, "text/plain", ("No picture " + name).getBytes(UTF8));
                return;
            }
            byte[] data = readAll(new FileInputStream(f));
            boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
            send(ex, 200, png ? "image/png" : "image/jpeg", data);
            return;
        }
        String credHeader = ex.getRequestHeaders().getFirst("Credentials");
        Map<String, Object> cred = null;
        try {
            Object c = credHeader == null ? null : Json.parse(credHeader);
            if (c instanceof Map) {
                @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) c;
                cred = m;
            }
        } catch (RuntimeException e) {
            cred = null;
        }
        if (method.equals("DELETE")) {
            if (cred != null) backend.setPicture(cred, "");
            send(ex, 200, "application/json", "{\"result\":\"deleted\"}".getBytes(UTF8));
            return;
        }
        byte[] file = filePart(body, ex.getRequestHeaders().getFirst("Content-Type"));
        if (file == null || file.length == 0) {
            send(ex, 200, "application/json", "{\"error\":\"no file part\"}".getBytes(UTF8));
            return;
        }
        if (!dir.isDirectory()) dir.mkdirs();
        int n;
        synchronized (this) {
            n = ++pictures;
        }
        boolean png = file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
        String name = "cust-" + System.currentTimeMillis() + "-" + n + (png ? ".png" : ".jpg");
        OutputStream out = new FileOutputStream(new File(dir, name));
        try {
            out.write(file);
        } finally {
            out.close();
        }
        String base = secure && !host.isEmpty() && !host.startsWith("127.") ? "https://" + host : "http://127.0.0.1:" + port;
        String url = base + "/JobsWebServ/v2_00/CustImage/" + name + "?id=" + n;
        if (cred != null) backend.setPicture(cred, url);
        send(ex, 200, "application/json", Json.write(Json.o("pictureUrl", url)).getBytes(UTF8));
    }

    /** A one-page PDF 1.4 (US Letter) with one line of Helvetica text; the xref gives each object's byte offset. */
    static byte[] pdf(String line) {
        String stream = "BT /F1 18 Tf 72 700 Td (" + line.replaceAll("[^ -~]", "?").replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int at = b.length();
        b.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(at).append("\n%%EOF\n");
        return b.toString().getBytes(Charset.forName("US-ASCII"));
    }

    /** A plain square in a colour taken from the name, for the car and driver pictures. */
    static byte[] placeholder(String name) throws IOException {
        System.setProperty("java.awt.headless", "true");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.55f, 0.8f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The content of the first multipart part that carries a file (else the first part). */
    static byte[] filePart(byte[] body, String contentType) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return body;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        byte[] first = null;
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int headStart = at + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), headStart);
            if (headEnd < 0) break;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(UTF8), headEnd + 4);
            if (next < 0) next = body.length;
            String head = new String(body, headStart, headEnd - headStart, UTF8);
            byte[] part = new byte[next - headEnd - 4];
            System.arraycopy(body, headEnd + 4, part, 0, part.length);
            if (head.contains("filename=")) return part;
            if (first == null) first = part;
            at = next + 2 < body.length ? indexOf(body, delim, next + 2) : -1;
        }
        return first;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq < 0) continue;
            q.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, data.length);
            ex.getResponseBody().write(data);
        }
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
