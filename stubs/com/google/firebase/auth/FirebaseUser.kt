// Stand-in for Firebase Auth's user: its uid and an id token. The token is "uid:<uid>", which the
// stand-in for the functions server reads to learn the caller; it expires an hour after it is got.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor(val uid: String) {

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult("uid:$uid", System.currentTimeMillis() / 1000 + 3600))
}

/** expirationTimestamp is in seconds since the epoch. */
class GetTokenResult internal constructor(val token: String?, val expirationTimestamp: Long)
