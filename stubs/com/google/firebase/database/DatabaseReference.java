/* Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory tree of FirebaseDatabase. */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, 0);
    }

    /** The location at pathString below this one; the path is split on '/'. */
    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, Collections.unmodifiableList(childPath));
    }

    /** The last part of the path, or null at the root. */
    @Nullable
    public String getKey() {
        return FirebaseDatabase.lastKey(path);
    }

    /** A new child whose key is unique and sorts after every key pushed before it. */
    @NonNull
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /**
     * Writes value here: a Map becomes a subtree, a String, Boolean or number a leaf,
     * null removes the node. Listeners whose value changed are told on the main looper.
     */
    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }
}
