/*
 * Checks the WhatsApp export end to end and the rules behind it. packScreen launches the app,
 * writes sticker PNGs through newPicture, stores a pack and opens it in a new MainActivity;
 * exportTapped then taps the WhatsApp button and settles. Results are read back from three places:
 * the contents JSON in waJsonFile, the intent in AppHost.external, and queries against the sticker
 * content provider at PROVIDER. WhatsAppRulesTest covers convertToJson file names, the tray
 * choice, placeholder padding, packs with no visible sticker, a missing WhatsApp, the hardcore
 * paywall, and InAppReviewFacade's review flag.
 */
package by.pellarex.stqr.whatsapp

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import by.pellarex.stqr.AppHost
import by.pellarex.stqr.AppTest
import by.pellarex.stqr.R
import by.pellarex.stqr.common.utils.newPicture
import by.pellarex.stqr.common.utils.waJsonFile
import by.pellarex.stqr.interactors.ConfigFacade
import by.pellarex.stqr.interactors.InAppReviewFacade
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.model.Pack
import by.pellarex.stqr.model.Stqr
import by.pellarex.stqr.presentation.main.activity.MainActivity
import by.pellarex.stqr.presentation.main.fragment.SubscriptionAction
import by.pellarex.stqr.presentation.main.fragment.SubscriptionFragment
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileNotFoundException

/**
 * The content provider the exports are read through; the intent's sticker_pack_authority extra
 * names the same authority.
 */
private const val PROVIDER = "content://by.pellarex.stqr.stickercontentprovider"

/**
 * Signs a user in from the app's start, stores a pack of stickers with their images (a deleted one
 * first when [deletedFirst]), and opens it from the pack list.
 */
private fun packScreen(count: Int, deletedFirst: Boolean = false): Pair<ActivityController<MainActivity>, Pack> {
    AppHost.launch()
    val uid = UserFacade.instance.uid
    val pack = Pack(name = "Cats", packId = "cats01", creatorId = uid)
    // Sticker i is a 256x128 PNG filled with a colour that varies with i, named s$i.png with emoji
    // e$i. With deletedFirst, only s0 is flagged deleted.
    repeat(count) { i ->
        val bitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(Color.rgb(40 * i, 200, 90))
        newPicture("images/$uid/s$i.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        pack.stickers.add(Stqr(imageURL = "images/$uid/s$i.png", emoji = "e$i", deleted = deletedFirst && i == 0))
    }
    // Once the id comes back, the pack is stored again with that id set.
    UserFacade.instance.createPack(pack) { pack.id = it!!; UserFacade.instance.updatePack(pack) }
    val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(AppHost.app, MainActivity::class.java)).setup()
    AppHost.settle(controller.get())
    // Adapter position 1 is expected to be this pack's row.
    controller.get().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
    AppHost.settle(controller.get())
    return controller to pack
}

private fun exportTapped(controller: ActivityController<MainActivity>) {
    controller.get().findViewById<View>(R.id.wa_btn).performClick()
    AppHost.settle(controller.get())
}

/**
 * The first pack in the sticker_packs array of the current user's contents file.
 */
private fun contents(): JSONObject =
        JSONObject(waJsonFile(UserFacade.instance.uid).readText()).getJSONArray("sticker_packs").getJSONObject(0)

/**
 * The image_file names of a pack's stickers, in order.
 */
private fun stickerFiles(pack: JSONObject) = pack.getJSONArray("stickers").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("image_file") } }

class WhatsAppTest : AppTest() {

    @Test
    fun exportWritesContentsAndFiresIntent() {
        val (controller, pack) = packScreen(1)
        exportTapped(controller)

        val json = contents()
        assertEquals("cats01", json.getString("identifier"))
        // The tray is named after the first visible sticker with a -thumb suffix.
        assertEquals("s0-thumb.png", json.getString("tray_image_file"))
        // One sticker is padded with two placeholders to make three entries; with two visible
        // stickers, one placeholder is added.
        assertEquals(listOf("s0.png", "wa_placeholder.png", "wa_placeholder.png"), stickerFiles(json))
        val uid = UserFacade.instance.uid
        val tray = BitmapFactory.decodeFile(newPicture("images/$uid/s0-thumb.png").path)
        // The 256x128 sticker is scaled to 96 wide, keeping its 2:1 shape, which gives 96x48.
        assertEquals(96 to 48, tray.width to tray.height)
        assertTrue(newPicture("images/$uid/wa_placeholder.png").length() > 0)
        var stored: Pack? = null
        UserFacade.instance.getPack(pack.id) { stored = it }
        // Two settle steps let the getPack callback run before stored is read.
        AppHost.settle(controller.get(), 2)
        assertTrue(stored!!.whatsapped)
        // single() also checks that the export fired exactly one external intent.
        val intent = AppHost.external.single()
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.action)
        assertEquals("com.whatsapp", intent.`package`)
        assertEquals("cats01", intent.getStringExtra("sticker_pack_id"))
        assertEquals("by.pellarex.stqr.stickercontentprovider", intent.getStringExtra("sticker_pack_authority"))
        assertEquals("Cats", intent.getStringExtra("sticker_pack_name"))
    }

    @Test
    fun providerAnswersWhatsAppQueries() {
        val (controller, _) = packScreen(1)
        exportTapped(controller)
        val resolver = AppHost.app.contentResolver

        // metadata lists the packs, metadata/<id> gives one pack, and stickers/<id> gives its
        // sticker rows.
        resolver.query(Uri.parse("$PROVIDER/metadata"), null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("cats01", it.getString(it.getColumnIndexOrThrow("sticker_pack_identifier")))
            assertEquals("s0-thumb.png", it.getString(it.getColumnIndexOrThrow("sticker_pack_icon")))
        }
        resolver.query(Uri.parse("$PROVIDER/metadata/cats01"), null, null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("Cats", it.getString(it.getColumnIndexOrThrow("sticker_pack_name")))
        }
        resolver.query(Uri.parse("$PROVIDER/stickers/cats01"), null, null, null, null)!!.use {
            // Three rows: the real sticker plus the two placeholders.
            assertEquals(3, it.count)
            it.moveToFirst()
            assertEquals("s0.png", it.getString(it.getColumnIndexOrThrow("sticker_file_name")))
            assertEquals("e0", it.getString(it.getColumnIndexOrThrow("sticker_emoji")))
        }
        val uid = UserFacade.instance.uid
        for (name in listOf("s0.png", "s0-thumb.png")) {
            val bytes = resolver.openAssetFileDescriptor(Uri.parse("$PROVIDER/stickers_asset/cats01/$name"), "r")!!.createInputStream().use { it.readBytes() }
            assertArrayEquals(newPicture("images/$uid/$name").readBytes(), bytes)
        }

        // Unknown pack ids give empty cursors rather than null.
        assertEquals(0, resolver.query(Uri.parse("$PROVIDER/stickers/dogs"), null, null, null, null)!!.count)
        assertEquals(0, resolver.query(Uri.parse("$PROVIDER/metadata/dogs"), null, null, null, null)!!.count)
        // A file outside the pack and a file under an unknown pack must both throw
        // FileNotFoundException. The AssertionError is not caught, because only
        // FileNotFoundException is.
        for (uri in listOf("stickers_asset/cats01/other.png", "stickers_asset/dogs/s0.png")) {
            try {
                resolver.openAssetFileDescriptor(Uri.parse("$PROVIDER/$uri"), "r")
                throw AssertionError("$uri served")
            } catch (expected: FileNotFoundException) {
            }
        }
    }

    @Test
    fun reviewAskedOnceOnNextStartAfterExport() {
        val (controller, _) = packScreen(1)
        exportTapped(controller)
        // Counts the services started with the in-app review bind action.
        fun reviewRequests() = shadowOf(AppHost.app).allStartedServices.count { it.action == "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE" }
        assertEquals(0, reviewRequests())

        // Two full restart cycles, and the count is 1 after each, so the review is asked for on
        // the first start after the export and not again.
        repeat(2) {
            controller.pause().stop().restart().start().resume()
            AppHost.settle(controller.get())
            assertEquals(1, reviewRequests())
        }
        assertTrue(AppHost.app.getSharedPreferences("application_settings", Context.MODE_PRIVATE).getBoolean("in_app_review_showed", false))
    }
}

class WhatsAppRulesTest : AppTest() {

    @Test
    fun convertToJsonKeepsFileNamesAndEmojis() {
        val main = AppHost.launch() as MainActivity
        val pack = Pack(name = "Dogs", packId = "d1", stickers = mutableListOf(Stqr(imageURL = "images/u/a.png", emoji = "x"), Stqr(imageURL = "b.png", emoji = "y")))
        // The tray path images/u/a-thumb.png becomes a-thumb.png, and a path without a folder such
        // as b.png stays as it is. Each emoji goes into an emojis array.
        val json = main.convertToJson(pack, "images/u/a-thumb.png")
        val packJson = json.getJSONArray("sticker_packs").getJSONObject(0)
        assertEquals("d1", packJson.getString("identifier"))
        assertEquals("Dogs", packJson.getString("name"))
        assertEquals("a-thumb.png", packJson.getString("tray_image_file"))
        assertEquals(listOf("a.png", "b.png"), stickerFiles(packJson))
        assertEquals("y", packJson.getJSONArray("stickers").getJSONObject(1).getJSONArray("emojis").getString(0))
    }

    @Test
    fun trayFromFirstVisibleStickerAndOnePlaceholderForTwo() {
        // s0 is deleted, so the tray comes from s1. The two visible stickers get one placeholder,
        // making three entries.
        val (controller, _) = packScreen(3, deletedFirst = true)
        exportTapped(controller)
        val json = contents()
        assertEquals("s1-thumb.png", json.getString("tray_image_file"))
        assertEquals(listOf("s1.png", "s2.png", "wa_placeholder.png"), stickerFiles(json))
    }

    @Test
    fun packWithoutVisibleStickerIsNotExported() {
        val (controller, _) = packScreen(1, deletedFirst = true)
        exportTapped(controller)
        assertEquals("No stickers to add", ShadowToast.getTextOfLatestToast())
        // Nothing is written and no intent fires when every sticker is deleted.
        assertFalse(waJsonFile(UserFacade.instance.uid).exists())
        assertTrue(AppHost.external.isEmpty())
    }

    @Test
    fun missingWhatsAppShowsInstallToast() {
        val (controller, _) = packScreen(1)
        // With checkActivities on, the WhatsApp intent does not resolve, and the install toast
        // shows instead.
        shadowOf(AppHost.app).checkActivities(true)
        exportTapped(controller)
        assertEquals(AppHost.app.getString(R.string.pack_error_whatsapp_install), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun hardcoreUnpaidGoesToPaywall() {
        // Hardcore with an unpaid user: the tap must open the paywall for WA_IMPORT and write no
        // contents file.
        val config = File.createTempFile("config", ".properties").apply { writeText("subscriptionType=hardcore\n") }
        System.setProperty("stqr.remoteconfig.file", config.path)
        try {
            val (controller, _) = packScreen(1)
            exportTapped(controller)
            val paywall = controller.get().supportFragmentManager.fragments.filterIsInstance<SubscriptionFragment>().single()
            assertEquals(SubscriptionAction.WA_IMPORT, paywall.arguments!!.getSerializable("Action"))
            assertFalse(waJsonFile(UserFacade.instance.uid).exists())
        } finally {
            System.clearProperty("stqr.remoteconfig.file")
            // Refetches after clearing the property so the hardcore setting does not carry into
            // later tests.
            ConfigFacade.instance.fetch {}
        }
    }

    @Test
    fun inAppReviewFacadeStates() {
        // The flag starts false, turns true after an export, and falls back after the review is
        // shown. A new facade on the same app stays false even after an export, so the shown mark
        // outlives the instance.
        val facade = InAppReviewFacade(AppHost.app)
        assertFalse(facade.needToShowInAppReview)
        facade.openExternalAppForExport()
        assertTrue(facade.needToShowInAppReview)
        facade.setInAppReviewShowed()
        assertFalse(facade.needToShowInAppReview)
        val later = InAppReviewFacade(AppHost.app)
        later.openExternalAppForExport()
        assertFalse(later.needToShowInAppReview)
    }
}
