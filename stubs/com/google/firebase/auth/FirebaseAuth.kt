// Stand-in for Firebase Auth (a sign-in service whose servers can't be had here): it signs in the
// holder of a Google credential that carries an ID token, giving a uid derived from the token and
// no display name, and signs out.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.MessageDigest

class AuthCredential internal constructor(val idToken: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(idToken)
}

class FirebaseUser internal constructor(val uid: String, val displayName: String?)

class AuthResult internal constructor(val user: FirebaseUser)

class FirebaseAuthException(message: String) : Exception(message)

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val token = credential.idToken
            ?: return Tasks.forException(FirebaseAuthException("The credential has no ID token"))
        val digest = MessageDigest.getInstance("SHA-256").digest(token.toByteArray())
        val user = FirebaseUser(digest.take(14).joinToString("") { "%02x".format(it) }, null)
        currentUser = user
        // The task is already complete on return, where Firebase's finishes only after its server
        // replies.
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
