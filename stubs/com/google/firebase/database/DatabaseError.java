/* Stand-in for Firebase Realtime Database's DatabaseError: the in-memory tree never fails, so none is made by it. */
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
