/*
 * Holds one user's account record and refreshes it in place from a newer copy of that user.
 */
package by.pellarex.stqr.model

data class User(
        override var id: String = "",
        var packs: MutableList<Pack> = arrayListOf(),
        var god: Boolean = false,
        var admin: Boolean = false,
        var trialStickersLimit: Int = 0,
        var trialPacksLimit: Int = 0,
        var phone: String = "",
        var lastAction: Double = 0.0,
        var lastVisit: Double = 0.0,
        var firstVisit: Double = 0.0,
        var premium: Boolean = false,
        var trial: Boolean = false,
        var appVersion: String = "",
        var platform: String = "",
        var totalStickers: Int = 0,
        var totalPacks: Int = 0,
        var dbScheme: Int = 0,
        var fcmToken: String = "",
        var pushable: Boolean = false,
        var packsFollowed: MutableList<String> = arrayListOf(),
        var uid: String = "",
        var telegramId: String = ""
) : BaseModel {
    /**
     * Copies only the follow list, push settings, app version and activity times from the given
     * user; packs, flags and limits stay as they were. Returns this same object.
     */
    fun mergeWith(user: User):User {
        // Appends without removing duplicates, so ["a"] merged with ["a","b"] gives ["a","a","b"].
        this.packsFollowed.addAll(user.packsFollowed)
        this.fcmToken = user.fcmToken
        this.pushable = user.pushable
        this.appVersion = user.appVersion
        this.lastAction = user.lastAction
        this.lastVisit = user.lastVisit
        return this
    }
}
