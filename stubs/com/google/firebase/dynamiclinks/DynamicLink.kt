// Stand-in for Firebase Dynamic Links' link builders, the receivers of the ktx shortLinkAsync block.
// Only link and domainUriPrefix make the short link; the platform, analytics and social parameters
// are taken and not used, as the stand-in's short links lead nowhere but to the deep link.
package com.google.firebase.dynamiclinks

import android.net.Uri

class DynamicLink private constructor() {

    class Builder internal constructor() {
        lateinit var link: Uri
        lateinit var domainUriPrefix: String
    }

    class AndroidParameters internal constructor(val packageName: String)

    class IosParameters internal constructor(val bundleId: String) {
        var appStoreId: String? = null
        var customScheme: String? = null
    }

    class GoogleAnalyticsParameters internal constructor() {
        var source: String? = null
        var medium: String? = null
        var campaign: String? = null
    }

    class SocialMetaTagParameters internal constructor() {
        var title: String? = null
        var description: String? = null
    }
}
