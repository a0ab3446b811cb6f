// Stands in for the record side of the company storage server: calendar events (SCHEDULE), phone
// book contacts and groups (PHONEBOOK, PHONEBOOKGROUP), call logs (CALLOUT, CALLIN), the access log
// of the actions the server performed (LOG) and push-notification tokens, kept in tables under the
// data folder.
package stubserver;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.w3c.dom.Element;

import stubserver.Accounts.Account;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class Records {
    private static final String[] EVENT_FIELDS = {"startyear", "startmonth", "startday", "endyear", "endmonth",
        "endday", "beginHour", "beginMin", "endHour", "endMin", "isAllday", "eventDetail", "position", "shareRange",
        "shareTarget1", "shareTarget2", "shareTarget3", "editpermission"};
    private static final String[] CONTACT_FIELDS = {"name_sei", "name_mei", "name_kana", "phonenumber1",
        "phonenumber2", "phonenumber3", "mailaddres1", "mailaddres2", "mailaddres3", "mailnumber", "address",
        "company", "organize", "title", "url", "memo", "image", "groupIndex", "shareRange", "shareTarget1",
        "editpermission"};
    private static final String[] GROUP_FIELDS = {"groupName", "groupDetail", "noDelete", "shareRange",
        "shareTarget1", "editpermission"};

    final Accounts accounts;
    FileStore files;
    private final Table events, contacts, groups, log, tokens;
    private long lastSeq;

    Records(Path data, Accounts accounts) throws IOException {
        this.accounts = accounts;
        events = new Table(data.resolve("schedule.tbl"), "keyid");
        contacts = new Table(data.resolve("phonebook.tbl"), "keyid");
        groups = new Table(data.resolve("phonegroup.tbl"), "keyid");
        log = new Table(data.resolve("log.tbl"), "seq");
        tokens = new Table(data.resolve("tokens.tbl"), "id");
    }

    // ---------------------------------------------------------------- access log

    /** Appends one access-log entry for the user: type folder/file/schedule/phonebook/..., act add/del/... */
    void log(Account a, String type, String act, Map<String, String> fields) {
        Map<String, String> row = new LinkedHashMap<>();
        lastSeq = Math.max(lastSeq + 1, System.currentTimeMillis() * 1000);
        row.put("seq", Long.toString(lastSeq));
        row.put("tenant", a.company);
        row.put("user", a.userId);
        row.put("Type", type);
        row.put("act", act);
        row.put("acttime", Long.toString(System.currentTimeMillis()));
        row.putAll(fields);
        log.put(row);
    }

    /** GET /LOG/{yyyy/MM/dd}?max=&amp;except=a|b, or /LOG/CALLOUT and /LOG/CALLIN. */
    Resp logList(Req r, String[] s) {
        List<String> except = List.of(r.query.getOrDefault("except", "").split("\\|"));
        String kind = s.length > 1 ? s[1] : "";
        int max = Integer.parseInt(r.query.getOrDefault("max", "50"));
        List<Map<String, String>> rows = log.all();
        java.util.Collections.reverse(rows);
        StringBuilder sb = new StringBuilder("<Logs>");
        int n = 0;
        for (Map<String, String> row : rows) {
            if (!row.get("tenant").equals(r.user.company) || !row.get("user").equals(r.user.userId)) continue;
            String type = row.get("Type"), path = row.getOrDefault("fullpath", "");
            if (kind.equals("CALLOUT") || kind.equals("CALLIN")) {
                if (!type.startsWith(kind.toLowerCase())) continue;
            } else {
                LocalDate day = Instant.ofEpochMilli(Long.parseLong(row.get("acttime"))).atZone(ZoneId.systemDefault()).toLocalDate();
                String date = String.format("%04d/%02d/%02d", day.getYear(), day.getMonthValue(), day.getDayOfMonth());
                if (!date.startsWith(String.join("/", java.util.Arrays.copyOfRange(s, 1, s.length)))) continue;
                if (except.contains("get") && row.get("act").equals("download")) continue;
                if (except.contains("call") && type.startsWith("call")) continue;
                if (except.contains("binder") && path.startsWith("/.MEMO.")) continue;
                if (except.contains("chat") && path.contains("/.CHAT.")) continue;
            }
            if (n++ >= max) break;
            sb.append("<Log>");
            row.forEach((k, v) -> {
                if (k.equals("acttime")) StubServer.tag(sb, k, StubServer.rfc1123(Long.parseLong(v)));
                else if (!k.equals("seq") && !k.equals("tenant") && !k.equals("user")) StubServer.tag(sb, k, v);
            });
            sb.append("</Log>");
        }
        return Resp.xml(sb.append("</Logs>").toString());
    }

    /** POST /CALLOUT or /CALLIN with &lt;Log&gt;&lt;Type/&gt;&lt;element1..4/&gt;&lt;/Log&gt;. */
    Resp callLog(Req r, String kind) {
        Element root = StubServer.parseXml(r.body);
        Map<String, String> f = new LinkedHashMap<>();
        for (String k : new String[]{"element1", "element2", "element3", "element4"}) f.put(k, StubServer.text(root, k));
        String type = StubServer.text(root, "Type");
        log(r.user, type.isEmpty() ? kind.toLowerCase() : type, "add", f);
        return Resp.ok();
    }

    // ---------------------------------------------------------------- push tokens

    Resp token(Req r, String[] s, boolean register) {
        if (s.length < 3) return Resp.error(400, "InvalidArgument", "no token");
        String id = r.user.company + "|" + r.user.userId + "|" + s[2];
        if (register) {
            Map<String, String> t = new LinkedHashMap<>();
            t.put("id", id);
            t.put("platform", s[1]);
            t.put("time", Long.toString(System.currentTimeMillis()));
            tokens.put(t);
        } else {
            tokens.remove(id);
        }
        return Resp.ok();
    }

    // ---------------------------------------------------------------- sharing rules

    /** Personal records are the owner's; range 1 reaches the named shared folders, range 2 the company. */
    private boolean visible(Account a, Map<String, String> rec) {
        if (!rec.get("tenant").equals(a.company)) return false;
        if (rec.get("owner").equals(a.userId)) return true;
        String range = rec.getOrDefault("shareRange", "0");
        if (range.equals("2")) return true;
        if (!range.equals("1")) return false;
        Set<String> ids = files.shareIds(a);
        for (String t : new String[]{"shareTarget1", "shareTarget2", "shareTarget3"}) {
            if (ids.contains(rec.getOrDefault(t, ""))) return true;
        }
        return false;
    }

    private boolean editable(Account a, Map<String, String> rec) {
        return rec.get("owner").equals(a.userId) || visible(a, rec) && "1".equals(rec.get("editpermission"));
    }

    private static Map<String, String> newRecord(Account a, String keyPrefix) {
        Map<String, String> rec = new LinkedHashMap<>();
        rec.put("keyid", keyPrefix + FileStore.newId());
        rec.put("tenant", a.company);
        rec.put("owner", a.userId);
        rec.put("ownername", a.userName);
        return rec;
    }

    /** Copies the named fields of a client XML body into a record and stamps its author. */
    private static void fill(Map<String, String> rec, Element body, String[] fields, Account a) {
        for (String f : fields) {
            if (StubServer.child(body, f) != null) rec.put(f, StubServer.text(body, f));
        }
        rec.put("author", a.userId);
        rec.put("authorname", a.userName);
    }

    private static Map<String, String> pick(Map<String, String> rec, String[] fields) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String f : fields) out.put(f, rec.getOrDefault(f, ""));
        return out;
    }

    // ---------------------------------------------------------------- calendar

    /**
     * GET /SCHEDULE/yyyy/MM (days with events, AM/PM), GET /SCHEDULE/yyyy/MM/dd (events of a day),
     * POST /SCHEDULE/yyyy/MM/dd/a (new), PUT and DELETE /SCHEDULE/yyyy/MM/dd/a/{keyid}.
     */
    Resp schedule(Req r, String[] s) {
        Account a = r.user;
        switch (r.method) {
            case "GET": {
                if (s.length < 3) return Resp.error(400, "InvalidArgument", "date");
                int y = Integer.parseInt(s[1]), m = Integer.parseInt(s[2]);
                StringBuilder sb = new StringBuilder("<Schedule>");
                if (s.length == 3) {
                    TreeMap<Integer, boolean[]> days = new TreeMap<>();
                    LocalDate first = LocalDate.of(y, m, 1);
                    for (LocalDate d = first; d.getMonthValue() == m; d = d.plusDays(1)) {
                        for (Map<String, String> e : events.all()) {
                            if (!visible(a, e)) continue;
                            boolean[] ampm = halves(e, d);
                            if (ampm[0] || ampm[1]) {
                                boolean[] acc = days.computeIfAbsent(d.getDayOfMonth(), k -> new boolean[2]);
                                acc[0] |= ampm[0];
                                acc[1] |= ampm[1];
                            }
                        }
                    }
                    days.forEach((d, ampm) -> sb.append("<Day>").append(String.format("%02d", d))
                            .append(ampm[0] ? "<AM></AM>" : "").append(ampm[1] ? "<PM></PM>" : "").append("</Day>"));
                } else {
                    LocalDate day = LocalDate.of(y, m, Integer.parseInt(s[3]));
                    for (Map<String, String> e : events.all()) {
                        boolean[] ampm = halves(e, day);
                        if (!visible(a, e) || !ampm[0] && !ampm[1]) continue;
                        sb.append("<Event>");
                        pick(e, EVENT_FIELDS).forEach((k, v) -> StubServer.tag(sb, k, v));
                        StubServer.tag(sb, "half", Integer.parseInt(e.get("beginHour")) < 12 ? "AM" : "PM");
                        for (String k : new String[]{"keyid", "owner", "ownername", "author", "authorname"}) {
                            StubServer.tag(sb, k, e.get(k));
                        }
                        sb.append("</Event>");
                    }
                }
                return Resp.xml(sb.append("</Schedule>").toString());
            }
            case "POST": {
                Map<String, String> e = newRecord(a, "ev");
                fill(e, StubServer.parseXml(r.body), EVENT_FIELDS, a);
                events.put(e);
                log(a, "schedule", "add", pick(e, EVENT_FIELDS));
                return Resp.xml("<Result><keyid>" + e.get("keyid") + "</keyid></Result>");
            }
            case "PUT":
            case "DELETE": {
                Map<String, String> e = events.get(s[s.length - 1]);
                if (e == null || !visible(a, e)) return Resp.error(404, "NoSuchKey", "no such event");
                if (!editable(a, e)) return Resp.error(409, "NoPermission", "not editable");
                if (r.method.equals("PUT")) {
                    fill(e, StubServer.parseXml(r.body), EVENT_FIELDS, a);
                    events.put(e);
                } else {
                    events.remove(e.get("keyid"));
                }
                log(a, "schedule", r.method.equals("PUT") ? "mod" : "del", pick(e, EVENT_FIELDS));
                return Resp.ok();
            }
            default:
                return Resp.error(400, "InvalidArgument", "method");
        }
    }

    /** Whether the event covers the morning and/or the afternoon of day. */
    private static boolean[] halves(Map<String, String> e, LocalDate day) {
        LocalDate from = LocalDate.of(num(e, "startyear"), num(e, "startmonth"), num(e, "startday"));
        LocalDate to = LocalDate.of(num(e, "endyear"), num(e, "endmonth"), num(e, "endday"));
        if (day.isBefore(from) || day.isAfter(to)) return new boolean[2];
        if ("1".equals(e.get("isAllday"))) return new boolean[]{true, true};
        LocalDateTime start = from.atTime(num(e, "beginHour"), num(e, "beginMin"));
        LocalDateTime end = to.atTime(num(e, "endHour"), num(e, "endMin"));
        LocalDateTime noon = day.atTime(12, 0);
        boolean am = overlaps(start, end, day.atStartOfDay(), noon);
        boolean pm = overlaps(start, end, noon, day.plusDays(1).atStartOfDay());
        return new boolean[]{am, pm};
    }

    /** A timed event [s, e] touches the window [ws, we); one without length counts where it starts. */
    private static boolean overlaps(LocalDateTime s, LocalDateTime e, LocalDateTime ws, LocalDateTime we) {
        return !s.isAfter(e) && s.isBefore(we) && (e.isAfter(ws) || !s.isBefore(ws));
    }

    private static int num(Map<String, String> e, String k) {
        String v = e.getOrDefault(k, "0");
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    // ---------------------------------------------------------------- phone book

    /** GET/POST /PHONEBOOK, GET /PHONEBOOK?num=, PUT/DELETE /PHONEBOOK/{keyid}; same for PHONEBOOKGROUP. */
    Resp phoneBook(Req r, String[] s) {
        Account a = r.user;
        boolean group = s[0].equals("PHONEBOOKGROUP");
        Table t = group ? groups : contacts;
        String[] fields = group ? GROUP_FIELDS : CONTACT_FIELDS;
        String item = group ? "PhoneGroupItem" : "PhoneBookItem", logType = group ? "phonebookgroup" : "phonebook";
        switch (r.method) {
            case "GET": {
                String num = r.query.containsKey("num") ? r.query.get("num").replaceAll("[^0-9]", "") : null;
                StringBuilder sb = new StringBuilder("<PhoneBook>");
                for (Map<String, String> c : t.all()) {
                    if (!visible(a, c)) continue;
                    if (num != null) {
                        boolean hit = false;
                        for (String k : new String[]{"phonenumber1", "phonenumber2", "phonenumber3"}) {
                            String v = c.getOrDefault(k, "").replaceAll("[^0-9]", "");
                            hit |= !v.isEmpty() && v.equals(num);
                        }
                        if (!hit) continue;
                    }
                    sb.append('<').append(item).append('>');
                    pick(c, fields).forEach((k, v) -> StubServer.tag(sb, k, v));
                    if (group) StubServer.tag(sb, "groupIndex", c.get("keyid"));
                    StubServer.tag(sb, "keyid", c.get("keyid"));
                    StubServer.tag(sb, "isowner", c.get("owner").equals(a.userId) ? "1" : "0");
                    StubServer.tag(sb, "author", c.get("author"));
                    StubServer.tag(sb, "authorname", c.get("authorname"));
                    sb.append("</").append(item).append('>');
                }
                // A number looked up that no entry holds is not registered: 404, as the app reads it.
                if (num != null && sb.length() == "<PhoneBook>".length()) return Resp.error(404, "NoSuchKey", "number not registered");
                return Resp.xml(sb.append("</PhoneBook>").toString());
            }
            case "POST": {
                Map<String, String> c = newRecord(a, group ? "pg" : "pb");
                fill(c, StubServer.parseXml(r.body), fields, a);
                if (group && c.getOrDefault("noDelete", "").isEmpty()) c.put("noDelete", "0");
                t.put(c);
                log(a, logType, "add", pick(c, fields));
                return Resp.xml("<Result><keyid>" + c.get("keyid") + "</keyid></Result>");
            }
            case "PUT":
            case "DELETE": {
                Map<String, String> c = s.length > 1 ? t.get(s[s.length - 1]) : null;
                if (c == null || !visible(a, c)) return Resp.error(404, "NoSuchKey", "not found");
                if (!editable(a, c)) return Resp.error(409, "NoPermission", "not editable");
                if (r.method.equals("PUT")) {
                    fill(c, StubServer.parseXml(r.body), fields, a);
                    t.put(c);
                } else {
                    if (group) {
                        boolean used = false;
                        for (Map<String, String> p : contacts.all()) used |= c.get("keyid").equals(p.get("groupIndex"));
                        if (used || !"0".equals(c.getOrDefault("noDelete", "0"))) {
                            return Resp.error(409, "GroupInUse", "group has contacts");
                        }
                    }
                    t.remove(c.get("keyid"));
                }
                log(a, logType, r.method.equals("PUT") ? "mod" : "del", pick(c, fields));
                return Resp.ok();
            }
            default:
                return Resp.error(400, "InvalidArgument", "method");
        }
    }

    /** Adds a record as a client would (used for the sample content). */
    void seedContact(Account a, boolean group, Map<String, String> fields) {
        Map<String, String> c = newRecord(a, group ? "pg" : "pb");
        c.putAll(fields);
        c.put("author", a.userId);
        c.put("authorname", a.userName);
        (group ? groups : contacts).put(c);
    }

    void seedEvent(Account a, Map<String, String> fields) {
        Map<String, String> e = newRecord(a, "ev");
        e.putAll(fields);
        e.put("author", a.userId);
        e.put("authorname", a.userName);
        events.put(e);
    }
}
