// Stand-in for the app's backend: everything the app posts, kept in memory as tables of rows.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Rows are maps of the keys the app reads, so each operation can keep what it needs. Every row gets an
 * "id" when it is inserted without one. Shared tables: "rings" (id, ownerId, type pt/sm/dz/df, ringUrl,
 * coverUrl, text, price, buyerIds …), "alarms" (userId + the alarm's keys), "feeds", "follows"
 * (userId, targetId), "messages", "gifts", "orders"; other operations add their own.
 * All access happens under the server's lock (BackendServer answers one request at a time).
 */
public class Store {
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private int nextId = 1;

    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** adds the row (giving it an id if it has none) and returns it */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        Map<String, Object> copy = new LinkedHashMap<>(row);
        copy.putIfAbsent("id", newId());
        table(table).add(copy);
        return copy;
    }

    /** the first row whose key equals the value, or null */
    public synchronized Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (Objects.equals(String.valueOf(row.get(key)), String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    /** every row whose key equals the value, in insertion order */
    public synchronized List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (Objects.equals(String.valueOf(row.get(key)), String.valueOf(value))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** one page (pageNo from 1) of the rows */
    public static <T> List<T> page(List<T> rows, String pageNo, String pageSize) {
        int size = pageSize == null || pageSize.isEmpty() ? 12 : Integer.parseInt(pageSize);
        int from = (pageNo == null || pageNo.isEmpty() ? 0 : Integer.parseInt(pageNo) - 1) * size;
        return from >= rows.size() ? new ArrayList<T>() : new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
