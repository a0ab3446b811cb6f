// Stands in for the account database of the company auth server: companies, users, passwords,
// registered devices, shared-folder membership, feature switches and information notices, read from
// and written back to the accounts file in the server's data folder (format: see accounts.txt).
package stubserver;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

final class Accounts {

    /** One "user" line of the accounts file. */
    static final class Account {
        int line;
        String company, userId, password, userName;
        final List<String> devices = new ArrayList<>();
        boolean autoDevice, suspended;
        /** Suspended column "2": sign-in answers 403 PE007 until the password is changed. */
        boolean mustChangePassword;
        /** Shared folder name to read-only flag. */
        final LinkedHashMap<String, Boolean> shares = new LinkedHashMap<>();
        long quotaMB;
        /** Feature name (without the x-pps- prefix) to header value. */
        final LinkedHashMap<String, String> features = new LinkedHashMap<>();

        String palId() {
            return "PAL" + company;
        }

        String varId() {
            return "1";
        }

        String kigyoId() {
            return company;
        }

        /** Stable key derived from company and user id; the licence hands it to the client. */
        String userKey() {
            return md5(company + "/" + userId).substring(0, 16);
        }

        /** The storage Authorization header the client builds from the licence. */
        String authorization() {
            return palId() + ":" + varId() + ":" + kigyoId() + ":" + userKey();
        }

        String toLine() {
            List<String> sh = new ArrayList<>();
            shares.forEach((k, ro) -> sh.add(ro ? k + ":ro" : k));
            List<String> fe = new ArrayList<>();
            features.forEach((k, v) -> fe.add(k + "=" + v));
            return String.join("|", "user", company, userId, password, userName, String.join(",", devices),
                    autoDevice ? "1" : "0", suspended ? "1" : mustChangePassword ? "2" : "0", String.join(",", sh),
                    Long.toString(quotaMB), String.join(" ", fe));
        }
    }

    /** A "notice" line: information shown to every user of a company. */
    static final class Notice {
        String company, seq, date, text;
    }

    private final Path file;
    private final List<String> lines;
    final List<Account> users = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();

    Accounts(Path file) throws IOException {
        this.file = file;
        this.lines = new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8));
        for (int i = 0; i < lines.size(); i++) {
            String l = lines.get(i);
            if (l.startsWith("#") || l.isBlank()) continue;
            String[] f = l.split("\\|", -1);
            if (f[0].equals("user") && f.length >= 11) {
                Account a = new Account();
                a.line = i;
                a.company = f[1];
                a.userId = f[2];
                a.password = f[3];
                a.userName = f[4];
                for (String d : f[5].split(",")) if (!d.isBlank()) a.devices.add(d.trim());
                a.autoDevice = f[6].equals("1");
                a.suspended = f[7].equals("1");
                a.mustChangePassword = f[7].equals("2");
                for (String s : f[8].split(",")) {
                    if (s.isBlank()) continue;
                    a.shares.put(s.replace(":ro", "").trim(), s.endsWith(":ro"));
                }
                a.quotaMB = Long.parseLong(f[9].trim());
                for (String kv : f[10].trim().split("\\s+")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) a.features.put(kv.substring(0, eq), kv.substring(eq + 1));
                }
                users.add(a);
            } else if (f[0].equals("notice") && f.length >= 5) {
                Notice n = new Notice();
                n.company = f[1];
                n.seq = f[2];
                n.date = f[3];
                n.text = String.join("|", Arrays.copyOfRange(f, 4, f.length)).replace("\\n", "\n");
                notices.add(n);
            }
        }
    }

    Account find(String company, String userId) {
        for (Account a : users) if (a.company.equals(company) && a.userId.equals(userId)) return a;
        return null;
    }

    Account byAuthorization(String auth) {
        for (Account a : users) if (a.authorization().equals(auth)) return a;
        return null;
    }

    Account byUserKey(String key) {
        for (Account a : users) if (a.userKey().equals(key)) return a;
        return null;
    }

    boolean hasCompany(String company) {
        for (Account a : users) if (a.company.equals(company)) return true;
        return false;
    }

    /** The notice with the highest sequence number of a company, or null. */
    Notice latestNotice(String company) {
        Notice best = null;
        for (Notice n : notices) {
            if (n.company.equals(company) && (best == null || Long.parseLong(n.seq) > Long.parseLong(best.seq))) best = n;
        }
        return best;
    }

    Notice notice(String company, String seq) {
        for (Notice n : notices) if (n.company.equals(company) && n.seq.equals(seq)) return n;
        return null;
    }

    /** Writes changed accounts (password, devices) back, leaving comments and notices as they are. */
    void save(Account a) throws IOException {
        lines.set(a.line, a.toLine());
        Files.write(file, lines, StandardCharsets.UTF_8);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
