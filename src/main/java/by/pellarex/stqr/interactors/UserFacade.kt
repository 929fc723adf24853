/*
 * Holds the current user and their packs in one shared instance and reads and writes them through
 * a DataFacade backend. auth signs in anonymously, then loads or creates the user record; later
 * calls use the uid and user set there. An existing user whose stored dbScheme is 0 is migrated
 * first: each legacy pack gets the creator id, the packs are saved, and the scheme is raised and
 * saved. Only then does auth report back. Pack and drop creation return the backend's new id, and
 * storage paths are turned into download URLs through Firebase Storage.
 */
package by.pellarex.stqr.interactors

import by.pellarex.stqr.common.extensions.currentTimestump
import by.pellarex.stqr.model.Falldrop
import by.pellarex.stqr.model.Pack
import by.pellarex.stqr.model.Stqr
import by.pellarex.stqr.model.User
import com.google.firebase.storage.FirebaseStorage

class UserFacade {

    companion object {
        @JvmField val instance = UserFacade()
        fun getInstance() = instance
    }

    var user: User? = null
    var userPacks: List<Pack> = listOf()
    /**
     * New users are written with this schema version, and migrationCheck compares the stored value
     * against it.
     */
    private val dbScheme = 1
    internal var dataFacade: DataFacade = DataFacadeImpl()

    /**
     * Becomes an empty string when the backend has no signed-in uid.
     */
    val uid: String
        get() = dataFacade.uid() ?: ""

    /**
     * Completion receives (signedIn, isNewUser): a failed sign-in gives (false, false), a created
     * user (true, true) and an existing user (true, false) once migrationCheck finishes.
     */
    fun auth(completion: (Boolean, Boolean) -> Unit) {

        dataFacade.authAnonymously { uid: String? ->
            if (uid != null) {
                dataFacade.get(User::class.java, uid) { user: User? ->
                    this.user = user
                    if (user == null) {
                        this.user = User(uid)
                        val u = this.user!!
                        u.lastVisit = currentTimestump()
                        u.firstVisit = currentTimestump()
                        u.dbScheme = dbScheme
                        dataFacade.set(u, uid)

                        // The write above is not awaited, so the completion can run before the new
                        // user is stored.
                        completion(true, true)
                    } else {
                        migrationCheck { completion(true, false) }

                    }
                }
            } else {
                completion(false, false)
            }
        }
    }

    /**
     * Refreshes the cached user with subscription flags, platform and app version, then saves it
     * under user.id. Does nothing when no user is loaded.
     */
    fun updateUser() {
        user?.let { user ->
            user.premium = SubscriptionFacade.instance.subscribed
            user.trial = SubscriptionFacade.instance.trial
            user.platform = "android"
            user.appVersion = "2.1.17"
            user.uid = uid
            dataFacade.set(user, user.id)
        }
    }

    fun loadUserFromFirebase(callback: (User?) -> Unit) {
        dataFacade.get(User::class.java, uid) { user: User? ->
            user?.let { this.user = it }
            callback(user)
        }
    }

    fun syncUserPacksIfNeeded(callback: () -> Unit) {
        val totalPacks = user?.totalPacks
        // A fetch happens only when the stored count is exactly 0. For example, 0 with three packs
        // found sets totalPacks to 3 on the cached user, which is not saved here.
        if (totalPacks != null && totalPacks == 0) {
            getUserPacks {
                user?.let { user -> user.totalPacks = it.size }
                callback()
            }
        } else {
            callback()
        }
    }

    fun updatePack(pack: Pack) {
        dataFacade.set(pack, pack.id)
    }

    fun createPack(pack: Pack, completion: (String?) -> Unit) {
        dataFacade.add(pack, completion)
    }
    fun createStickerDrop(sticker: Stqr?, packID: String?, callback: (String?) -> Unit) {

        // If either sticker or packID is null, no drop is created and callback is not called.
        sticker?.let { sticker ->
            packID?.let { packID ->
                val drop = Falldrop()
                drop.image = sticker.imageURL
                drop.owner = uid
                drop.pack = packID
                dataFacade.add(drop, callback)
            }
        }
    }

    fun getUserPacks(callback: (List<Pack>) -> Unit) {
        // Loads the packs whose creatorId equals the current uid and caches them in userPacks.
        dataFacade.getAll(Pack::class.java, "creatorId", uid) { packs ->
            this.userPacks = packs
            callback(packs)
        }
    }

    fun getPack(packId: String, callback: (Pack?) -> Unit) {
        dataFacade.get(Pack::class.java, packId) { pack ->
            callback(pack)
        }
    }


    fun getDownloadUrlFor(resource: String, completion: (String?) -> Unit) {
        val storage = FirebaseStorage.getInstance()
        val storageRef = storage.reference
        val imageRef = storageRef.child(resource)
        imageRef.downloadUrl.addOnSuccessListener {
            completion(it.toString())
        }.addOnFailureListener {
            println(it.localizedMessage)
            completion(null)
        }
    }

    private fun migrationCheck(completion: () -> Unit) {
        user?.let { user ->
            if (user.dbScheme == 0) {
                migrateToScheme(1, completion)
            } else if (user.dbScheme == dbScheme) {
                completion()
            }
        }
    }

    private fun migrateToScheme(dbVersion: Int, completion: () -> Unit) {
        when (dbVersion) {
            1 -> {
                println("start migration to scheme 1")
                // The mutable property is copied into a local value so the null and isNotEmpty
                // checks apply to that same object.
                val user = user
                if (user != null && user.packs.isNotEmpty()) {
                    val uid = this.uid
                    user.packs.forEach { pack -> pack.creatorId = uid  }
                    dataFacade.addAll(user.packs) { completeMigration(1, completion) }
                } else {
                    completeMigration(1, completion)
                }
            }
        }
    }

    private fun completeMigration(dbVersion: Int, completion: () -> Unit) {
        when (dbVersion) {
            1 -> {
                user?.let { user ->
                    user.dbScheme = 1
                }
                updateUser()
                // Checks again after raising the scheme. For a user at 0, the migration sets 1,
                // which matches dbScheme, so completion runs.
                migrationCheck(completion)
            }
        }
    }
}
