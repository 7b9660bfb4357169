/* Stand-in for Firebase Auth's FirebaseUser: an anonymous user made by the FirebaseAuth stand-in. */
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    @NonNull
    public String getUid() {
        return uid;
    }
}
