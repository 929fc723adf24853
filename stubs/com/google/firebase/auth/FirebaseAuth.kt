// Stand-in for Firebase Auth, a sign-in service: anonymous sign-in only, with no server. The first
// sign-in makes a random uid, and that user stays signed in for the life of the process.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }

    /**
     * Null until signInAnonymously.
     */
    var currentUser: FirebaseUser? = null
        private set

    fun signInAnonymously(): Task<AuthResult> {
        if (currentUser == null) {
            currentUser = FirebaseUser(UUID.randomUUID().toString().replace("-", ""))
        }
        return Tasks.forResult(AuthResult())
    }
}

class AuthResult internal constructor()
