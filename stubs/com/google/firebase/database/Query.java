/* Stand-in for Firebase Realtime Database's Query: reads and listens on the in-memory tree of FirebaseDatabase. */
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.List;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    /** How many of the last children to show; 0 for all of them. */
    final int limitLast;

    Query(FirebaseDatabase database, List<String> path, int limitLast) {
        this.database = database;
        this.path = path;
        this.limitLast = limitLast;
    }

    /** A query of the last limit children of this location, in key order. */
    @NonNull
    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("limit must be greater than 0");
        }
        return new Query(database, path, limit);
    }

    /** Posts one onDataChange with the current value to the main looper. */
    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        database.readOnce(this, listener);
    }

    /** Posts onDataChange now and again after each change of the value seen by this query. */
    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        database.addListener(this, listener);
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        database.removeListener(this, listener);
    }
}
