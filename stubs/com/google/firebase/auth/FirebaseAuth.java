/* Stand-in for Firebase Auth's FirebaseAuth: anonymous sign-in kept in this process, no server. */
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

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

    /** Signs in at once as a new anonymous user; the task has already succeeded. */
    @NonNull
    public synchronized Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser();
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }
}
