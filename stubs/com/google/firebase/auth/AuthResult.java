/* Stand-in for Firebase Auth's AuthResult: what a sign-in produced (the app reads nothing of it). */
package com.google.firebase.auth;

public interface AuthResult {
}
