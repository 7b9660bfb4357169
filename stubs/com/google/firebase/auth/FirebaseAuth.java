/* Stand-in for Firebase Auth's FirebaseAuth: anonymous sign-in kept in this process, no server. */
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseAuth {

    private static final String UID_CHARS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null before the first sign-in. */
    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in at once as an anonymous user with a random 28-character UID; a user already
     * signed in stays signed in. The task has already succeeded.
     */
    @NonNull
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null) {
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) {
                uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
            }
            currentUser = new FirebaseUser(uid.toString());
        }
        final FirebaseUser user = currentUser;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
