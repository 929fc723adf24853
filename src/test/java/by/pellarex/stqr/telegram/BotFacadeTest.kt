/*
 * Sends packs through BotFacade against a local functions server whose sticker sets the tests seed
 * and then read back. The cases are a taken set name, stickers in the wrong image format, a pack
 * already published, and an expired or missing auth token. Each pack is built from sticker files
 * written under stqr.storage.dir, and send blocks by idling the main looper until the facade's
 * callback reports a result code. Server sets are shared across tests, so tests that seed a named
 * set remove it afterwards.
 */
package by.pellarex.stqr.telegram

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import by.pellarex.stqr.AppTest
import by.pellarex.stqr.interactors.BotFacade
import by.pellarex.stqr.model.Pack
import by.pellarex.stqr.model.Stqr
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import functions.FunctionsServer
import functions.FunctionsServer.Sticker
import functions.FunctionsServer.StickerSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.UUID

/** BotFacade.send's branches against the functions server replacement. */
class BotFacadeTest : AppTest() {

    /**
     * Runs before each test; the server must be up and a user signed in before BotFacade asks for
     * a token.
     */
    @Before
    fun server() {
        FunctionsServer.start()
        FirebaseAuth.getInstance().signInAnonymously()
    }

    @Test
    fun occupiedNameIsRetriedUnderANewPackId() {
        // A set already holding the name this pack would use forces a new pack id.
        FunctionsServer.sets["taken_by_stqr_bot"] = StickerSet("taken_by_stqr_bot", "Old", "1")
        val pack = pack("taken", sticker("😀", Bitmap.CompressFormat.PNG))
        assertEquals(BotFacade.RESPONSE_OK, send(pack))
        // The new pack id is 12 characters, and the set is created under that id.
        assertEquals(12, pack.packId.length)
        assertEquals(listOf("😀"), FunctionsServer.sets["${pack.packId}_by_stqr_bot"]!!.stickers.map { it.emoji })
        FunctionsServer.sets.remove("taken_by_stqr_bot")
    }

    @Test
    fun wrongTypeIsReuploadedOnceThenIgnored() {
        val first = sticker("😀", Bitmap.CompressFormat.JPEG)
        val second = sticker("🐱", Bitmap.CompressFormat.JPEG).apply { reuploaded = true }
        val jpeg = first.imageURL
        // A random 12-character id keeps this set apart from sets other tests leave behind.
        val pack = pack(UUID.randomUUID().toString().take(12), first, second)
        assertEquals(BotFacade.RESPONSE_OK, send(pack))
        // A JPEG sticker is reuploaded once under a new image path and then published.
        assertTrue(first.reuploaded && first.publishedByBot)
        assertNotEquals(jpeg, first.imageURL)
        // A sticker already reuploaded is not tried again; it is marked ignored and stays
        // unpublished, so only the first emoji reaches the set.
        assertTrue(second.ignored && !second.publishedByBot)
        assertEquals(listOf("😀"), FunctionsServer.sets["${pack.packId}_by_stqr_bot"]!!.stickers.map { it.emoji })
    }

    @Test
    fun publishedPackCountsA400OnDeleteAsDoneAndTakesFileIdsByEmoji() {
        val set = StickerSet("pub_by_stqr_bot", "Pub", "7")
        set.stickers += listOf(Sticker("f1", "😀"), Sticker("f2", "🐱"), Sticker("f3", "😀"))
        FunctionsServer.sets[set.name] = set
        // Published stickers take file ids from the set by emoji: known keeps f1, smile takes the
        // other smiley, f3, and cat takes f2.
        val known = Stqr(emoji = "😀", publishedByBot = true, fileId = "f1")
        val smile = Stqr(emoji = "😀", publishedByBot = true)
        val cat = Stqr(emoji = "🐱", publishedByBot = true)
        // The server's set has no file "gone", so its delete is refused. The send still ends OK
        // and the sticker is marked unpublished.
        val gone = Stqr(emoji = "🐶", publishedByBot = true, deleted = true, fileId = "gone")
        val pack = pack("pub", known, smile, cat, gone).apply { publishedByBot = true }
        assertEquals(BotFacade.RESPONSE_OK, send(pack))
        assertFalse(gone.publishedByBot)
        assertEquals(listOf("f1", "f3", "f2"), listOf(known, smile, cat).map { it.fileId })
        FunctionsServer.sets.remove(set.name)
    }

    @Test
    fun anExpiredTokenIsFetchedAgainAndNoTokenEndsSendWithAnError() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val expiry = BotFacade::class.java.getDeclaredField("authTokenExpiry").apply { isAccessible = true }
        // A token cached an hour ago
        BotFacade::class.java.getDeclaredField("authToken").apply { isAccessible = true }.set(BotFacade.instance, "uid:stale")
        // Setting the expiry one second in the past makes the cached token count as expired.
        expiry.set(BotFacade.instance, System.currentTimeMillis() / 1000 - 1)
        var token: String? = null
        BotFacade.instance.requestAuthToken { token = it }
        shadowOf(Looper.getMainLooper()).idle()
        // The token is fetched again for the signed-in user, in the server's uid-prefixed form.
        assertEquals("uid:$uid", token)

        // Signed out, so no token can be had
        val user = FirebaseAuth::class.java.getDeclaredField("currentUser").apply { isAccessible = true }
        // With no current user and expiry at 0, no token can be fetched, so the send fails at pack
        // creation.
        user.set(FirebaseAuth.getInstance(), null)
        expiry.set(BotFacade.instance, 0L)
        try {
            assertEquals(BotFacade.RESPONSE_PACK_CREATE_ERROR, send(pack("none", sticker("😀", Bitmap.CompressFormat.PNG))))
        } finally {
            // Restores a user with the same uid so later tests run signed in.
            user.set(FirebaseAuth.getInstance(), FirebaseUser::class.java.getDeclaredConstructor(String::class.java).newInstance(uid))
        }
    }

    /**
     * The pack id is prefixed with p; the owner id is fixed at 7.
     */
    private fun pack(packId: String, vararg stickers: Stqr) =
        Pack(id = "p$packId", name = "Pack", packId = packId, packOwnerId = "7", stickers = stickers.toMutableList())

    /**
     * Writes a 64x64 blue image in the given format under the storage directory. The name always
     * ends in .png, so a JPEG call gives a file whose content and name disagree.
     */
    private fun sticker(emoji: String, format: Bitmap.CompressFormat): Stqr {
        val path = "images/u/${UUID.randomUUID()}.png"
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(Color.BLUE)
        val file = File(System.getProperty("stqr.storage.dir"), path).apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(format, 90, it) }
        return Stqr(imageURL = path, emoji = emoji)
    }

    /**
     * Polls up to 1200 times at 25 ms intervals, about 30 seconds, idling the main looper so
     * callbacks posted there run. fail throws, so the -1 only satisfies the return type.
     */
    private fun send(pack: Pack): Int {
        var result: Int? = null
        BotFacade.instance.send(pack) { result = it }
        repeat(1200) {
            shadowOf(Looper.getMainLooper()).idle()
            result?.let { return it }
            Thread.sleep(25)
        }
        fail("no result")
        return -1
    }
}
