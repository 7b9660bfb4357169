/* Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging copy of one node of the in-memory tree. */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;

public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    /** The snapshot at path below this one; it may not exist. */
    @NonNull
    public DataSnapshot child(@NonNull String path) {
        List<String> parts = FirebaseDatabase.split(path);
        String childKey = parts.isEmpty() ? key : FirebaseDatabase.lastKey(parts);
        return new DataSnapshot(childKey, FirebaseDatabase.descend(node, parts));
    }

    /** A String, Boolean, Long or Double leaf, a Map (in key order) for a subtree, or null. */
    @Nullable
    public Object getValue() {
        return FirebaseDatabase.export(node);
    }

    /** The children in key order; none for a leaf or an absent node. */
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        if (!(node instanceof NavigableMap)) {
            return Collections.emptyList();
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> entry : FirebaseDatabase.asMap(node).entrySet()) {
            children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
        }
        return children;
    }

    /** The last part of this snapshot's path, or null at the root. */
    @Nullable
    public String getKey() {
        return key;
    }
}
