// Stands in for the database of the company storage server: one table of records (events, contacts,
// groups, logs, file metadata...) kept as a text file under the server's data folder.
package stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records keyed by one of their fields. Each line of the file is one record written as
 * form-encoded "name=value&amp;..." pairs; the whole file is rewritten after every change.
 */
final class Table {
    private final Path file;
    private final String keyField;
    final LinkedHashMap<String, Map<String, String>> rows = new LinkedHashMap<>();

    Table(Path file, String keyField) throws IOException {
        this.file = file;
        this.keyField = keyField;
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (line.isEmpty()) continue;
                Map<String, String> row = new LinkedHashMap<>();
                for (String pair : line.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) row.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
                }
                rows.put(row.getOrDefault(keyField, ""), row);
            }
        }
    }

    Map<String, String> get(String key) {
        return rows.get(key);
    }

    List<Map<String, String>> all() {
        return new ArrayList<>(rows.values());
    }

    void put(Map<String, String> row) {
        rows.put(row.get(keyField), row);
        save();
    }

    void remove(String key) {
        if (rows.remove(key) != null) save();
    }

    /** Writes the table back; the caller changed rows in place or through put/remove. */
    void save() {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> row : rows.values()) {
            String sep = "";
            for (Map.Entry<String, String> e : row.entrySet()) {
                sb.append(sep).append(enc(e.getKey())).append('=').append(enc(e.getValue()));
                sep = "&";
            }
            sb.append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
