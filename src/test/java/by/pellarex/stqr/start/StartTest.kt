/*
 * Drives the app from its launcher through the start flow and checks what each path leaves behind:
 * the stored user document, the screen shown, texts on screen, links opened into the camera
 * screen, analytics events and config-driven paywall changes. Each test launches through AppHost,
 * then reads state back from Firestore, the facades or the view tree. The companion object holds
 * helpers that the sticker tests also call: a process-wide Amplitude middleware that records event
 * types, a synchronous user read, a visible-text collector and a scoped remote config override.
 * The order matters in places: setup such as sign-in, a stored user or granted permissions must
 * come before the launch that reads it.
 */
package by.pellarex.stqr.start

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Application
import android.app.Instrumentation
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.viewpager.widget.ViewPager
import by.pellarex.stqr.AppHost
import by.pellarex.stqr.AppTest
import by.pellarex.stqr.PaidPurchases
import by.pellarex.stqr.R
import by.pellarex.stqr.interactors.ConfigFacade
import by.pellarex.stqr.interactors.SubscriptionType
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.model.Pack
import by.pellarex.stqr.model.User
import by.pellarex.stqr.presentation.main.activity.CameraActivity
import by.pellarex.stqr.presentation.main.activity.MainActivity
import by.pellarex.stqr.presentation.main.fragment.SubscriptionFragment
import com.amplitude.api.Amplitude
import com.amplitude.api.Middleware
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Collections

/**
 * The start's jobs, run from the launcher activity: first run, paywall, returning user, the dynamic
 * auth link, analytics and the remote config keys.
 */
class StartTest : AppTest() {

    @Test
    fun firstRunStoresNewUserAndOpensPaywallWithProducts() {
        // A first launch with nothing stored signs in and writes a new user, so currentUser is
        // read afterwards rather than before.
        val shown = AppHost.launch()

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val stored = storedUser(uid)!!
        assertEquals(1, stored.dbScheme)
        // Both visit times are only checked to be set; their values depend on the clock.
        assertTrue(stored.firstVisit > 0 && stored.lastVisit > 0)
        assertTrue(shown is MainActivity)
        assertTrue((shown as FragmentActivity).supportFragmentManager.fragments.single() is SubscriptionFragment)
        val texts = texts(shown.window.decorView)
        // The three plan prices are 5, 24 and 36 USD. Per month that is 5, 4 (24 / 6) and 3 (36 /
        // 12), which are 20% and 40% below 5, matching the two savings labels.
        listOf("5 USD", "24 USD", "36 USD", "Save 20%", "Save 40%").forEach { assertTrue(it, it in texts) }
        // texts walks the views depth-first, so this checks the month counts appear in the order
        // 1, 6, 12 and nowhere else as standalone texts.
        assertEquals(listOf("1", "6", "12"), texts.filter { it in setOf("1", "6", "12") })
    }

    @Test
    fun paywallSwipesRefusesPurchaseAndRestoreAndNoThanksOpensCamera() {
        val paywall = AppHost.launch()
        val pager = paywall.findViewById<ViewPager>(R.id.pager)
        val page = pager.currentItem
        // Each poll idles the main looper so the pager's posted auto-advance can run; waitFor
        // gives up after about five seconds.
        waitFor { shadowOf(Looper.getMainLooper()).idle(); pager.currentItem != page }
        // The pager moves one page and wraps after the fifth, so from page 4 the next is 0.
        assertEquals((page + 1) % 5, pager.currentItem)

        paywall.findViewById<View>(R.id.premiumButton).performClick()
        // Purchase and restore both reach the billing layer and end in a dialog; dialogTexts
        // dismisses each dialog before the next click.
        assertEquals(listOf("Purchase failed", "OK"), dialogTexts(paywall))
        paywall.findViewById<View>(R.id.restoreButton).performClick()
        assertEquals(listOf("Nothing to restore", "OK"), dialogTexts(paywall))

        // The permissions are granted before No thanks so the camera opens with recording
        // available instead of the allow-access panel.
        shadowOf(AppHost.app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE)
        paywall.findViewById<View>(R.id.escButton).performClick()
        val camera = AppHost.settle(paywall)
        // Moving to the camera finishes the paywall, so Back cannot return to it.
        assertTrue(camera is CameraActivity && paywall.isFinishing)
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.recordButton).visibility)
        assertEquals(View.GONE, camera.findViewById<View>(R.id.allowAccessView).visibility)
    }

    @Test
    fun returningUserIsMigratedSyncedAndWrittenBack() {
        FirebaseAuth.getInstance().signInAnonymously()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The user is stored in the old layout, with scheme 0 and packs held inside the user
        // document, before the launch that should migrate it.
        val old = User(uid, packs = mutableListOf(Pack(name = "a"), Pack(name = "b")), dbScheme = 0)
        FirebaseFirestore.getInstance().collection("users").document(uid).set(old)
        // Installed before the launch so the start finds the purchases; the stored user then reads
        // both premium and trial as true.
        PaidPurchases.install()

        val shown = AppHost.launch()

        // A returning user with a purchase skips the paywall and lands on the camera.
        assertTrue(shown is CameraActivity && !shown.isFinishing)
        val packs = FirebaseFirestore.getInstance().collection("packs").whereEqualTo("creatorId", uid).get().result.documents
        // Migration moves each embedded pack into the packs collection under creatorId, so both
        // names come back from that query.
        assertEquals(setOf("a", "b"), packs.map { it.toObject(Pack::class.java)!!.name }.toSet())
        val stored = storedUser(uid)!!
        assertEquals(1, stored.dbScheme)
        assertEquals(2, stored.totalPacks)
        assertTrue(stored.lastVisit > 0)
        // firstVisit stays 0 because a returning user's first visit is not written again; only
        // lastVisit is refreshed.
        assertEquals(0.0, stored.firstVisit, 0.0)
        assertTrue(stored.premium && stored.trial)
        assertEquals(listOf("android", "2.1.17", uid), listOf(stored.platform, stored.appVersion, stored.uid))
    }

    @Test
    fun authLinkClosesCameraOnlyAboveOtherActivities() {
        // A user already in memory makes the camera act as for a returning user.
        UserFacade.instance.user = User("returning")
        val auth = Firebase.dynamicLinks.shortLinkAsync {
            link = Uri.parse("https://links.example/auth?token=1")
            domainUriPrefix = "https://links.example/s"
        }.result.shortLink
        val invite = Firebase.dynamicLinks.shortLinkAsync {
            link = Uri.parse("https://links.example/invite?uid=1")
            domainUriPrefix = "https://links.example/s"
        }.result.shortLink

        // Only the auth link, and only when the camera is not the task root, finishes the camera
        // so the screen below it shows. As task root it stays, and the invite link never closes
        // it.
        assertTrue(openCamera(auth, taskRoot = false).isFinishing)
        assertFalse(openCamera(auth, taskRoot = true).isFinishing)
        assertFalse(openCamera(invite, taskRoot = false).isFinishing)
    }

    @Test
    fun analyticsReachTheClientsAndAppClosedIsLoggedInBackground() {
        // Touching the lazy registers the recording middleware once per process; the event list is
        // shared, so it is cleared for this test.
        recording
        events.clear()
        // Clearing the id makes the wait below prove that this launch set it.
        Amplitude.getInstance().setUserId(null)
        val plo = ProcessLifecycleOwner.get()
        // Robolectric never stops the activities of earlier tests, so their counts stay in the
        // process-wide owner; start it from none, as a fresh process would.
        listOf("mStartedCounter", "mResumedCounter").forEach { name ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.setInt(plo, 0)
        }
        val activities = mutableListOf<Activity>()
        // Every activity created from here on is recorded so all of them can later be paused and
        // stopped together, as when the app goes to the background.
        AppHost.app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { activities.add(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })

        AppHost.launch()
        val uid = UserFacade.instance.user!!.id
        // The user id and the creation event reach Amplitude asynchronously, hence the poll.
        waitFor { Amplitude.getInstance().userId == uid && "generalUserCreated" in events }
        assertEquals(uid, MixpanelAPI.getInstance(AppHost.app, "YOUR_MIXPANEL_TOKEN").distinctId)
        // Nothing has left the foreground yet, so no close event may be logged.
        assertFalse("generalAppClosed" in events)

        val instrumentation = Instrumentation()
        // All activities are paused before any is stopped, the order the platform uses when the
        // whole app leaves the foreground.
        activities.forEach { instrumentation.callActivityOnPause(it) }
        activities.forEach { instrumentation.callActivityOnStop(it) }
        // ProcessLifecycleOwner posts its pause and stop with a delay below one second, so the
        // looper is advanced past it before the close event can be logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { "generalAppClosed" in events }
    }

    @Test
    fun remoteConfigKeysChangeThePaywall() {
        // The three keys hide No thanks, choose the hardcore subscription type and switch the
        // paywall to per-month prices.
        withRemoteConfig("subscriptionShowNoThanksButton=0\nsubscriptionType=hardcore\nandroidSubscriptionScreenMislead=1\n") {
            val paywall = AppHost.launch()
            // INVISIBLE, not GONE: the button keeps its space in the layout.
            assertEquals(View.INVISIBLE, paywall.findViewById<View>(R.id.escButton).visibility)
            assertEquals(SubscriptionType.HARCORE, ConfigFacade.instance.subscriptionType)
            val mo = paywall.getString(R.string.subscription_mo)
            // The per-month prices are 5, 24 / 6 = 4 and 36 / 12 = 3 USD, followed by the
            // localized month suffix.
            listOf("5 USD/$mo", "4 USD/$mo", "3 USD/$mo").forEach { assertTrue(it, it in texts(paywall.window.decorView)) }
        }
    }

    /**
     * Builds the camera screen directly from a VIEW intent carrying the link, as a link tap would
     * open it.
     */
    private fun openCamera(link: Uri, taskRoot: Boolean): Activity {
        val intent = Intent(Intent.ACTION_VIEW, link).setClass(AppHost.app, CameraActivity::class.java)
        val controller = Robolectric.buildActivity(CameraActivity::class.java, intent)
        // The task-root flag goes on the shadow before setup, so the activity already sees it
        // while it handles the link.
        shadowOf(controller.get()).setIsTaskRoot(taskRoot)
        // Two settle rounds let the link resolve and the camera react to it.
        return AppHost.settle(controller.setup().get(), rounds = 2)
    }

    /**
     * Settles twice so the dialog raised by the click is shown, then returns its visible texts. It
     * dismisses the dialog so the next check reads a fresh one.
     */
    private fun dialogTexts(activity: Activity): List<String> {
        AppHost.settle(activity, rounds = 2)
        return ShadowDialog.getLatestDialog().let { dialog -> texts(dialog.window!!.decorView).also { dialog.dismiss() } }
    }

    /**
     * Polls up to 100 times at 50 ms intervals, about five seconds. It ends by asserting the
     * condition once more, so a timeout fails with that check.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(100) { if (condition()) return; Thread.sleep(50) }
        assertTrue(condition())
    }

    companion object {
        /** Event types as the Amplitude client takes them in. */
        private val events = Collections.synchronizedList(mutableListOf<String>())
        /**
         * A lazy, so the middleware is added to the shared Amplitude client only once, however
         * many tests touch it. Each event's type is recorded, then next.run passes the event on
         * unchanged.
         */
        private val recording by lazy {
            Amplitude.getInstance().addEventMiddleware(Middleware { payload, next ->
                events.add(payload.event.optString("event_type"))
                next.run(payload)
            })
        }

        /**
         * Reads the task result at once, so it relies on the get having completed when it returns;
         * an absent document gives null.
         */
        fun storedUser(uid: String): User? =
            FirebaseFirestore.getInstance().collection("users").document(uid).get().result.toObject(User::class.java)

        /**
         * Collects non-blank texts of shown TextViews in depth-first child order. A hidden view
         * contributes nothing, and neither does anything under it.
         */
        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        /** Runs block with the stand-in's config file holding these lines, then fetches none again. */
        fun withRemoteConfig(lines: String, block: () -> Unit) {
            // A fresh temp file per call, so config lines from one test never mix with another's.
            val file = File.createTempFile("remote", ".properties").apply { writeText(lines) }
            System.setProperty("stqr.remoteconfig.file", file.path)
            try {
                block()
            } finally {
                // Clearing the property and fetching again returns the config to its defaults.
                // Idling runs the fetch callback before the next test starts.
                System.clearProperty("stqr.remoteconfig.file")
                ConfigFacade.instance.fetch {}
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
    }
}
