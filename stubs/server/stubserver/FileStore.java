// Stands in for the file side of the company storage server: each user's own folder tree and the
// company's shared folders kept on disk under the data folder, with their metadata (owner, author,
// dates, edit permission, lock, trash origin) in a table beside them. Serves listings (XML and CSV),
// search, object info, thumbnails, ranged downloads, folders, resumable uploads, delete, move,
// rename, trash and restore, copy, lock and edit permission, chat rooms, web links and PDF pages.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import stubserver.Accounts.Account;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class FileStore {

    /** A file or folder: namespace "my" (the user's own tree) or "share" (rel starts with the share). */
    static final class Item {
        final String ns, rel;
        final Path file;

        Item(String ns, String rel, Path file) {
            this.ns = ns;
            this.rel = rel;
            this.file = file;
        }

        String name() {
            return rel.substring(rel.lastIndexOf('/') + 1);
        }

        boolean isDir() {
            return Files.isDirectory(file);
        }

        boolean exists() {
            return Files.exists(file);
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String EMPTY_MD5 = "d41d8cd98f00b204e9800998ecf8427e";

    private final Path data;
    private final Records rec;
    final Table meta, chatDeleted, links;

    FileStore(Path data, Records rec) throws IOException {
        this.data = data;
        this.rec = rec;
        meta = new Table(data.resolve("meta.tbl"), "path");
        chatDeleted = new Table(data.resolve("chatdeleted.tbl"), "id");
        links = new Table(data.resolve("weblinks.tbl"), "key");
    }

    // ---------------------------------------------------------------- paths and metadata

    Path userRoot(Account a) {
        return data.resolve(a.company).resolve("users").resolve(a.userId);
    }

    Path shareRoot(String company) {
        return data.resolve(company).resolve("shares");
    }

    /** Namespace of a path prefix (first segment), or null for one that is not a file resource. */
    static String ns(String prefix) {
        switch (prefix) {
            case "FOLDER": case "FILE": case "OBJECT": case "SEARCH":
            case "MEMOCAT": case "MEMOFILE": case "MEMOSEARCH": case "PDF":
                return "my";
            case "SHAREFOLDER": case "SHAREFILE": case "SHAREOBJECT": case "SHARESEARCH": case "LOCKSHAREFILE":
            case "SHAREPERMISSION": case "CHATROOM": case "CHATPLAIN": case "CHATSEARCH": case "SHAREPDF":
                return "share";
            default:
                return null;
        }
    }

    /** Resolves a client path such as /FILE/a/b.txt; null when the user may not reach it. */
    Item resolve(Account a, String path) {
        String[] s = StubServer.segments(path);
        if (s.length == 0 || ns(s[0]) == null) return null;
        return item(a, ns(s[0]), String.join("/", java.util.Arrays.copyOfRange(s, 1, s.length)));
    }

    Item item(Account a, String ns, String relPath) {
        String[] s = StubServer.segments(relPath);
        for (String seg : s) if (seg.equals("..") || seg.equals(".")) return null;
        String rel = s.length == 0 ? "" : "/" + String.join("/", s);
        Path root = ns.equals("my") ? userRoot(a) : shareRoot(a.company);
        if (ns.equals("share") && s.length > 0 && !a.shares.containsKey(s[0])) return null;
        return new Item(ns, rel, root.resolve(rel.isEmpty() ? "" : rel.substring(1)));
    }

    /**
     * The item a request names. Paths the client sends unencoded keep a stored name's %XX
     * (chat and memo texts) only in the raw form, so that is tried when the decoded one is absent.
     */
    private static Item find(Req r, java.util.function.Function<String, Item> f) {
        Item it = f.apply(r.path);
        if ((it == null || !it.exists()) && !r.rawPath.equals(r.path)) {
            Item alt = f.apply(r.rawPath);
            if (alt != null && alt.exists()) return alt;
        }
        return it;
    }

    Item child(Item dir, String name) {
        return new Item(dir.ns, dir.rel + "/" + name, dir.file.resolve(name));
    }

    Item parent(Item it) {
        String p = it.rel.substring(0, Math.max(0, it.rel.lastIndexOf('/')));
        return new Item(it.ns, p, it.file.getParent());
    }

    String key(Path p) {
        return rel(data, p).substring(1);
    }

    /** "/a/b" for base/a/b, "" for base itself, whatever the platform's separator. */
    static String rel(Path base, Path p) {
        StringBuilder sb = new StringBuilder();
        for (Path n : base.relativize(p)) if (!n.toString().isEmpty()) sb.append('/').append(n);
        return sb.toString();
    }

    String resourceName(Item it, boolean dir) {
        if (it.ns.equals("my")) {
            boolean memo = it.rel.startsWith("/.MEMO.");
            return (dir ? (memo ? "/MEMOCAT" : "/FOLDER") : (memo ? "/MEMOFILE" : "/FILE")) + it.rel;
        }
        boolean chat = it.rel.contains("/.CHAT.");
        return (dir ? (chat ? "/CHATROOM" : "/SHAREFOLDER") : (chat ? "/CHATPLAIN" : "/SHAREFILE")) + it.rel;
    }

    static String newId() {
        return String.format("%016x", RANDOM.nextLong());
    }

    /** Metadata of an existing item, made up from the file itself the first time it is seen. */
    Map<String, String> meta(Item it, Account a) {
        Map<String, String> m = meta.get(key(it.file));
        if (m == null) {
            m = new LinkedHashMap<>();
            m.put("path", key(it.file));
            m.put("id", newId());
            boolean mine = it.ns.equals("my");
            m.put("owner", mine ? a.userId : "admin");
            m.put("ownername", mine ? a.userName : "Administrator");
            m.put("author", m.get("owner"));
            m.put("authorname", m.get("ownername"));
            long t = mtime(it.file);
            m.put("created", Long.toString(t));
            m.put("modified", Long.toString(t));
            m.put("stamp", Long.toString(t));
            m.put("perm", "0");
            meta.put(m);
        }
        return m;
    }

    /** Fresh metadata for an item this call creates, owned and authored by the user. */
    Map<String, String> create(Item it, Account a) {
        Map<String, String> m = new LinkedHashMap<>();
        String now = Long.toString(System.currentTimeMillis());
        m.put("path", key(it.file));
        m.put("id", newId());
        m.put("owner", a.userId);
        m.put("ownername", a.userName);
        m.put("author", a.userId);
        m.put("authorname", a.userName);
        m.put("created", now);
        m.put("modified", now);
        m.put("stamp", now);
        m.put("perm", "0");
        return m;
    }

    private static long mtime(Path p) {
        try {
            return Files.getLastModifiedTime(p).toMillis();
        } catch (IOException e) {
            return System.currentTimeMillis();
        }
    }

    /** Drops the metadata of a path and everything under it. */
    private void dropMeta(Path p) {
        String k = key(p);
        meta.rows.keySet().removeIf(x -> x.equals(k) || x.startsWith(k + "/"));
        meta.save();
    }

    /** Moves metadata keys along with a moved file or folder. */
    private void moveMeta(Path from, Path to) {
        String f = key(from), t = key(to);
        List<Map<String, String>> moved = new ArrayList<>();
        meta.rows.entrySet().removeIf(e -> {
            if (e.getKey().equals(f) || e.getKey().startsWith(f + "/")) {
                e.getValue().put("path", t + e.getKey().substring(f.length()));
                moved.add(e.getValue());
                return true;
            }
            return false;
        });
        for (Map<String, String> m : moved) meta.rows.put(m.get("path"), m);
        meta.save();
    }

    /** Where missing parent folders are made on the fly: dated media folders and system folders. */
    static boolean autoArea(Item it) {
        String r = it.rel;
        return r.contains("/.Trash.") || r.contains("/.Favorite.") || r.contains("/.MEMO.") || r.contains("/.CHAT.")
                || (it.ns.equals("my") && (r.startsWith("/Photos") || r.startsWith("/Memo") || r.startsWith("/Recorder")));
    }

    /** Makes the missing folders of dir (an auto area) with metadata; false if that is not allowed. */
    private boolean ensureDir(Item dir, Account a) throws IOException {
        if (dir.isDir()) return true;
        if (dir.rel.isEmpty()) {
            Files.createDirectories(dir.file);
            return true;
        }
        if (dir.exists() || !autoArea(dir) && !(dir.ns.equals("share") && dir.rel.indexOf('/', 1) < 0)) {
            return false;
        }
        if (!ensureDir(parent(dir), a)) return false;
        Files.createDirectories(dir.file);
        meta.put(create(dir, a));
        return true;
    }

    static boolean lockedByOther(Map<String, String> m, Account a) {
        String l = m.getOrDefault("lockid", "");
        return !l.isEmpty() && !l.equals(a.userId);
    }

    // ---------------------------------------------------------------- listing entries

    /** The fields the client reads for one file or folder. */
    Map<String, String> entry(Item it, Account a) throws IOException {
        boolean dir = it.isDir();
        Map<String, String> m = meta(it, a);
        Map<String, String> e = new LinkedHashMap<>();
        e.put("Name", it.name());
        e.put("resourcename", resourceName(it, dir));
        e.put("folderid", m.get("id"));
        e.put("fullpath", it.rel);
        e.put("Type", dir ? "folder" : "file");
        e.put("Size", dir ? "0" : Long.toString(Files.size(it.file)));
        if (!dir) {
            if (!m.containsKey("md5")) {
                m.put("md5", md5(it.file));
                meta.save();
            }
            e.put("MD5", m.get("md5"));
        }
        e.put("owner", m.get("owner"));
        e.put("ownername", m.get("ownername"));
        e.put("creationdate", StubServer.rfc1123(Long.parseLong(m.get("created"))));
        e.put("author", m.get("author"));
        e.put("authorname", m.get("authorname"));
        e.put("LastModified", StubServer.rfc1123(Long.parseLong(m.get("modified"))));
        e.put("timestamp", m.get("stamp"));
        e.put("editpermission", m.getOrDefault("perm", "0"));
        if (it.ns.equals("share") && it.rel.indexOf('/', 1) < 0 && !it.rel.isEmpty()) {
            e.put("isReadOnly", a.shares.get(it.name()) ? "1" : "0");
        }
        for (String[] f : new String[][]{{"orig", "OriginalPath"}, {"preauthor", "PreAuthor"},
                {"preauthorname", "PreAuthorname"}, {"lockid", "lockUserId"}, {"lockname", "lockUserName"}}) {
            if (!m.getOrDefault(f[0], "").isEmpty()) e.put(f[1], m.get(f[0]));
        }
        if (m.containsKey("premodified")) e.put("PreModified", StubServer.rfc1123(Long.parseLong(m.get("premodified"))));
        if (m.containsKey("locktime")) e.put("lockStartTime", StubServer.rfc1123(Long.parseLong(m.get("locktime"))));
        return e;
    }

    static void xmlEntry(StringBuilder sb, Map<String, String> e) {
        sb.append("<Contents>");
        e.forEach((k, v) -> StubServer.tag(sb, k, v));
        sb.append("</Contents>");
    }

    private static final String[] CSV_COLUMNS = {"editpermission", "LastModified", "Name", "Size", "Type", "author",
        "authorname", "creationdate", "fullpath", "owner", "ownername", "timestamp", "resourcename", "folderid", "MD5",
        "lockUserId", "lockUserName", "lockStartTime"};

    static void csvEntry(StringBuilder sb, Map<String, String> e) {
        String sep = "";
        for (String c : CSV_COLUMNS) {
            String v = e.getOrDefault(c, "").replace("\\", "\\\\").replace("\"", "\\\"");
            sb.append(sep).append('"').append(v).append('"');
            sep = ",";
        }
        sb.append('\n');
    }

    static Resp list(List<Map<String, String>> entries, boolean csv) {
        StringBuilder sb = new StringBuilder();
        if (!csv) sb.append("<ListBucketResult>");
        for (Map<String, String> e : entries) {
            if (csv) csvEntry(sb, e);
            else xmlEntry(sb, e);
        }
        if (csv) return new Resp(200, "text/csv; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
        return Resp.xml(sb.append("</ListBucketResult>").toString());
    }

    private List<Item> children(Item dir) throws IOException {
        List<Item> out = new ArrayList<>();
        try (Stream<Path> s = Files.list(dir.file)) {
            s.sorted(Comparator.comparing(p -> p.getFileName().toString()))
                    .forEach(p -> out.add(child(dir, p.getFileName().toString())));
        }
        return out;
    }

    private List<Item> shareItems(Account a) throws IOException {
        List<Item> out = new ArrayList<>();
        for (String s : a.shares.keySet()) {
            Item it = item(a, "share", s);
            if (!it.exists()) {
                Files.createDirectories(it.file);
                Map<String, String> m = create(it, a);
                m.put("owner", "admin");
                m.put("ownername", "Administrator");
                meta.put(m);
            }
            out.add(it);
        }
        return out;
    }

    /** Folder ids of the user's shared folders, the targets of department-wide records. */
    Set<String> shareIds(Account a) {
        Set<String> ids = new HashSet<>();
        try {
            for (Item it : shareItems(a)) ids.add(meta(it, a).get("id"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return ids;
    }

    // ---------------------------------------------------------------- request entry

    Resp handle(Req r) throws IOException {
        String[] s = StubServer.segments(r.path);
        String prefix = s.length == 0 ? "" : s[0];
        switch (prefix) {
            case "CHATROOMLIST": return chatRooms(r);
            case "ACL": return members(r, s);
            case "MAKEURL": return makeLink(r);
            case "PDF": case "SHAREPDF": return r.method.equals("POST") ? pdfNotes(r, s) : pdfPage(r);
            default: break;
        }
        Item it = find(r, p -> resolve(r.user, p));
        if (it == null) return Resp.error(404, "NoSuchKey", "not found");
        switch (r.method) {
            case "GET":
                if (r.query.containsKey("md5")) return uploadOffset(r, it);
                if (r.query.containsKey("thumbnail")) return thumbnail(it, r.query.get("thumbnail"));
                if (prefix.endsWith("SEARCH") || r.query.containsKey("filename") || r.query.containsKey("authname")) {
                    return search(r, it);
                }
                if (prefix.endsWith("OBJECT")) {
                    if (!it.exists()) return Resp.error(404, "NoSuchKey", "not found");
                    return list(List.of(entry(it, r.user)), false);
                }
                if (it.exists() && !it.isDir()) return download(r, it);
                return listing(r, it);
            case "POST":
                return r.query.containsKey("md5") ? uploadBlock(r, it) : makeFolder(r, it);
            case "PUT":
                if (prefix.equals("LOCKSHAREFILE") || prefix.equals("SHAREPERMISSION")) return property(r, it, prefix);
                if (r.query.containsKey("md5")) return uploadBlock(r, it);
                if (!r.h("x-pps-copy-src").isEmpty()) return copy(r, it);
                return move(r, it);
            case "DELETE":
                return delete(r, it);
            default:
                return Resp.error(400, "InvalidArgument", "method");
        }
    }

    // ---------------------------------------------------------------- read

    private Resp listing(Req r, Item dir) throws IOException {
        Account a = r.user;
        List<Map<String, String>> out = new ArrayList<>();
        String since = r.h("x-pps-last-access-time");
        boolean folders = "folder".equals(r.query.get("summary"));
        boolean chat = dir.rel.contains("/.CHAT.");
        if (dir.rel.isEmpty()) Files.createDirectories(dir.file);
        List<Item> shares = dir.ns.equals("share") ? shareItems(a) : List.of(); // makes missing share folders
        if (dir.ns.equals("share") && dir.rel.isEmpty()) {
            for (Item it : shares) out.add(entry(it, a));
        } else if (dir.isDir()) {
            for (Item it : children(dir)) {
                if (folders && !it.isDir()) continue;
                Map<String, String> e = entry(it, a);
                if (!since.isEmpty() && Long.parseLong(e.get("timestamp")) <= Long.parseLong(since)) continue;
                out.add(e);
            }
            if (!since.isEmpty()) {
                // Messages deleted since the last poll come back as markers the room list drops.
                for (Map<String, String> d : chatDeleted.all()) {
                    if (d.get("dir").equals(key(dir.file)) && Long.parseLong(d.get("time")) > Long.parseLong(since)) {
                        Map<String, String> e = new LinkedHashMap<>();
                        e.put("Name", "DELETEED_RESNAME_CHATPLAIN_" + d.get("id"));
                        e.put("resourcename", d.get("res"));
                        e.put("Type", "file");
                        e.put("Size", "0");
                        out.add(e);
                    }
                }
            }
        } else if (!autoArea(dir)) {
            return Resp.error(404, "NoSuchKey", "folder not found");
        }
        Resp resp = list(out, "csv".equals(r.query.get("output")));
        if (chat) resp.header("x-pps-access-time", Long.toString(System.currentTimeMillis()));
        return resp;
    }

    private Resp search(Req r, Item dir) throws IOException {
        String byName = r.query.get("filename");
        String byAuthor = r.query.containsKey("authname") ? r.query.get("authname").replaceFirst("^=", "") : null;
        List<Map<String, String>> out = new ArrayList<>();
        List<Item> roots = dir.ns.equals("share") && dir.rel.isEmpty() ? shareItems(r.user) : List.of(dir);
        for (Item root : roots) {
            if (!root.isDir()) continue;
            try (Stream<Path> s = Files.walk(root.file)) {
                for (Path p : (Iterable<Path>) s.skip(1).sorted()::iterator) {
                    Item it = new Item(root.ns, root.rel + rel(root.file, p), p);
                    Map<String, String> e = entry(it, r.user);
                    boolean hit = byName != null ? it.name().toLowerCase().contains(byName.toLowerCase())
                            : byAuthor != null && e.get("authorname").toLowerCase().contains(byAuthor.toLowerCase());
                    if (hit) out.add(e);
                }
            }
        }
        return list(out, true);
    }

    private Resp download(Req r, Item it) throws IOException {
        Map<String, String> m = meta(it, r.user);
        String ts = r.h("x-pps-timestamp");
        if (!ts.isEmpty() && !ts.equals(m.get("stamp"))) return Resp.error(409, "FileChanged", "file changed");
        String ims = r.h("If-Modified-Since");
        if (!ims.isEmpty() && Long.parseLong(m.get("stamp")) / 1000 <= StubServer.parseDate(ims, 0) / 1000) {
            // The client opens its cached copy, and a PDF viewer still needs the page count.
            return withPageCount(it, new Resp(304, null, new byte[0]));
        }
        byte[] all = Files.readAllBytes(it.file);
        long start = 0, end = all.length - 1L;
        String range = r.h("Range");
        if (range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            start = Long.parseLong(se[0]);
            if (!se[1].isEmpty()) end = Math.min(end, Long.parseLong(se[1]));
            if (start > Math.max(0, all.length - 1L)) return Resp.error(416, "InvalidRange", "range");
        }
        if (start == 0 && !it.rel.contains("/.CHAT.") && !it.name().endsWith(".fvrt")) rec.log(r.user, "file", "download", logFields(entry(it, r.user)));
        byte[] slice = java.util.Arrays.copyOfRange(all, (int) start, (int) Math.max(start, end + 1));
        boolean whole = start == 0 && end >= all.length - 1L;
        Resp resp = new Resp(whole ? 200 : 206, "application/octet-stream", slice);
        if (!whole) resp.header("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
        return withPageCount(it, resp);
    }

    /** A PDF's download answer (200, 206 or 304) carries its page count (x-pps-pdf-page-count). */
    private static Resp withPageCount(Item it, Resp resp) {
        if (it.name().toLowerCase().endsWith(".pdf")) {
            try (PDDocument doc = Loader.loadPDF(it.file.toFile())) {
                resp.header("x-pps-pdf-page-count", Integer.toString(doc.getNumberOfPages()));
            } catch (IOException ignored) {
                // not a readable PDF: no page count
            }
        }
        return resp;
    }

    private Resp thumbnail(Item it, String size) throws IOException {
        if (!it.exists() || it.isDir()) return Resp.error(404, "NoSuchKey", "not found");
        String[] wh = size.split("x");
        int w = Integer.parseInt(wh[0]), h = Integer.parseInt(wh.length > 1 ? wh[1] : wh[0]);
        BufferedImage src = null;
        if (it.name().toLowerCase().endsWith(".pdf")) {
            try (PDDocument doc = Loader.loadPDF(it.file.toFile())) {
                src = new PDFRenderer(doc).renderImage(0, 0.5f, ImageType.RGB);
            } catch (IOException ignored) {
                // not a readable PDF
            }
        } else {
            src = ImageIO.read(it.file.toFile());
        }
        if (src == null) return Resp.error(404, "NoThumbnail", "no thumbnail for this file");
        return new Resp(200, "image/jpeg", jpeg(scale(src, w, h)));
    }

    static BufferedImage scale(BufferedImage src, int w, int h) {
        double f = Math.min(1.0, Math.min((double) w / src.getWidth(), (double) h / src.getHeight()));
        int tw = Math.max(1, (int) Math.round(src.getWidth() * f)), th = Math.max(1, (int) Math.round(src.getHeight() * f));
        BufferedImage out = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, tw, th, Color.WHITE, null);
        g.dispose();
        return out;
    }

    static byte[] jpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** /PDF{resourceName}?pageno=N and /SHAREPDF{resourceName}?pageno=N: one page as a JPEG. */
    private Resp pdfPage(Req r) throws IOException {
        Item it = find(r, p -> pdfItem(r.user, StubServer.segments(p)));
        if (it == null || !it.exists() || it.isDir()) return Resp.error(404, "NoSuchKey", "not found");
        String ts = r.h("x-pps-timestamp");
        if (!ts.isEmpty() && !ts.equals(meta(it, r.user).get("stamp"))) return Resp.error(409, "FileChanged", "file changed");
        int page = Integer.parseInt(r.query.getOrDefault("pageno", "1"));
        try (PDDocument doc = Loader.loadPDF(it.file.toFile())) {
            int count = doc.getNumberOfPages();
            if (page < 1 || page > count) return Resp.error(404, "NoSuchPage", "page " + page);
            float scale = Math.min(2f, 1000f / doc.getPage(page - 1).getMediaBox().getWidth());
            BufferedImage img = new PDFRenderer(doc).renderImage(page - 1, scale, ImageType.RGB);
            return new Resp(200, "image/jpeg", jpeg(img)).header("x-pps-pdf-page-count", Integer.toString(count));
        } catch (IOException e) {
            return Resp.error(415, "NotPdf", "not a PDF");
        }
    }

    /** After /PDF or /SHAREPDF comes a resource name (/FILE/...) or a full path (/dir/x.pdf). */
    private Item pdfItem(Account a, String[] s) {
        String[] rest = java.util.Arrays.copyOfRange(s, 1, s.length);
        if (rest.length > 0 && ns(rest[0]) != null && !rest[0].endsWith("PDF")) return resolve(a, "/" + String.join("/", rest));
        return item(a, s[0].equals("PDF") ? "my" : "share", String.join("/", rest));
    }

    // ---------------------------------------------------------------- write

    private Resp makeFolder(Req r, Item it) throws IOException {
        if (it.rel.isEmpty() || it.ns.equals("share") && it.rel.indexOf('/', 1) < 0) {
            return Resp.error(400, "InvalidArgument", "cannot create here");
        }
        if (it.exists()) return Resp.error(409, "FolderExists", "already exists");
        if (!ensureDir(parent(it), r.user)) return Resp.error(404, "NoSuchKey", "parent folder not found");
        Files.createDirectory(it.file);
        meta.put(create(it, r.user));
        rec.log(r.user, "folder", "add", logFields(entry(it, r.user)));
        return Resp.ok();
    }

    private Path partFile(Req r, Item it) {
        return data.resolve(".uploads").resolve(Accounts.md5(key(it.file) + "|" + r.user.userId + "|" + r.query.get("md5")) + ".part");
    }

    private Resp uploadOffset(Req r, Item it) throws IOException {
        if (!ensureDir(parent(it), r.user)) return Resp.error(410, "UploadFolderGone", "upload folder not found");
        if (it.isDir()) return Resp.error(409, "FolderExists", "a folder has this name");
        Path part = partFile(r, it);
        long offset = Files.exists(part) ? Files.size(part) : 0;
        // An empty file sends no block, so the offset query is all that arrives for it.
        if (offset == 0 && md5Equals(r.query.get("md5"), EMPTY_MD5) && !it.exists()) {
            Files.createFile(it.file);
            stored(r, it, false);
        }
        return Resp.xml("<Upload><offset>" + offset + "</offset></Upload>");
    }

    private Resp uploadBlock(Req r, Item it) throws IOException {
        if (!ensureDir(parent(it), r.user)) return Resp.error(410, "UploadFolderGone", "upload folder not found");
        Path part = partFile(r, it);
        long have = Files.exists(part) ? Files.size(part) : 0;
        long size = Long.parseLong(r.query.getOrDefault("size", "0"));
        String range = r.h("x-pps-file-write-range");
        long start = range.isEmpty() ? have : Long.parseLong(range.substring(0, range.indexOf('-')));
        if (start != have) {
            return Resp.error(416, "InvalidOffset", "expected offset " + have).header("x-pps-offset-in-database", Long.toString(have));
        }
        if (have == 0 && it.exists()) {
            if (it.isDir()) return Resp.error(409, "FolderExists", "a folder has this name");
            if (lockedByOther(meta(it, r.user), r.user)) return locked(meta(it, r.user));
            if (r.method.equals("POST") && "1".equals(r.h("x-pps-uptype"))) return Resp.error(409, "FileExists", "file exists");
        }
        Files.createDirectories(part.getParent());
        Files.write(part, r.body, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        have += r.body.length;
        if (have > size) {
            Files.delete(part);
            return Resp.error(400, "InvalidArgument", "more data than size");
        }
        if (have == size) {
            if (!md5Equals(r.query.get("md5"), md5(part))) {
                Files.delete(part);
                return Resp.error(400, "InvalidArgument", "MD5 mismatch");
            }
            boolean existed = it.exists();
            Files.move(part, it.file, StandardCopyOption.REPLACE_EXISTING);
            stored(r, it, existed);
        }
        return Resp.ok();
    }

    /** Metadata and log after a file's content has been written by an upload. */
    private void stored(Req r, Item it, boolean existed) throws IOException {
        Account a = r.user;
        Map<String, String> m = existed ? meta(it, a) : create(it, a);
        if (!existed) {
            m.put("owner", r.hd("x-pps-owner", a.userId));
            m.put("ownername", r.hd("x-pps-ownername", a.userName));
            m.put("created", Long.toString(StubServer.parseDate(r.h("x-pps-creationdate"), System.currentTimeMillis())));
        }
        authored(r, m);
        if (!r.h("x-pps-editpermission").isEmpty()) m.put("perm", r.h("x-pps-editpermission"));
        m.put("md5", md5(it.file));
        meta.put(m);
        if (!it.rel.contains("/.CHAT.")) rec.log(a, "file", existed ? "mod" : "upload", logFields(entry(it, a)));
    }

    /** Author and dates from the x-pps-author headers, else the signed-in user and now. */
    private static void authored(Req r, Map<String, String> m) {
        m.put("author", r.hd("x-pps-author", r.user.userId));
        m.put("authorname", r.hd("x-pps-authorname", r.user.userName));
        m.put("modified", Long.toString(StubServer.parseDate(r.h("x-pps-modifydate"), System.currentTimeMillis())));
        m.put("stamp", Long.toString(System.currentTimeMillis()));
    }

    private Resp delete(Req r, Item it) throws IOException {
        if (!it.exists()) return Resp.error(404, "NoSuchKey", "not found");
        if (it.rel.isEmpty() || it.ns.equals("share") && it.rel.indexOf('/', 1) < 0) {
            return Resp.error(400, "InvalidArgument", "cannot delete a root");
        }
        Map<String, String> m = meta(it, r.user);
        if (lockedByOther(m, r.user)) return locked(m);
        Map<String, String> e = entry(it, r.user);
        if (it.rel.contains("/.CHAT.") && !it.isDir()) {
            Map<String, String> d = new LinkedHashMap<>();
            d.put("id", m.get("id"));
            d.put("dir", key(it.file.getParent()));
            d.put("res", e.get("resourcename"));
            d.put("time", Long.toString(System.currentTimeMillis()));
            chatDeleted.put(d);
        }
        deleteTree(it.file);
        dropMeta(it.file);
        if (!it.rel.contains("/.CHAT.")) rec.log(r.user, e.get("Type"), "del", logFields(e));
        return Resp.ok();
    }

    private static void deleteTree(Path p) throws IOException {
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(x);
        }
    }

    private Resp move(Req r, Item dst) throws IOException {
        String srcPath = r.hd("x-pps-move-src", r.hd("x-pps-folder-rename-src", ""));
        Item src = resolve(r.user, srcPath);
        if (src == null || !src.exists()) return Resp.error(404, "NoSuchKey", "source not found");
        if (dst.rel.isEmpty() || src.rel.isEmpty() || dst.file.startsWith(src.file) && !dst.file.equals(src.file)) {
            return Resp.error(400, "InvalidArgument", "cannot move there");
        }
        Map<String, String> m = meta(src, r.user);
        if (lockedByOther(m, r.user)) return locked(m);
        boolean toTrash = dst.rel.contains("/.Trash.") && !src.rel.contains("/.Trash.");
        boolean fromTrash = src.rel.contains("/.Trash.") && !dst.rel.contains("/.Trash.");
        if (!ensureDir(parent(dst), r.user)) return Resp.error(404, "NoSuchKey", "destination folder not found");
        if (dst.exists() && !dst.file.equals(src.file)) {
            if (toTrash) {
                String n = dst.name(), base = n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n;
                String ext = n.substring(base.length());
                for (int i = 2; dst.exists(); i++) dst = child(parent(dst), base + " (" + i + ")" + ext);
            } else if ("0".equals(r.h("x-pps-uptype"))) {
                deleteTree(dst.file);
                dropMeta(dst.file);
            } else {
                return Resp.error(409, dst.isDir() ? "FolderExists" : "FileExists", "already exists");
            }
        }
        String srcRes = resourceName(src, src.isDir());
        boolean rename = parent(src).file.equals(parent(dst).file);
        Files.move(src.file, dst.file);
        moveMeta(src.file, dst.file);
        m = meta(dst, r.user);
        if (toTrash) {
            m.put("orig", srcRes);
            m.put("preauthor", m.get("author"));
            m.put("preauthorname", m.get("authorname"));
            m.put("premodified", m.get("modified"));
            authored(r, m);
            m.put("modified", m.get("stamp"));
        } else {
            if (fromTrash) for (String k : new String[]{"orig", "preauthor", "preauthorname", "premodified"}) m.remove(k);
            if (!r.h("x-pps-author").isEmpty()) authored(r, m);
            else m.put("stamp", Long.toString(System.currentTimeMillis()));
        }
        meta.put(m);
        String act = toTrash ? "trash" : fromTrash ? "restore" : rename ? "rename" : "move";
        if (!dst.rel.contains("/.CHAT.")) rec.log(r.user, dst.isDir() ? "folder" : "file", act, logFields(entry(dst, r.user)));
        return Resp.ok();
    }

    private Resp copy(Req r, Item folder) throws IOException {
        Item src = resolve(r.user, r.hd("x-pps-copy-src", ""));
        if (src == null || !src.exists()) return Resp.error(404, "NoSuchKey", "source not found");
        if (!folder.isDir()) return Resp.error(404, "NoSuchKey", "destination folder not found");
        Item dst = child(folder, src.name());
        if (dst.file.startsWith(src.file)) return Resp.error(400, "InvalidArgument", "cannot copy into itself");
        if (dst.exists()) {
            if (!"0".equals(r.h("x-pps-uptype"))) return Resp.error(409, dst.isDir() ? "FolderExists" : "FileExists", "exists");
            Map<String, String> old = meta(dst, r.user);
            if (lockedByOther(old, r.user)) return locked(old);
            deleteTree(dst.file);
            dropMeta(dst.file);
        }
        try (Stream<Path> s = Files.walk(src.file)) {
            for (Path p : (Iterable<Path>) s.sorted()::iterator) {
                Path to = dst.file.resolve(src.file.relativize(p));
                Files.copy(p, to, StandardCopyOption.COPY_ATTRIBUTES);
                Item made = new Item(dst.ns, dst.rel + rel(src.file, p), to);
                Map<String, String> m = create(made, r.user);
                if (!Files.isDirectory(p)) m.put("md5", md5(p));
                meta.put(m);
            }
        }
        Map<String, String> m = meta(dst, r.user);
        m.put("owner", r.hd("x-pps-owner", r.user.userId));
        m.put("ownername", r.hd("x-pps-ownername", r.user.userName));
        m.put("created", Long.toString(StubServer.parseDate(r.h("x-pps-creationdate"), System.currentTimeMillis())));
        authored(r, m);
        if (!r.h("x-pps-editpermission").isEmpty()) m.put("perm", r.h("x-pps-editpermission"));
        meta.put(m);
        rec.log(r.user, dst.isDir() ? "folder" : "file", "copy", logFields(entry(dst, r.user)));
        return Resp.ok();
    }

    /** 409 answer naming the lock holder, in the form parserPropertyInfo reads. */
    private static Resp locked(Map<String, String> m) {
        StringBuilder sb = new StringBuilder("<Property>");
        StubServer.tag(sb, "ownername", m.get("ownername"));
        StubServer.tag(sb, "ownerid", m.get("owner"));
        StubServer.tag(sb, "editpermission", m.getOrDefault("perm", "0"));
        StubServer.tag(sb, "Code", "FileStatusError_locked");
        StubServer.tag(sb, "Message", "locked by " + m.get("lockname"));
        StubServer.tag(sb, "UserName", m.get("lockname"));
        StubServer.tag(sb, "UserId", m.get("lockid"));
        StubServer.tag(sb, "lockStartTime", StubServer.rfc1123(Long.parseLong(m.getOrDefault("locktime", "0"))));
        return Resp.xml(sb.append("</Property>").toString()).status(409);
    }

    /** Lock/unlock (/LOCKSHAREFILE) and edit permission (/SHAREPERMISSION) of a shared file. */
    private Resp property(Req r, Item it, String prefix) throws IOException {
        if (!it.exists() || it.isDir()) return Resp.error(404, "NoSuchKey", "not found");
        Map<String, String> m = meta(it, r.user);
        if (lockedByOther(m, r.user)) return locked(m);
        String act;
        if (prefix.equals("LOCKSHAREFILE")) {
            if ("1".equals(r.h("x-pps-lock-flg"))) {
                m.put("lockid", r.h("x-pps-lock-userid").isEmpty() ? r.user.userId : r.h("x-pps-lock-userid"));
                m.put("lockname", r.hd("x-pps-lock-username", r.user.userName));
                m.put("locktime", Long.toString(System.currentTimeMillis()));
                act = "lock";
            } else {
                for (String k : new String[]{"lockid", "lockname", "locktime"}) m.remove(k);
                act = "unlock";
            }
        } else {
            if (!m.get("owner").equals(r.user.userId)) {
                StringBuilder sb = new StringBuilder("<Property>");
                StubServer.tag(sb, "ownername", m.get("ownername"));
                StubServer.tag(sb, "ownerid", m.get("owner"));
                StubServer.tag(sb, "editpermission", m.getOrDefault("perm", "0"));
                return Resp.xml(sb.append("</Property>").toString()).status(409);
            }
            m.put("perm", "1".equals(r.h("x-pps-editpermission")) ? "1" : "0");
            act = "mode";
        }
        // A lock leaves the content and so its timestamp as it was: lock-and-open downloads the
        // file with the timestamp it was listed with.
        if (act.equals("mode")) m.put("stamp", Long.toString(System.currentTimeMillis()));
        meta.put(m);
        rec.log(r.user, "file", act, logFields(entry(it, r.user)));
        return Resp.ok();
    }

    // ---------------------------------------------------------------- chat, members, web links

    /** /CHATROOMLIST?output=csv: every folder of the user's shares that holds a .CHAT. folder. */
    private Resp chatRooms(Req r) throws IOException {
        List<Map<String, String>> out = new ArrayList<>();
        for (Item share : shareItems(r.user)) {
            try (Stream<Path> s = Files.walk(share.file)) {
                for (Path p : (Iterable<Path>) s.sorted()::iterator) {
                    if (Files.isDirectory(p.resolve(".CHAT.")) && !p.toString().contains(".CHAT.")) {
                        out.add(entry(new Item("share", share.rel + rel(share.file, p), p), r.user));
                    }
                }
            }
        }
        return list(out, !"xml".equals(r.query.get("output")));
    }

    /** /ACL/{room fullPath}: the members of the shared folder the room lives in. */
    private Resp members(Req r, String[] s) {
        if (s.length < 2 || !r.user.shares.containsKey(s[1])) return Resp.error(404, "NoSuchKey", "not found");
        StringBuilder sb = new StringBuilder("<ACL>");
        for (Account a : rec.accounts.users) {
            if (!a.company.equals(r.user.company) || !a.shares.containsKey(s[1])) continue;
            sb.append("<user>");
            StubServer.tag(sb, "id", a.userId);
            StubServer.tag(sb, "name", a.userName);
            StubServer.tag(sb, "key", a.userKey());
            StubServer.tag(sb, "flg", "1");
            sb.append("</user>");
        }
        return Resp.xml(sb.append("</ACL>").toString());
    }

    /** POST /MAKEURL: a download link for files, answered with its key, password and expiry. */
    private Resp makeLink(Req r) throws IOException {
        List<String> keys = new ArrayList<>();
        for (String f : r.h("x-pps-makeurl-file").split(",")) {
            if (f.isBlank()) continue;
            Item it = null;
            for (String p : new String[]{f.trim(), StubServer.pctDecode(f.trim())}) {
                for (String ns : new String[]{"my", "share"}) {
                    Item c = item(r.user, ns, p);
                    if (it == null && c != null && Files.isRegularFile(c.file)) it = c;
                }
            }
            if (it == null) return Resp.error(404, "NoSuchKey", "not found: " + f);
            keys.add(key(it.file));
            rec.log(r.user, "file", "weblink", logFields(entry(it, r.user)));
        }
        if (keys.isEmpty()) return Resp.error(400, "InvalidArgument", "no file");
        int days = Integer.parseInt(r.h("x-pps-makeurl-valid-day").isEmpty() ? "7" : r.h("x-pps-makeurl-valid-day"));
        Map<String, String> link = new LinkedHashMap<>();
        link.put("key", newId() + newId());
        link.put("files", String.join("\n", keys));
        link.put("password", "1".equals(r.h("x-pps-makeurl-needpass")) ? newId().substring(0, 8) : "");
        link.put("expires", Long.toString(System.currentTimeMillis() + days * 86_400_000L));
        link.put("limit", r.h("x-pps-makeurl-download-limit").isEmpty() ? "0" : r.h("x-pps-makeurl-download-limit"));
        link.put("count", "0");
        links.put(link);
        StringBuilder sb = new StringBuilder("<WebLink>");
        StubServer.tag(sb, "download-key", "/WEBLINK/" + link.get("key"));
        StubServer.tag(sb, "download-password", link.get("password"));
        StubServer.tag(sb, "valid-day", StubServer.rfc1123(Long.parseLong(link.get("expires"))));
        return Resp.xml(sb.append("</WebLink>").toString());
    }

    /** GET /WEBLINK/{key}[?password=..]: the linked file, or a zip of the linked files. */
    Resp webLink(Req r) throws IOException {
        String[] s = StubServer.segments(r.path);
        Map<String, String> link = s.length > 1 ? links.get(s[1]) : null;
        if (link == null) return Resp.error(404, "NoSuchKey", "no such link");
        long limit = Long.parseLong(link.get("limit")), count = Long.parseLong(link.get("count"));
        if (System.currentTimeMillis() > Long.parseLong(link.get("expires")) || limit > 0 && count >= limit) {
            return Resp.error(410, "Expired", "link expired");
        }
        if (!link.get("password").isEmpty() && !link.get("password").equals(r.query.get("password"))) {
            return Resp.error(401, "PasswordRequired", "password required");
        }
        List<Path> files = new ArrayList<>();
        for (String k : link.get("files").split("\n")) if (Files.isRegularFile(data.resolve(k))) files.add(data.resolve(k));
        if (files.isEmpty()) return Resp.error(404, "NoSuchKey", "file gone");
        link.put("count", Long.toString(count + 1));
        links.put(link);
        if (files.size() == 1) {
            return new Resp(200, "application/octet-stream", Files.readAllBytes(files.get(0)))
                    .header("Content-Disposition", "attachment; filename=\"" + files.get(0).getFileName() + "\"");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Path p : files) {
                zip.putNextEntry(new ZipEntry(p.getFileName().toString()));
                Files.copy(p, (OutputStream) zip);
                zip.closeEntry();
            }
        }
        return new Resp(200, "application/zip", out.toByteArray());
    }

    // ---------------------------------------------------------------- PDF notes

    /**
     * POST /PDF{dir}/{name}?srcid={id of the source PDF}: draws the notes (lines, shapes, text in
     * the viewer's page coordinates) onto a copy of the source PDF and stores it under name.
     */
    private Resp pdfNotes(Req r, String[] s) throws IOException {
        Item dst = pdfItem(r.user, s);
        if (dst == null || dst.rel.isEmpty()) return Resp.error(400, "InvalidArgument", "no target");
        Item src = byId(r.user, r.query.getOrDefault("srcid", ""));
        if (src == null) return Resp.error(404, "NoSuchKey", "source PDF not found");
        if (!parent(dst).isDir()) return Resp.error(404, "NoSuchKey", "folder not found");
        boolean existed = dst.exists();
        if (existed) {
            if (!"0".equals(r.h("x-pps-uptype"))) return Resp.error(409, "FileExists", "file exists");
            if (lockedByOther(meta(dst, r.user), r.user)) return locked(meta(dst, r.user));
        }
        byte[] out;
        try (PDDocument doc = Loader.loadPDF(src.file.toFile())) {
            Element root = StubServer.parseXml(r.body);
            for (Element page : StubServer.children(root, "page")) {
                int no = Integer.parseInt(page.getAttribute("pageno"));
                if (no < 1 || no > doc.getNumberOfPages()) continue;
                PDPage p = doc.getPage(no - 1);
                PDRectangle box = p.getMediaBox();
                float sx = box.getWidth() / Float.parseFloat(page.getAttribute("width"));
                float sy = box.getHeight() / Float.parseFloat(page.getAttribute("height"));
                try (PDPageContentStream cs = new PDPageContentStream(doc, p, PDPageContentStream.AppendMode.APPEND, true, true)) {
                    for (Element item : StubServer.children(page, "item")) drawItem(cs, item, box, sx, sy);
                }
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            doc.save(bo);
            out = bo.toByteArray();
        } catch (IOException | RuntimeException e) {
            return Resp.error(400, "InvalidArgument", "notes not readable: " + e.getMessage());
        }
        Files.write(dst.file, out);
        Map<String, String> m = existed ? meta(dst, r.user) : create(dst, r.user);
        if (!existed) {
            m.put("owner", r.hd("x-pps-owner", r.user.userId));
            m.put("ownername", r.hd("x-pps-ownername", r.user.userName));
        }
        m.put("author", r.hd("x-pps-author", r.user.userId));
        m.put("authorname", r.hd("x-pps-authorname", r.user.userName));
        String now = Long.toString(System.currentTimeMillis());
        m.put("modified", now);
        m.put("stamp", now);
        if (!r.h("x-pps-editpermission").isEmpty()) m.put("perm", r.h("x-pps-editpermission"));
        m.put("md5", md5(dst.file));
        meta.put(m);
        rec.log(r.user, "file", existed ? "mod" : "upload", logFields(entry(dst, r.user)));
        return Resp.ok();
    }

    private static void drawItem(PDPageContentStream cs, Element item, PDRectangle box, float sx, float sy) throws IOException {
        String type = item.getAttribute("type");
        float[] c = floats(StubServer.text(item, "color"), 255, 0, 0, 0);
        cs.setStrokingColor(new Color((int) c[1], (int) c[2], (int) c[3]));
        cs.setNonStrokingColor(new Color((int) c[1], (int) c[2], (int) c[3]));
        cs.setLineWidth(Math.max(0.5f, floats(StubServer.text(item, "weight"), 2)[0] * sx));
        List<float[]> pts = new ArrayList<>();
        for (Node n = item.getFirstChild(); n != null; n = n.getNextSibling()) {
            String name = n.getNodeName();
            if (name.equals("start") || name.equals("middle") || name.equals("end") || name.equals("lefttop")
                    || name.equals("righttop") || name.equals("rightbottom") || name.equals("leftbottom")) {
                float[] xy = floats(n.getTextContent(), 0, 0);
                pts.add(new float[]{xy[0] * sx, box.getHeight() - xy[1] * sy});
            }
        }
        if (pts.isEmpty()) return;
        if (type.equals("text")) {
            String text = StubServer.text(item, "text");
            float size = Math.max(4f, floats(StubServer.text(item, "weight"), 14)[0] * sy);
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            StringBuilder ok = new StringBuilder();
            for (char ch : text.toCharArray()) {
                try {
                    font.encode(String.valueOf(ch));
                    ok.append(ch);
                } catch (IllegalArgumentException | IOException e) {
                    ok.append('?');
                }
            }
            cs.beginText();
            cs.setFont(font, size);
            cs.newLineAtOffset(pts.get(0)[0], pts.get(0)[1] - size);
            cs.showText(ok.toString().replace('\n', ' '));
            cs.endText();
            return;
        }
        cs.moveTo(pts.get(0)[0], pts.get(0)[1]);
        for (float[] p : pts.subList(1, pts.size())) cs.lineTo(p[0], p[1]);
        if (type.equals("rect")) cs.closePath();
        cs.stroke();
    }

    private static float[] floats(String csv, float... defaults) {
        if (csv == null || csv.isBlank()) return defaults;
        String[] parts = csv.split(",");
        float[] out = new float[Math.max(parts.length, defaults.length)];
        for (int i = 0; i < out.length; i++) out[i] = i < parts.length ? Float.parseFloat(parts[i].trim()) : defaults[i];
        return out;
    }

    /** The file whose metadata id is id, among the user's own files and shares. */
    private Item byId(Account a, String id) {
        for (Map<String, String> m : meta.all()) {
            if (!m.get("id").equals(id)) continue;
            Path p = data.resolve(m.get("path"));
            Path mine = userRoot(a), shares = shareRoot(a.company);
            if (p.startsWith(mine)) return new Item("my", rel(mine, p), p);
            if (p.startsWith(shares)) {
                Item it = item(a, "share", rel(shares, p));
                if (it != null && it.exists()) return it;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    /** The access-log fields of a file or folder entry. */
    static Map<String, String> logFields(Map<String, String> e) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String k : new String[]{"Name", "Size", "LastModified", "resourcename", "fullpath", "folderid", "owner",
            "authorname", "timestamp"}) f.put(k, e.getOrDefault(k, ""));
        return f;
    }

    static String md5(Path p) throws IOException {
        try {
            MessageDigest d = MessageDigest.getInstance("MD5");
            d.update(Files.readAllBytes(p));
            return String.format("%032x", new BigInteger(1, d.digest()));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hex MD5s compared as numbers: the client may drop leading zeros. */
    static boolean md5Equals(String a, String b) {
        try {
            return a != null && new BigInteger(a, 16).equals(new BigInteger(b, 16));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Writes a file as the user would upload it (used for the sample content). */
    void put(Account a, Item it, byte[] content, String owner, String ownerName) throws IOException {
        Files.createDirectories(it.file.getParent());
        Files.write(it.file, content);
        Map<String, String> m = create(it, a);
        m.put("owner", owner);
        m.put("ownername", ownerName);
        m.put("author", owner);
        m.put("authorname", ownerName);
        m.put("md5", md5(it.file));
        meta.put(m);
    }
}
