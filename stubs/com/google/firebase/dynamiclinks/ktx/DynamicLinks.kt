// Stand-in for the Kotlin extensions of Firebase Dynamic Links: Firebase.dynamicLinks and the
// shortLinkAsync builder block.
package com.google.firebase.dynamiclinks.ktx

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.ktx.Firebase

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.getInstance()

fun FirebaseDynamicLinks.shortLinkAsync(init: DynamicLink.Builder.() -> Unit): Task<ShortDynamicLink> {
    val builder = DynamicLink.Builder().apply(init)
    return Tasks.forResult(ShortDynamicLink(shorten(builder.link, builder.domainUriPrefix)))
}

/**
 * Built and dropped here, unlike the real extensions, which set them on the builder; likewise the
 * three below.
 */
fun DynamicLink.Builder.androidParameters(packageName: String, init: DynamicLink.AndroidParameters.() -> Unit) {
    DynamicLink.AndroidParameters(packageName).init()
}

fun DynamicLink.Builder.iosParameters(bundleId: String, init: DynamicLink.IosParameters.() -> Unit) {
    DynamicLink.IosParameters(bundleId).init()
}

fun DynamicLink.Builder.googleAnalyticsParameters(init: DynamicLink.GoogleAnalyticsParameters.() -> Unit) {
    DynamicLink.GoogleAnalyticsParameters().init()
}

fun DynamicLink.Builder.socialMetaTagParameters(init: DynamicLink.SocialMetaTagParameters.() -> Unit) {
    DynamicLink.SocialMetaTagParameters().init()
}
