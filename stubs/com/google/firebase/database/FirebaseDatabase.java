/* Stand-in for Firebase Realtime Database's FirebaseDatabase: an in-memory tree in this process. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * One tree per process. A node is null (absent), a leaf (String, Boolean, Long or Double) or an
 * unmodifiable NavigableMap of child nodes. Writes copy the maps along the changed path and never
 * change a map in place, so a snapshot can keep the nodes it was given.
 */
public class FirebaseDatabase {

    private static final Pattern INT_KEY = Pattern.compile("-?(0|[1-9][0-9]{0,9})");
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** Keys that are 32-bit integers come first in numeric order, then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    private long pushCount;

    private FirebaseDatabase() {
    }

    @NonNull
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    // ---- used by Query, DatabaseReference and DataSnapshot ----

    /** Splits a path on '/', dropping empty parts. */
    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    static String lastKey(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The node at path, starting from node. */
    static Object descend(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof NavigableMap)) {
                return null;
            }
            node = ((NavigableMap<?, ?>) node).get(key);
        }
        return node;
    }

    /** A plain copy of a node for callers: leaves as they are, subtrees as maps in key order. */
    static Object export(Object node) {
        if (!(node instanceof NavigableMap)) {
            return node;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : asMap(node).entrySet()) {
            out.put(entry.getKey(), export(entry.getValue()));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static NavigableMap<String, Object> asMap(Object node) {
        return (NavigableMap<String, Object>) node;
    }

    /**
     * Unlike Firebase, whose push IDs have 20 characters with the last 12 random, these keys have
     * 12 characters and no random part.
     */
    synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            pushCount = 0;
        } else {
            pushCount++;
        }
        // 8 characters of time and 4 of counter, in an alphabet in ascending character order,
        // so keys sort in creation order.
        char[] key = new char[12];
        long time = lastPushTime;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        long count = pushCount;
        for (int i = 11; i >= 8; i--) {
            key[i] = PUSH_CHARS.charAt((int) (count % 64));
            count /= 64;
        }
        return new String(key);
    }

    /**
     * No write here fails and no listener is ever sent onCancelled, unlike Firebase, which cancels
     * a listener when security rules deny its read.
     */
    void write(List<String> path, Object value) {
        Object node = normalize(value);
        synchronized (this) {
            root = put(root, path, 0, node);
            for (Registration reg : registrations) {
                if (!related(reg.path, path)) {
                    continue;
                }
                Object now = view(reg.path, reg.limitLast);
                if (!Objects.equals(now, reg.lastValue)) {
                    reg.lastValue = now;
                    deliver(reg, now);
                }
            }
        }
    }

    synchronized void readOnce(Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot =
                new DataSnapshot(lastKey(query.path), view(query.path, query.limitLast));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    synchronized void addListener(Query query, ValueEventListener listener) {
        Registration reg = new Registration(query.path, query.limitLast, listener);
        reg.lastValue = view(query.path, query.limitLast);
        registrations.add(reg);
        deliver(reg, reg.lastValue);
    }

    /** A query without a limit removes the listener from every query at its path. */
    synchronized void removeListener(Query query, ValueEventListener listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Registration reg = it.next();
            if (reg.listener == listener && reg.path.equals(query.path)
                    && (query.limitLast == 0 || reg.limitLast == query.limitLast)) {
                reg.active = false;
                it.remove();
            }
        }
    }

    // ---- internals ----

    private static Integer intKey(String key) {
        if (!INT_KEY.matcher(key).matches() || key.equals("-0")) {
            return null;
        }
        long value = Long.parseLong(key);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            return null;
        }
        return (int) value;
    }

    private Object view(List<String> path, int limitLast) {
        Object node = descend(root, path);
        if (limitLast > 0 && node instanceof NavigableMap) {
            NavigableMap<String, Object> map = asMap(node);
            if (map.size() > limitLast) {
                String first = null;
                Iterator<String> keys = map.descendingKeySet().iterator();
                for (int i = 0; i < limitLast; i++) {
                    first = keys.next();
                }
                return Collections.unmodifiableNavigableMap(map.tailMap(first, true));
            }
        }
        return node;
    }

    private static void deliver(final Registration reg, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(lastKey(reg.path), value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reg.active) {
                    reg.listener.onDataChange(snapshot);
                }
            }
        });
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    /** A copy of node with value put at path[i..]; null when the result is empty. */
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        NavigableMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof NavigableMap) {
            copy.putAll(asMap(node));
        }
        String key = path.get(i);
        Object child = put(copy.get(key), path, i + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : Collections.unmodifiableNavigableMap(copy);
    }

    /** Turns a value given to setValue into a node; empty maps become null. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Long || value instanceof Integer
                || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        NavigableMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    // Map keys are taken as their String.valueOf text with no check, unlike
                    // Firebase, which rejects keys containing characters such as '.', '#', '$',
                    // '[' or ']'.
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else {
            // Lists and plain objects end up here, unlike Firebase, which stores a List as
            // children keyed 0, 1, 2 and maps an object's public fields and getters into a
            // subtree.
            throw new IllegalArgumentException("The stand-in database stores strings, booleans, "
                    + "numbers and maps, not " + value.getClass().getName());
        }
        return map.isEmpty() ? null : Collections.unmodifiableNavigableMap(map);
    }

    private static final class Registration {
        final List<String> path;
        final int limitLast;
        final ValueEventListener listener;
        Object lastValue;
        volatile boolean active = true;

        Registration(List<String> path, int limitLast, ValueEventListener listener) {
            this.path = path;
            this.limitLast = limitLast;
            this.listener = listener;
        }
    }
}
