// Stands in for the company's auth server and storage server, which cannot be had here: one HTTPS
// process on 127.0.0.1 that answers both the sign-in calls (/Storage9/PALPrivateStorage/...) and the
// storage calls (/FOLDER, /FILE, /SHAREFOLDER, /SCHEDULE, /PHONEBOOK, /LOG, ...) the app makes, from
// the accounts file and the files and tables it keeps under its data folder.
// Start: StubServer.start(port, dataDir) in-process, or  bash stubs/server/run.sh <port> <dataDir>.
package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import stubserver.Accounts.Account;

public final class StubServer {
    /** Reported by GET /Version. */
    static final String VERSION = "9.0.0-stub";
    /** Kept so the level set on it stays: PDFBox reports font fallbacks at INFO and WARNING. */
    private static final java.util.logging.Logger PDFBOX_LOG = java.util.logging.Logger.getLogger("org.apache.pdfbox");

    /** One request as the handlers see it; user is set once the storage Authorization is checked. */
    static final class Req {
        final String method, path, rawPath;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> headers;
        final byte[] body;
        Account user;

        Req(String method, String target, Map<String, String> headers, byte[] body) {
            this.method = method;
            int qm = target.indexOf('?');
            rawPath = qm < 0 ? target : target.substring(0, qm);
            path = pctDecode(rawPath);
            if (qm >= 0) {
                for (String pair : target.substring(qm + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            this.headers = headers;
            this.body = body;
        }

        /** A request header, "" when absent. */
        String h(String name) {
            String v = headers.get(name);
            return v == null ? "" : v;
        }

        /** A header the client URL-encodes (user names, source paths), decoded; def when absent. */
        String hd(String name, String def) {
            String v = h(name);
            return v.isEmpty() ? def : URLDecoder.decode(v, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status, content type, body and extra headers. */
    static final class Resp {
        int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Resp header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        Resp status(int s) {
            status = s;
            return this;
        }

        static Resp ok() {
            return new Resp(200, null, new byte[0]);
        }

        static Resp xml(String xml) {
            return new Resp(200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        /** The error document the client reads with getErrorInfo. */
        static Resp error(int status, String code, String message) {
            StringBuilder sb = new StringBuilder("<Error>");
            tag(sb, "Message", message);
            tag(sb, "Code", code);
            return xml(sb.append("</Error>").toString()).status(status);
        }
    }

    private final SSLServerSocket socket;
    private final ExecutorService pool;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    /** Device id of a sign-in answered PE007 to its account: the password change then comes without a user key. */
    private final Map<String, Account> mustChange = new ConcurrentHashMap<>();
    final Path data;
    final Accounts accounts;
    final Records records;
    final FileStore files;

    private StubServer(int port, Path dataDir) throws Exception {
        System.setProperty("java.awt.headless", "true");
        PDFBOX_LOG.setLevel(java.util.logging.Level.SEVERE);
        data = dataDir.toAbsolutePath();
        Files.createDirectories(data);
        Path accountsFile = data.resolve("accounts.txt");
        if (!Files.exists(accountsFile)) {
            Path def = Path.of(System.getProperty("stub.accounts", "stubs/server/accounts.txt"));
            if (!Files.exists(def)) {
                throw new IllegalStateException("no accounts file in " + data + " and no default at " + def.toAbsolutePath()
                        + " (run from the repository root or set -Dstub.accounts)");
            }
            Files.copy(def, accountsFile);
        }
        accounts = new Accounts(accountsFile);
        records = new Records(data, accounts);
        files = new FileStore(data, records);
        records.files = files;
        Seed.run(this);

        String ks = System.getProperty("stub.keystore"), pass = System.getProperty("stub.storepass");
        if (ks == null || pass == null) throw new IllegalStateException("set -Dstub.keystore and -Dstub.storepass");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(ks))) {
            store.load(in, pass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        // A plain HTTP/1.1 loop over a TLS server socket: com.sun.net.httpserver refuses request
        // lines the client sends, such as the raw '|' in /LOG?except=local|binder|chat.
        socket = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket c = socket.accept();
                    open.add(c);
                    pool.execute(() -> serve(c));
                } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                    // closed by stop(), or a connection that came in while it ran
                }
            }
        });
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) with its data under dataDir. */
    public static StubServer start(int port, Path dataDir) throws Exception {
        return new StubServer(port, dataDir);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
            for (Socket c : open) c.close();
        } catch (IOException ignored) {
            // already closed
        }
        pool.shutdownNow();
    }

    /** Usage: StubServer &lt;port&gt; &lt;dataDir&gt; (needs -Dstub.keystore and -Dstub.storepass). */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: StubServer <port> <dataDir>");
            System.exit(2);
        }
        StubServer s = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("stub server on https://127.0.0.1:" + s.port() + " with data in " + s.data);
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- dispatch

    /** Reads requests from one connection and answers them until the client closes it. */
    private void serve(Socket c) {
        try (c) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = new BufferedOutputStream(c.getOutputStream());
            for (String line = readLine(in); line != null; line = readLine(in)) {
                if (line.isEmpty()) continue;
                String[] rl = line.split(" ");
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int colon = h.indexOf(':');
                    if (colon > 0) headers.putIfAbsent(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
                }
                byte[] body;
                if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
                    java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
                    for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                        b.write(in.readNBytes(n));
                    }
                    while (!readLine(in).isEmpty()) { } // trailers
                    body = b.toByteArray();
                } else {
                    body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
                }
                Resp resp = answer(new Req(rl[0], rl.length > 1 ? rl[1] : "/", headers, body));
                if (Boolean.getBoolean("stub.verbose")) System.err.println(line + " -> " + resp.status);
                StringBuilder head = new StringBuilder("HTTP/1.1 ").append(resp.status).append(resp.status < 300 ? " OK" : " Status").append("\r\n");
                resp.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
                if (resp.type != null) head.append("content-type: ").append(resp.type).append("\r\n");
                boolean noBody = resp.status == 304 || rl[0].equals("HEAD");
                head.append("content-length: ").append(noBody ? 0 : resp.body.length).append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                if (!noBody) out.write(resp.body);
                out.flush();
                if ("close".equalsIgnoreCase(headers.get("Connection"))) break;
            }
        } catch (IOException | RuntimeException e) {
            // connection dropped or unreadable request: nothing more to answer
        } finally {
            open.remove(c);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) >= 0 && ch != '\n') if (ch != '\r') b.write(ch);
        return ch < 0 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    private Resp answer(Req r) {
        try {
            synchronized (this) {
                return route(r);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException | java.time.DateTimeException e) {
            return Resp.error(400, "InvalidArgument", String.valueOf(e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            return Resp.error(500, "InternalError", String.valueOf(e));
        }
    }

    private Resp route(Req r) throws Exception {
        String[] s = segments(r.path);
        String first = s.length == 0 ? "" : s[0];
        switch (first) {
            case "Storage9": return auth(r, s);
            case "Version": return new Resp(200, "text/plain; charset=utf-8", VERSION.getBytes(StandardCharsets.UTF_8));
            case "WEBLINK": return files.webLink(r);
            default: break;
        }
        Resp deny = checkUser(r);
        if (deny != null) return deny;
        Resp resp;
        switch (first) {
            case "TOKENREGIST": resp = records.token(r, s, true); break;
            case "UNTOKENREGIST": resp = records.token(r, s, false); break;
            case "SCHEDULE": resp = records.schedule(r, s); break;
            case "PHONEBOOK": case "PHONEBOOKGROUP": resp = records.phoneBook(r, s); break;
            case "LOG": resp = records.logList(r, s); break;
            case "CALLOUT": case "CALLIN": resp = records.callLog(r, first); break;
            default: resp = files.handle(r); break;
        }
        return accountHeaders(resp, r.user);
    }

    /** Storage calls: Authorization "PalID:VarID:KigyoID:UserKey" from the licence, and the device. */
    private Resp checkUser(Req r) throws IOException {
        Account a = accounts.byAuthorization(r.h("Authorization"));
        if (a == null) return Resp.error(401, "", "unknown credentials");
        if (a.suspended) return Resp.error(403, "SuspendAccount", "account suspended");
        Resp deny = checkDevice(a, r.h("X-Device-Id"), "Device not authorized");
        if (deny != null) return deny;
        r.user = a;
        return null;
    }

    /** Registered devices pass; an unknown one is registered where the account allows it. */
    private Resp checkDevice(Account a, String device, String code) throws IOException {
        if (a.devices.contains(device)) return null;
        if (!a.autoDevice) return Resp.error(401, code, "device not registered");
        if (!device.isEmpty()) {
            a.devices.add(device);
            accounts.save(a);
        }
        return null;
    }

    /** The x-pps-* headers of the account's features, storage use and latest notice. */
    private Resp accountHeaders(Resp resp, Account a) throws IOException {
        a.features.forEach((k, v) -> resp.header("x-pps-" + k, v));
        resp.header("x-pps-autodevice-regist", a.autoDevice ? "1" : "0");
        resp.header("x-pps-storage", used(a) + "/" + a.quotaMB * 1024 * 1024);
        Accounts.Notice n = accounts.latestNotice(a.company);
        if (n != null) resp.header("x-pps-informationseq", n.seq);
        return resp;
    }

    private long used(Account a) throws IOException {
        Path root = files.userRoot(a);
        if (!Files.isDirectory(root)) return 0;
        try (Stream<Path> s = Files.walk(root)) {
            return s.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        }
    }

    // ---------------------------------------------------------------- auth server

    /** /Storage9/PALPrivateStorage/{heartbeat/index | account/{userId} | information/{seq} | changepassword/{userKey}} */
    private Resp auth(Req r, String[] s) throws Exception {
        String op = s.length > 2 ? s[2] : "", arg = s.length > 3 ? s[3] : "";
        switch (op) {
            case "heartbeat":
                return Resp.ok();
            case "account": {
                String company = r.h("KigyoCode");
                if (!accounts.hasCompany(company)) return Resp.error(404, "PE002", "unknown company");
                Account a = accounts.find(company, arg);
                if (a == null || !a.password.equals(r.h("UserPassWord"))) return Resp.error(400, "PE001", "wrong user or password");
                if (a.suspended) return Resp.error(403, "PE006", "account suspended");
                if (a.mustChangePassword) {
                    mustChange.put(r.h("X-Device-Id"), a);
                    return Resp.error(403, "PE007", "password must be changed");
                }
                Resp deny = checkDevice(a, r.h("X-Device-Id"), "PE005");
                if (deny != null) return deny;
                return accountHeaders(Resp.xml(licence(a, accounts.latestNotice(a.company))), a);
            }
            case "information": {
                Accounts.Notice n = null;
                for (Account a : accounts.users) {
                    if (a.devices.contains(r.h("X-Device-Id"))) n = accounts.notice(a.company, arg);
                }
                for (Accounts.Notice x : accounts.notices) if (n == null && x.seq.equals(arg)) n = x;
                if (n == null) return Resp.error(404, "PE002", "no such notice");
                return Resp.xml(licence(null, n));
            }
            case "changepassword":
                return changePassword(r, arg);
            default:
                return Resp.error(404, "", "unknown call");
        }
    }

    private String licence(Account a, Accounts.Notice n) throws IOException {
        StringBuilder sb = new StringBuilder("<Licence>");
        if (a != null) {
            tag(sb, "UserName", a.userName);
            tag(sb, "PalID", a.palId());
            tag(sb, "VarID", a.varId());
            tag(sb, "KigyoID", a.kigyoId());
            tag(sb, "UserKey", a.userKey());
            tag(sb, "SpaceSize", Long.toString(a.quotaMB * 1024 * 1024));
            tag(sb, "UsedSpaceSize", Long.toString(used(a)));
        }
        if (n != null) {
            tag(sb, "InformationSeq", n.seq);
            tag(sb, "InformationDate", n.date);
            tag(sb, "Information", n.text);
        }
        return sb.append("</Licence>").toString();
    }

    /** PUT with x-pps-crid and the encrypted "old\nnew" body (API 2.2), or GET with x-plc-* headers. */
    private Resp changePassword(Req r, String userKey) throws IOException {
        Account a = userKey.isEmpty() ? mustChange.get(r.h("X-Device-Id")) : accounts.byUserKey(userKey);
        if (a == null) return Resp.error(401, "PE005", "unknown user");
        String oldPw, newPw;
        if (r.method.equals("PUT")) {
            String plain;
            try {
                plain = decryptPassword(new String(r.body, StandardCharsets.UTF_8).trim(), r.h("x-pps-crid"));
            } catch (Exception e) {
                return Resp.error(400, "PE001", "body not readable");
            }
            int nl = plain.indexOf('\n');
            if (nl < 0) return Resp.error(400, "PE001", "body not readable");
            oldPw = plain.substring(0, nl);
            newPw = plain.substring(nl + 1);
        } else {
            oldPw = r.h("x-plc-password");
            newPw = r.h("x-plc-newpassword");
        }
        if (!oldPw.equals(a.password)) return Resp.error(404, "PE002", "current password is wrong");
        if (!meetsPolicy(newPw, a)) return Resp.error(400, "PE001", "password does not meet the policy");
        a.password = newPw;
        a.mustChangePassword = false;
        accounts.save(a);
        return Resp.ok();
    }

    /** AES/CBC/PKCS5Padding with key and IV from SHA-256(crid), Base64 text: the client's scheme. */
    static String decryptPassword(String base64, String crid) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(crid.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(d, 0, 16, "AES"), new IvParameterSpec(d, 16, 16));
        return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** password-policy = minLength,digit,letter,capital,symbol,differFromCurrent. */
    private static boolean meetsPolicy(String pw, Account a) {
        String[] p = a.features.getOrDefault("password-policy", "0,0,0,0,0,0").split(",");
        if (pw.isEmpty() || pw.length() < Integer.parseInt(p[0])) return false;
        if (p[1].equals("1") && !pw.matches(".*[0-9].*")) return false;
        if (p[2].equals("1") && !pw.matches(".*[a-zA-Z].*")) return false;
        if (p[3].equals("1") && !pw.matches(".*[A-Z].*")) return false;
        if (p[4].equals("1") && !pw.matches(".*[^a-zA-Z0-9].*")) return false;
        return !(p[5].equals("1") && pw.equals(a.password));
    }

    // ---------------------------------------------------------------- shared helpers

    /** Non-empty path segments. */
    static String[] segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    /** Decodes %XX (UTF-8) only; '+' and stray '%' stay as they are. */
    static String pctDecode(String s) {
        if (s.indexOf('%') < 0) return s;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Appends &lt;name&gt;value&lt;/name&gt; with no whitespace, as the client's parsers need. */
    static void tag(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>');
        String v = value == null ? "" : value;
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c >= 0x20 || c == '\n' || c == '\t') sb.append(c);
        }
        sb.append("</").append(name).append('>');
    }

    static String rfc1123(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    /** Parses the client's RFC 1123 dates; def when absent or unreadable. */
    static long parseDate(String s, long def) {
        if (s == null || s.isBlank()) return def;
        for (String p : new String[]{"EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm:ss Z"}) {
            try {
                return new SimpleDateFormat(p, Locale.US).parse(s.trim()).getTime();
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return def;
    }

    /** The root element of a client XML body. */
    static Element parseXml(byte[] body) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            try {
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (javax.xml.parsers.ParserConfigurationException unsupported) {
                // a parser without this switch reads no DTD from these bodies either way
            }
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("body is not XML: " + e.getMessage());
        }
    }

    static List<Element> children(Element e, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) out.add((Element) n);
        }
        return out;
    }

    static Element child(Element e, String name) {
        List<Element> c = children(e, name);
        return c.isEmpty() ? null : c.get(0);
    }

    static String text(Element e, String name) {
        Element c = child(e, name);
        return c == null ? "" : c.getTextContent();
    }
}
