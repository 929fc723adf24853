// Stand-in for Firebase Dynamic Links: a replacement of the link server. Short links are made in
// process (shortLinkAsync in the ktx package) and remembered for its life; getDynamicLink gives back
// the deep link behind one of them, or the intent's own https link.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap

class FirebaseDynamicLinks private constructor() {

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }

    // short link -> deep link
    private val deepLinks = ConcurrentHashMap<String, Uri>()

    /**
     * The result is null when the intent carries no https link.
     */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> {
        val data = intent.data
        val link = data?.let { deepLinks[it.toString()] ?: it.takeIf { it.scheme == "https" } }
        return Tasks.forResult(link?.let { PendingDynamicLinkData(it) })
    }

    /**
     * The short link is domainUriPrefix, "/" and a code made from the deep link, so one deep link
     * always gets the same short link.
     */
    internal fun shorten(link: Uri, domainUriPrefix: String): Uri {
        val code = Integer.toString(link.toString().hashCode() and Int.MAX_VALUE, 36)
        val shortLink = Uri.parse("$domainUriPrefix/$code")
        deepLinks[shortLink.toString()] = link
        return shortLink
    }
}

class PendingDynamicLinkData internal constructor(val link: Uri?)

class ShortDynamicLink internal constructor(val shortLink: Uri)
