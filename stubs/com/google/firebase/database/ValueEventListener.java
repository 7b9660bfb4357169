/* Stand-in for Firebase Realtime Database's ValueEventListener: told the value of a location in the in-memory tree. */
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
