/*
 * Tests the sticker rules of Pack and the owner id fallback. It also tests how User.mergeWith
 * merges fields, and how DataFacadeImpl writes to and reads from the Firestore instance that
 * AppTest clears before each test. Firestore callbacks run on the main looper, so each batch of
 * calls is followed by idle() before results are read.
 */
package by.pellarex.stqr.packs

import android.os.Looper
import by.pellarex.stqr.AppTest
import by.pellarex.stqr.interactors.ConfigFacade
import by.pellarex.stqr.interactors.DataFacadeImpl
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.model.Falldrop
import by.pellarex.stqr.model.Pack
import by.pellarex.stqr.model.Stqr
import by.pellarex.stqr.model.User
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PackRulesTest : AppTest() {

    @Test
    fun stickerFiltersLeaveOutHiddenDeletedPublishedAndIgnored() {
        val hidden = Stqr(imageURL = "h", hidden = true)
        val noFile = Stqr(imageURL = "n", publishedByBot = true, deleted = true)
        val botDeleted = Stqr(imageURL = "b", publishedByBot = true, deleted = true, fileId = "f")
        val deleted = Stqr(imageURL = "d", published = true, deleted = true)
        val ignored = Stqr(imageURL = "i", ignored = true, downloadURL = "u")
        val published = Stqr(imageURL = "p", published = true, downloadURL = "u")
        val byBot = Stqr(imageURL = "y", publishedByBot = true)
        val plain = Stqr(imageURL = "a")
        val pack = Pack(stickers = mutableListOf(hidden, noFile, botDeleted, deleted, ignored, published, byBot, plain))

        // Both noFile and botDeleted are deleted bot stickers, but only botDeleted has a fileId,
        // and that is the one returned.
        assertSame(botDeleted, pack.deleteSticker())
        // Only deleted is both published and deleted. botDeleted is published by the bot, not
        // marked published.
        assertEquals(listOf(deleted), pack.deletionCandidates())
        assertSame(plain, pack.unpublishedStickerWithoutLink())
        // Of the eight, plain is returned by both calls, ahead of ignored, which has a link, and
        // byBot.
        assertSame(plain, pack.unpublishedSticker())
        assertEquals(3, pack.unpublishedStickerCount())
        assertEquals(4, pack.visibleStickerCount())
        // The four stickers that are neither hidden nor deleted are ignored, published, byBot and
        // plain, and ignored comes first among them.
        assertSame(ignored, pack.firstVisibleSticker())
        assertNull(Pack().firstVisibleSticker())
    }

    @Test
    fun publishMarksVisibleCopiesAndDeletionEmojisAreDistinct() {
        val pack = Pack(stickers = mutableListOf(
            Stqr(imageURL = "a"), Stqr(imageURL = "a", hidden = true), Stqr(imageURL = "a", deleted = true),
            Stqr(imageURL = "b")))
        pack.publish(Stqr(imageURL = "a"))
        // Of the three copies with image "a", the hidden and the deleted ones stay unpublished,
        // and so does "b".
        assertEquals(listOf(true, false, false, false), pack.stickers.map { it.published })

        val gone = Pack(stickers = mutableListOf(
            Stqr(emoji = "A", published = true, deleted = true), Stqr(emoji = "B", published = true, deleted = true),
            Stqr(emoji = "A", published = true, deleted = true), Stqr(emoji = "C", deleted = true),
            Stqr(emoji = "D", published = true)))
        // Only stickers that are both published and deleted give an emoji, so C and D are left
        // out. The duplicate A appears once, in first-seen order.
        assertEquals(listOf("A", "B"), gone.deletionEmojis())
        gone.unpublishAllStickersWith(gone.deletionEmojis())
        // Every sticker with A or B is unpublished, and D, which is not deleted, keeps its flag.
        assertEquals(listOf(false, false, false, false, true), gone.stickers.map { it.published })
    }

    @Test
    fun ownerIdFallsBackToTelegramIdThenToConfiguredOwner() {
        assertEquals("7", Pack(packOwnerId = "7").ownerId())
        assertEquals(ConfigFacade.instance.ownerIds.first(), Pack().ownerId())
        UserFacade.instance.user = User("u", telegramId = "42")
        assertEquals("42", Pack().ownerId())
        // Resets the user so the fallback to the configured owner holds again.
        UserFacade.instance.user = null
    }

    @Test
    fun mergeWithTakesVisitFieldsAndAppendsFollowedPacks() {
        val mine = User("me", packsFollowed = mutableListOf("x"), fcmToken = "old", totalPacks = 3, lastVisit = 1.0)
        val theirs = User("them", packsFollowed = mutableListOf("x", "y"), fcmToken = "new", pushable = true,
            appVersion = "2", lastAction = 5.0, lastVisit = 6.0, totalPacks = 9)
        // mergeWith returns the receiver itself.
        assertSame(mine, mine.mergeWith(theirs))
        // Followed packs are appended as they are, so "x" appears twice.
        assertEquals(listOf("x", "x", "y"), mine.packsFollowed)
        assertEquals(listOf<Any>("new", true, "2", 5.0, 6.0), listOf(mine.fcmToken, mine.pushable, mine.appVersion, mine.lastAction, mine.lastVisit))
        // The id and totalPacks stay those of the receiver.
        assertEquals("me" to 3, mine.id to mine.totalPacks)
    }

    @Test
    fun dataFacadeNamesCollectionsAfterClassesAndLeavesExcludedOut() {
        val data = DataFacadeImpl()
        var packId: String? = null
        data.add(Pack(name = "P", creatorId = "c", stickers = mutableListOf(
            Stqr(emoji = "E", downloadURL = "u", ignored = true, reuploaded = true)))) { packId = it }
        data.add(Pack(name = "Q", creatorId = "other"), null)
        data.add(Falldrop(image = "i"), null)
        data.set(User(trialPacksLimit = 4), "u1")
        idle()
        val store = FirebaseFirestore.getInstance()
        // Collections are named after the classes. Both packs are stored whatever their creator,
        // and the user is stored under the id it was set with.
        assertEquals(listOf(2, 1, 1), listOf("packs", "falldrops", "users").map { store.collection(it).get().result.documents.size })
        assertEquals("u1", store.collection("users").get().result.documents.single().id)
        // The falldrop is read back with a createdAt set, although none was given.
        assertNotNull(store.collection("falldrops").get().result.documents.single().toObject(Falldrop::class.java)!!.createdAt)

        var packs: List<Pack> = emptyList()
        data.getAll(Pack::class.java, "creatorId", "c") { packs = it }
        var user: User? = User()
        data.get(User::class.java, "nobody") { user = it }
        idle()
        val sticker = packs.single().stickers.single()
        assertEquals(packId, packs.single().id)
        // Of the sticker fields, downloadURL, ignored and reuploaded come back as null, false and
        // false, so they were not stored.
        assertEquals(listOf<Any?>("E", null, false, false), listOf(sticker.emoji, sticker.downloadURL, sticker.ignored, sticker.reuploaded))
        // user starts non-null, so null shows that the callback ran and that a missing document
        // gives null.
        assertNull(user)
        data.get(User::class.java, "u1") { user = it }
        idle()
        assertEquals("u1" to 4, user!!.id to user!!.trialPacksLimit)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
