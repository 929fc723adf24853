/*
 * Exposes remote config flags and limits through a shared instance, reading FirebaseRemoteConfig
 * each time a property is read. fetch pulls fresh values and activates them before reporting
 * success, so callers should wait for it before relying on remote settings. Keys without a value
 * fall back to hard-coded defaults.
 */
package by.pellarex.stqr.interactors

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class ConfigFacade {

    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    companion object {
        @JvmField val instance: ConfigFacade = ConfigFacade()
        fun getInstance() = instance
    }

    val freeMode: Boolean
        get() = remoteConfig.getBoolean("androidFreeMode")

    val subscriptionType: SubscriptionType
        get() {
            val value = remoteConfig.getString("subscriptionType")
            // Matches the string against each SubscriptionType value; unknown or absent strings
            // yield CLASSIC.
            SubscriptionType.values().forEach {
                if (it.value == value)
                    return it
            }
            return SubscriptionType.CLASSIC
        }

    val trialStickersLimit: Int
        get() {
            val value = remoteConfig.getString("trialStickersLimit")
            // Non-empty values must parse as integers; text like "two" throws
            // NumberFormatException to the caller.
            return if (value.isEmpty()) 2 else value.toInt()
        }

    val tgPackMinStickerCount: Int
        get() {
            val value = remoteConfig.getString("tg_pack_min_sticker_count")
            return if (value.isEmpty())
                1
            else value.toInt()
        }

    val ownerIds: List<String>
        get() {
            val value = remoteConfig.getString("ownerIds")
            // Splits on commas without trimming, so "1, 2" gives "1" and " 2".
            return if (value.isEmpty()) listOf("10000001", "10000002") else value.split(",")
        }

    val subscriptionShowNoThanksButton: Boolean
        get() {
            val value = remoteConfig.getString("subscriptionShowNoThanksButton")
            // Only the number 1 counts as true; 0 or 2 give false.
            return if (value.isEmpty()) true else value.toInt() == 1
        }

    val androidSubscriptionScreenMislead: Boolean
        get() {
            val value = remoteConfig.getString("androidSubscriptionScreenMislead")
            return if (value.isEmpty()) false else value.toInt() == 1
        }

    fun fetch(completion: ((success: Boolean) -> Unit)) {
        remoteConfig.fetch(60L)
                .addOnSuccessListener {
                    remoteConfig.activate()
                    completion(true)
                }
                .addOnFailureListener {
                    completion(false)
                }
    }

}
