/*
 * Drives the app under Robolectric from launch to a pack screen, then checks the Telegram export
 * and the Telegram auth dialog end to end, with FunctionsServer recording the sticker sets that
 * get published. Each test seeds a user record and a pack through storePack, opens the pack with
 * toCamera and then packScreen, taps the Telegram button, and waits with until. until alternates
 * AppHost.settle with main-looper idling until a condition holds. System properties steer the
 * functions URL, a set limit and a remote config file, and the tests that change them restore them
 * in finally blocks. Results are read back from the stored pack, the intents in AppHost.external,
 * and the latest dialog or toast.
 */
package by.pellarex.stqr.telegram

import android.app.Activity
import android.app.Dialog
import android.app.Instrumentation
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import by.pellarex.stqr.AppHost
import by.pellarex.stqr.AppTest
import by.pellarex.stqr.PaidPurchases
import by.pellarex.stqr.R
import by.pellarex.stqr.interactors.ConfigFacade
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.model.Pack
import by.pellarex.stqr.model.Stqr
import by.pellarex.stqr.model.User
import by.pellarex.stqr.presentation.main.fragment.PackFragment
import by.pellarex.stqr.presentation.main.fragment.SubscriptionAction
import by.pellarex.stqr.presentation.main.fragment.SubscriptionFragment
import by.pellarex.stqr.presentation.main.fragment.TelegramAuthFragment
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import functions.FunctionsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.UUID

/** Telegram export from the pack screen and the Telegram auth dialog, driven from the app's start. */
class TelegramTest : AppTest() {

    private lateinit var uid: String

    /**
     * Runs before each test: it starts FunctionsServer and signs in anonymously, and only then
     * reads uid, so storePack and the link assertions use the signed-in id.
     */
    @Before
    fun server() {
        FunctionsServer.start()
        FirebaseAuth.getInstance().signInAnonymously()
        uid = UserFacade.instance.uid
    }

    @Test
    fun exportPublishesTheSetAndOpensItsLink() {
        val pack = storePack("😀", "🐱")
        val screen = packScreen(toCamera(), 1)
        export(screen)
        // export cleared AppHost.external before tapping, so last() is the link this export
        // opened.
        assertEquals(pack.telegramUrl(), AppHost.external.last().data.toString())
        // Sets are keyed by the pack id plus the _by_stqr_bot suffix, the same name telegramUrl
        // builds; !! fails the test if nothing was published under it.
        val set = FunctionsServer.sets["${pack.packId}_by_stqr_bot"]!!
        // "42" is the telegramId that storePack writes by default.
        assertEquals("42", set.ownerId)
        // Compares (fileId, emoji) pairs in order, so the file ids written back to the stored pack
        // must match the set's stickers one for one.
        assertEquals(set.stickers.map { it.fileId to it.emoji }, stored(pack).stickers.map { it.fileId to it.emoji })
    }

    @Test
    fun secondExportAfterAddingAndDeletingLeavesTheSetMatchingThePack() {
        val pack = storePack("😀", "🐱")
        var screen = packScreen(toCamera(), 1)
        export(screen)
        // A sticker added to the pack since, stored as the pack screen's add dialog stores it
        UserFacade.instance.updatePack(stored(pack).apply { stickers.add(sticker("🐶")) })
        // The settled activity is then used as the camera for packScreen, which reopens row 1 so
        // the grid shows the pack with the added sticker.
        screen.findViewById<View>(R.id.create_new_btn).performClick()
        screen = packScreen(AppHost.settle(screen), 1)
        // The first grid item is the 😀 sticker; the positive button of the alert confirms the
        // delete.
        grid(screen).getChildAt(0).findViewById<View>(R.id.deleteBtn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        export(screen)
        val set = FunctionsServer.sets["${pack.packId}_by_stqr_bot"]!!
        // Starting from 😀, 🐱, adding 🐶 and deleting 😀 must leave exactly 🐱, 🐶 in the set, in that
        // order.
        assertEquals(listOf("🐱", "🐶"), set.stickers.map { it.emoji })
        // Deleted stickers stay in the stored pack with their flag set, so they are filtered out
        // before the file ids are compared.
        assertEquals(set.stickers.map { it.fileId }, stored(pack).stickers.filterNot { it.deleted }.map { it.fileId })
    }

    @Test
    fun limitWalksTheOwnerIdsAndFailuresShowTheirDialogs() {
        val pack = storePack("😀")
        val screen = packScreen(toCamera(), 1)
        // Saved so the finally block can put the functions URL back.
        val url = System.getProperty("stqr.functions.url")
        try {
            // With a limit of 0, set creation is expected to end in the telegram_create_limit
            // dialog.
            System.setProperty("stqr.functions.setLimit", "0")
            screen.findViewById<View>(R.id.tg_btn).performClick()
            until(screen) { message() == screen.getString(R.string.telegram_create_limit) }
            System.clearProperty("stqr.functions.setLimit")
            // Points the functions URL at a local address where the call is expected to fail,
            // which gives the generic Something_goes_wrong dialog.
            System.setProperty("stqr.functions.url", "http://127.0.0.1:9/")
            screen.findViewById<View>(R.id.tg_btn).performClick()
            until(screen) { message() == screen.getString(R.string.Something_goes_wrong) }
        } finally {
            // Cleared and restored in finally, so a timed-out wait does not leak the limit or the
            // URL into later tests.
            System.clearProperty("stqr.functions.setLimit")
            System.setProperty("stqr.functions.url", url)
        }
        // The retry goes out under the last owner id the limit walk reached
        export(screen)
        assertEquals("10000002", FunctionsServer.sets["${pack.packId}_by_stqr_bot"]!!.ownerId)
    }

    @Test
    fun exportAsksForMoreStickersThenTheSubscriptionThenTheTelegramAuth() {
        val config = File.createTempFile("config", ".properties")
        // Raises the minimum to two stickers and sets the hardcore subscription type; the app
        // reads these through the stqr.remoteconfig.file property.
        config.writeText("tg_pack_min_sticker_count=2\nsubscriptionType=hardcore\n")
        System.setProperty("stqr.remoteconfig.file", config.path)
        try {
            // Two packs without a Telegram id. Row 1 is expected to be the one-sticker pack and
            // row 2 the two-sticker pack.
            storePack("😀", telegramId = "")
            storePack("😀", "🐱", telegramId = "")
            val screen = packScreen(toCamera(), 1)
            screen.findViewById<View>(R.id.tg_btn).performClick()
            // One sticker is below the minimum of 2, so the dialog asks for more and names the
            // count.
            assertEquals(screen.getString(R.string.Add_more_stickers_message, "2"), message())
            screen.onBackPressed()
            AppHost.settle(screen)
            // Back on the list, the second pack has enough stickers to get past the count check.
            grid(screen).getChildAt(2).performClick()
            AppHost.settle(screen)
            screen.findViewById<View>(R.id.tg_btn).performClick()
            AppHost.settle(screen)
            // The user is unpaid under hardcore, so the paywall opens and records that the
            // Telegram import asked for it.
            val paywall = fragments(screen).last() as SubscriptionFragment
            assertEquals(SubscriptionAction.TG_IMPORT, paywall.arguments!!.getSerializable("Action"))
            // After installing paid purchases and backing out of the paywall, the next tap passes
            // it and reaches the auth fragment, because telegramId is still empty.
            PaidPurchases.install()
            screen.onBackPressed()
            screen.findViewById<View>(R.id.tg_btn).performClick()
            AppHost.settle(screen)
            assertTrue(fragments(screen).last() is TelegramAuthFragment)
        } finally {
            System.clearProperty("stqr.remoteconfig.file")
            // Refetches without the file so ConfigFacade drops the test values. Idling lets the
            // fetch callback run before the next test.
            ConfigFacade.instance.fetch { }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun authDialogClosesOnceTheRecordHasATelegramId() {
        storePack("😀", telegramId = "")
        val screen = packScreen(toCamera(), 1)
        screen.findViewById<View>(R.id.tg_btn).performClick()
        // With an empty telegramId the tap opens the auth fragment as a dialog.
        val auth = AppHost.settle(screen).let { fragments(it).last() as TelegramAuthFragment }
        assertTrue(auth.dialog!!.isShowing)
        // Stopped again before the clip is set up, it sets up none until it starts again.
        val video = auth.requireView().findViewById<PlayerView>(R.id.videoView)
        val first = video.player
        Instrumentation().run { callActivityOnStop(screen); callActivityOnStart(screen); callActivityOnStop(screen) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertSame(first, video.player)
        Instrumentation().callActivityOnStart(screen)
        // The muted looping clip is set up after a short delay (whether it decodes here depends on timing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Read again after the delay. The clip must loop a single item with volume 0.
        val player = auth.requireView().findViewById<PlayerView>(R.id.videoView).player!!
        assertTrue(player.repeatMode == Player.REPEAT_MODE_ONE && player.volume == 0f)
        auth.requireView().findViewById<View>(R.id.btnStartButton).performClick()
        AppHost.settle(screen)
        // The start button opens the bot link with the user's uid as its start parameter.
        assertEquals("tg://resolve?domain=demo_helper&start=$uid", AppHost.external.last().data.toString())
        // The bot records the Telegram id; the user comes back from Telegram
        FirebaseFirestore.getInstance().collection("users").document(uid)
            .set(UserFacade.instance.user!!.copy(telegramId = "42"))
        // Stop then start plays the part of the user coming back. The fragment is expected to
        // close once the stored record carries a telegramId.
        Instrumentation().run { callActivityOnStop(screen); callActivityOnStart(screen) }
        until(screen) { !auth.isAdded }
        assertEquals("42", UserFacade.instance.user!!.telegramId)
    }

    @Test
    fun authStartFallsBackToTheWebLinkThenToAToastAndBackCloses() {
        storePack("😀", telegramId = "")
        val screen = packScreen(toCamera(), 1)
        screen.findViewById<View>(R.id.tg_btn).performClick()
        val auth = AppHost.settle(screen).let { fragments(it).last() as TelegramAuthFragment }
        // With checkActivities on, starting an intent that no activity resolves fails. With
        // neither Telegram nor a browser present, the tap ends in the no-browser toast.
        shadowOf(AppHost.app).checkActivities(true)
        auth.requireView().findViewById<View>(R.id.btnStartButton).performClick()
        assertEquals(screen.getString(R.string.settings_screen_error_no_browser), ShadowToast.getTextOfLatestToast())
        // Registers a browser for https VIEW intents, so the second tap falls back to the web link
        // and resolves.
        val browser = ComponentName("web", "web.Browser")
        shadowOf(AppHost.app.packageManager).run {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        }
        auth.requireView().findViewById<View>(R.id.btnStartButton).performClick()
        // The web link is read from the shadow application's started activities, not from
        // AppHost.external.
        assertEquals("https://t.me/demo_helper?start=$uid", shadowOf(AppHost.app).nextStartedActivity.data.toString())
        auth.requireView().findViewById<View>(R.id.ivBackBtn).performClick()
        AppHost.settle(screen)
        // The back button must remove the auth fragment and leave PackFragment on top.
        assertTrue(!auth.isAdded && fragments(screen).last() is PackFragment)

        // Closed before it learns that the bot has meanwhile linked the account.
        FirebaseFirestore.getInstance().collection("users").document(uid)
            .set(UserFacade.instance.user!!.copy(telegramId = "42"))
        screen.findViewById<View>(R.id.tg_btn).performClick()
        // No settle between the tap and the back press, so the second fragment is closed while the
        // record update may still be pending.
        val again = fragments(screen).last() as TelegramAuthFragment
        again.requireView().findViewById<View>(R.id.ivBackBtn).performClick()
        AppHost.settle(screen)
        assertTrue(!again.isAdded && fragments(screen).last() is PackFragment)
    }

    private fun Pack.telegramUrl() = "https://t.me/addstickers/${packId}_by_stqr_bot"

    /** Stores the user record with [telegramId] and a pack of stickers with these emojis. */
    private fun storePack(vararg emojis: String, telegramId: String = "42"): Pack {
        // Writes the user record and then clears the cached user, so the app loads the record from
        // the store rather than from memory.
        UserFacade.instance.user = User(uid, telegramId = telegramId, dbScheme = 1, totalPacks = 1)
        UserFacade.instance.updateUser()
        UserFacade.instance.user = null
        // A random 12-character packId keeps each test's set name distinct in FunctionsServer.
        val pack = Pack(name = "Pack", packId = UUID.randomUUID().toString().take(12), creatorId = uid,
            stickers = emojis.map { sticker(it) }.toMutableList())
        // createPack reports the new document id through a callback; the idle lets it run so
        // pack.id is set before returning.
        UserFacade.instance.createPack(pack) { pack.id = it!! }
        shadowOf(Looper.getMainLooper()).idle()
        return pack
    }

    private fun sticker(emoji: String): Stqr {
        // Each sticker gets its own random path under the user's images folder. A 64x64 PNG of a
        // red circle is written there, under the stqr.storage.dir property.
        val path = "images/$uid/${UUID.randomUUID()}.png"
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawCircle(32f, 32f, 24f, Paint().apply { color = Color.RED })
        val file = File(System.getProperty("stqr.storage.dir"), path).apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Stqr(imageURL = path, emoji = emoji)
    }

    private fun stored(pack: Pack): Pack {
        var stored: Pack? = null
        // getPack answers through a callback; the idle runs it, and !! fails the test if no pack
        // came back.
        UserFacade.instance.getPack(pack.id) { stored = it }
        shadowOf(Looper.getMainLooper()).idle()
        return stored!!
    }

    /** From the launch, unpaid, through the paywall's No thanks to the camera screen. */
    private fun toCamera(): Activity {
        // For an unpaid user, launch lands on the paywall, and escButton declines it.
        val paywall = AppHost.launch()
        paywall.findViewById<View>(R.id.escButton).performClick()
        return AppHost.settle(paywall)
    }

    /** The camera's packs button, then the pack list's row [row]. */
    private fun packScreen(camera: Activity, row: Int): Activity {
        camera.findViewById<View>(R.id.packsButton).performClick()
        val list = AppHost.settle(camera)
        grid(list).getChildAt(row).performClick()
        return AppHost.settle(list)
    }

    private fun export(screen: Activity) {
        // Cleared first, so waiting for a non-empty list waits for this export's own intent.
        AppHost.external.clear()
        screen.findViewById<View>(R.id.tg_btn).performClick()
        until(screen) { AppHost.external.isNotEmpty() }
    }

    private fun grid(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recyclerView)

    private fun fragments(activity: Activity) = (activity as FragmentActivity).supportFragmentManager.fragments

    /**
     * Text of the latest dialog's standard message view; null when no dialog or no such view
     * exists.
     */
    private fun message() = (ShadowDialog.getLatestDialog() as Dialog?)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun until(activity: Activity, done: () -> Boolean) {
        // Up to 600 rounds of one settle step plus 50 ms of main-looper time, so about 30 s of
        // virtual time (600 × 50 ms) before the test fails.
        repeat(600) {
            if (done()) return
            AppHost.settle(activity, 1)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        fail("timed out")
    }
}
