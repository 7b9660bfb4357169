/* Stand-in for Firebase Auth's FirebaseUser: an anonymous user made by the FirebaseAuth stand-in. */
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
