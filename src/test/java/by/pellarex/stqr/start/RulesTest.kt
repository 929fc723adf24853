/*
 * Tests of ConfigFacade, SubscriptionModel and UserFacade.auth, each driven by idling the main
 * looper after the call. fetch collects the success flags passed to the fetch callback, so each
 * call should yield one entry. withRemoteConfig supplies remote values for a block, and pointing
 * stqr.remoteconfig.file at a missing path makes the fetch fail.
 */
package by.pellarex.stqr.start

import android.os.Looper
import by.pellarex.stqr.AppTest
import by.pellarex.stqr.interactors.ConfigFacade
import by.pellarex.stqr.interactors.SubscriptionFacade
import by.pellarex.stqr.interactors.SubscriptionModel
import by.pellarex.stqr.interactors.SubscriptionType
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.model.User
import by.pellarex.stqr.start.StartTest.Companion.storedUser
import by.pellarex.stqr.start.StartTest.Companion.withRemoteConfig
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Product
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The rules the start rests on: remote config parsing and defaults, subscription prices and
 * discount, and the user record's auth branches.
 */
class RulesTest : AppTest() {

    private val config = ConfigFacade.instance

    /**
     * An empty list here would mean the callback had not run once the looper went idle.
     */
    private fun fetch(): List<Boolean> {
        val results = mutableListOf<Boolean>()
        config.fetch { results.add(it) }
        shadowOf(Looper.getMainLooper()).idle()
        return results
    }

    @Test
    fun configDefaultsParsingAndFailedFetch() {
        // With no remote values, the fetch succeeds and every field keeps its default.
        assertEquals(listOf(true), fetch())
        assertEquals(listOf(false, true, false), listOf(config.freeMode, config.subscriptionShowNoThanksButton, config.androidSubscriptionScreenMislead))
        assertEquals(SubscriptionType.CLASSIC, config.subscriptionType)
        assertEquals(listOf(2, 1), listOf(config.trialStickersLimit, config.tgPackMinStickerCount))
        assertEquals(listOf("10000001", "10000002"), config.ownerIds)

        // The unknown type "HARCORE" falls back to CLASSIC. The value "2" reads as false for the
        // no-thanks flag, and "1" reads as true for mislead.
        withRemoteConfig("subscriptionType=HARCORE\ntrialStickersLimit=0\ntg_pack_min_sticker_count=3\n" +
                "ownerIds=7,8\nsubscriptionShowNoThanksButton=2\nandroidSubscriptionScreenMislead=1\n") {
            assertEquals(listOf(true), fetch())
            assertEquals(listOf(false, false, true), listOf(config.freeMode, config.subscriptionShowNoThanksButton, config.androidSubscriptionScreenMislead))
            assertEquals(SubscriptionType.CLASSIC, config.subscriptionType)
            assertEquals(listOf(0, 3), listOf(config.trialStickersLimit, config.tgPackMinStickerCount))
            // A trialStickersLimit of 0 turns the trial off.
            assertFalse(SubscriptionFacade.instance.trial)
            assertEquals(listOf("7", "8"), config.ownerIds)
            System.setProperty("stqr.remoteconfig.file", "/nonexistent/remote.properties")
            // The failed fetch reports false and keeps the values from the last successful fetch.
            assertEquals(listOf(false), fetch())
            assertEquals(listOf("7", "8"), config.ownerIds)
        }
    }

    @Test
    fun subscriptionPricesAndDiscount() {
        // Prices are in micros, so 4_990_000 shows as 4.99.
        fun pack(micros: Long) = Package(Product("p$micros", "", micros, "EUR"))
        val month = pack(4_990_000)
        val year = SubscriptionModel(month, pack(39_990_000), 12)
        assertEquals("4.99 EUR", SubscriptionModel(month, month, 1).monthlyPrice)
        assertNull(SubscriptionModel(month, month, 1).discountPercent)
        // Without mislead, the yearly model's monthlyPrice shows the whole package price.
        assertEquals("39.99 EUR", year.monthlyPrice)
        // Twelve months at 4.99 would cost 59.88, and the year at 39.99 is about 33.2% less, which
        // the model reports as 34.
        assertEquals(34, year.discountPercent)
        // A yearly price of 70 is above 59.88, so there is no discount and the result is null.
        assertEquals(null, SubscriptionModel(month, pack(70_000_000), 12).discountPercent)
        withRemoteConfig("androidSubscriptionScreenMislead=1\n") {
            fetch()
            // With mislead on, the price is divided by the months and trailing zeros are dropped:
            // 36/12 gives 3 and 15/6 gives 2.5.
            assertEquals("3 EUR", SubscriptionModel(month, pack(36_000_000), 12).monthlyPrice)
            assertEquals("2.5 EUR", SubscriptionModel(month, pack(15_000_000), 6).monthlyPrice)
        }
    }

    @Test
    fun authCreatesLoadsAndMigratesTheUser() {
        val users = FirebaseFirestore.getInstance().collection("users")
        val facade = UserFacade.instance
        fun auth(): List<Boolean> {
            val flags = mutableListOf<Boolean>()
            // Each callback appends two flags: whether the user is signed in and whether the user
            // record was newly created.
            facade.auth { auth, created -> flags += listOf(auth, created) }
            shadowOf(Looper.getMainLooper()).idle()
            return flags
        }

        // The first auth signs in and creates the user record at dbScheme 1.
        assertEquals(listOf(true, true), auth())
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(1, storedUser(uid)!!.dbScheme)
        assertEquals(uid, facade.user!!.id)

        users.document(uid).set(User(uid, dbScheme = 1, totalStickers = 5))
        // An existing record at scheme 1 is loaded as it is, including its totalStickers.
        assertEquals(listOf(true, false), auth())
        assertEquals(5, facade.user!!.totalStickers)

        users.document(uid).set(User(uid, dbScheme = 0))
        // A scheme-0 record is raised to scheme 1, and the packs collection is still empty
        // afterwards.
        assertEquals(listOf(true, false), auth())
        assertEquals(1, storedUser(uid)!!.dbScheme)
        assertTrue(FirebaseFirestore.getInstance().collection("packs").get().result.documents.isEmpty())
    }
}
