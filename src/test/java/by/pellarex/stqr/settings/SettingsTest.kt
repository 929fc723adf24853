/*
 * Robolectric tests of SettingsActivity, reached the way a user would get there: No thanks on the
 * paywall, then the camera's settings button. tap clears AppHost.external, clicks a view, settles,
 * and returns the single outgoing intent, or null when there are none or several. The tests cover
 * the auto-crop toggle with its analytics events, store and support links with their https
 * fallbacks and error toasts, the contact chooser, restore, invite sharing, and leaving through up
 * or back.
 */
package by.pellarex.stqr.settings

import android.app.Activity
import android.app.Instrumentation
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import by.pellarex.stqr.AppHost
import by.pellarex.stqr.AppTest
import by.pellarex.stqr.R
import by.pellarex.stqr.interactors.ApplicationSettings
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.presentation.main.activity.CameraActivity
import by.pellarex.stqr.presentation.settings.SettingsActivity
import com.amplitude.api.Amplitude
import com.amplitude.api.Middleware
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SettingsTest : AppTest() {

    companion object {
        /** Amplitude events seen, collected once for the life of the client. */
        private val events: MutableList<String> by lazy {
            val seen = mutableListOf<String>()
            // The middleware records each event's event_type, then hands the payload on so the
            // event is still processed.
            Amplitude.getInstance().addEventMiddleware(Middleware { p, next -> synchronized(seen) { seen.add(p.event.optString("event_type")) }; next.run(p) })
            seen
        }
    }

    /** From the app's start: the paywall's No thanks leads to the camera screen, whose settings button opens the settings. */
    private fun settingsScreen(): Pair<Activity, Activity> {
        val paywall = AppHost.launch()
        paywall.findViewById<View>(R.id.escButton).performClick()
        val camera = AppHost.settle(paywall)
        assertTrue(camera is CameraActivity)
        return camera to openSettings(camera)
    }

    private fun openSettings(camera: Activity): Activity {
        camera.findViewById<View>(R.id.ivSettingsButton).performClick()
        return AppHost.settle(camera).also { assertTrue(it is SettingsActivity) }
    }

    private fun tap(activity: Activity, id: Int): Intent? {
        // Clearing first means the result reflects only this tap's intents.
        AppHost.external.clear()
        activity.findViewById<View>(id).performClick()
        AppHost.settle(activity, 3)
        return AppHost.external.singleOrNull()
    }

    private fun sent(chooser: Intent?): Intent {
        // The chooser wraps the real intent in EXTRA_INTENT, which is what gets returned.
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    /** Makes an app that views links of [scheme] resolvable. */
    private fun installViewer(scheme: String) {
        val component = ComponentName("viewer.$scheme", "Main")
        shadowOf(AppHost.app.packageManager).addActivityIfNotPresent(component)
        shadowOf(AppHost.app.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme(scheme)
        })
    }

    private fun awaitEvent(name: String) {
        val end = SystemClock.uptimeMillis() + 5000
        // Events arrive asynchronously, so this polls for up to five seconds of uptime before
        // asserting.
        while (synchronized(events) { name !in events } && SystemClock.uptimeMillis() < end) Thread.sleep(50)
        assertTrue(name, synchronized(events) { name in events })
    }

    @Test
    fun autoCropToggleIsStoredAndShownAgain() {
        // Reading events registers the middleware before any action, so early events are not
        // missed.
        events
        val (camera, settings) = settingsScreen()
        assertFalse(settings.findViewById<CheckBox>(R.id.cbAutoCrop).isChecked)
        settings.findViewById<View>(R.id.tvAutoCrop).performClick()
        assertTrue(ApplicationSettings(AppHost.app).autoCropOn)
        awaitEvent("settingsPieOn")
        // Finishing and reopening shows that the checkbox state comes from the stored setting.
        settings.finish()

        val again = openSettings(camera)
        val checkBox = again.findViewById<CheckBox>(R.id.cbAutoCrop)
        assertTrue(checkBox.isChecked)
        // A tap on the checkbox itself goes through the row.
        val at = IntArray(2).also { checkBox.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            again.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, it, at[0] + checkBox.width / 2f, at[1] + checkBox.height / 2f, 0))
        }
        AppHost.settle(again)
        assertFalse(checkBox.isChecked)
        assertFalse(ApplicationSettings(AppHost.app).autoCropOn)
        awaitEvent("settingsPieOff")
    }

    @Test
    fun actionsOpenStoreSupportAndTelegram() {
        val (_, settings) = settingsScreen()
        assertEquals(Uri.parse("market://details?id=by.pellarex.stqr"), tap(settings, R.id.tvRateApp)!!.data)
        assertEquals(Uri.parse("tg://resolve?domain=supportdesk"), tap(settings, R.id.tvTelegramSupport)!!.data)
        // Contact goes through a chooser. The email it wraps includes the user's uid in its text.
        val email = sent(tap(settings, R.id.tvContact))
        assertEquals(listOf("support@helpdesk.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("USER ID: ${UserFacade.instance.uid}\n"))
    }

    @Test
    fun storeAndTelegramFallBackToHttpsThenToast() {
        val (_, settings) = settingsScreen()
        // With activity checking on, starting an unresolvable intent throws, so the fallback paths
        // run.
        shadowOf(AppHost.app).checkActivities(true)
        // Neither the store link nor its fallback resolves, so nothing is launched and a toast
        // explains why.
        assertEquals(null, tap(settings, R.id.tvRateApp))
        assertEquals(AppHost.app.getString(R.string.settings_screen_error_no_store), ShadowToast.getTextOfLatestToast())
        assertEquals(null, tap(settings, R.id.tvTelegramSupport))
        assertEquals(AppHost.app.getString(R.string.settings_screen_error_no_browser), ShadowToast.getTextOfLatestToast())

        // With an https viewer installed, both actions fall back to their web addresses.
        installViewer("https")
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=by.pellarex.stqr"), tap(settings, R.id.tvRateApp)!!.data)
        assertEquals(Uri.parse("https://t.me/supportdesk"), tap(settings, R.id.tvTelegramSupport)!!.data)
    }

    @Test
    fun restoreUnpaidShowsNothingToRestore() {
        val (_, settings) = settingsScreen()
        // An unpaid user has no purchases, so restore opens a dialog saying so.
        tap(settings, R.id.tvRestore)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Nothing to restore", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
    }

    @Test
    fun inviteSharesShortLinkToTheUsersInvite() {
        val (camera, settings) = settingsScreen()
        val text = sent(tap(settings, R.id.tvInvite)).getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("https://links.example/"))
        // Resolving the shared short link gives back a deep link that carries the user's uid.
        val deepLink = FirebaseDynamicLinks.getInstance().getDynamicLink(Intent(Intent.ACTION_VIEW, Uri.parse(text))).result!!.link
        assertEquals(Uri.parse("https://share.example/invite?userId=${UserFacade.instance.uid}"), deepLink)

        // Settings closed before the short link is made: nothing is shared.
        val again = openSettings(camera)
        AppHost.external.clear()
        again.findViewById<View>(R.id.tvInvite).performClick()
        // The activity is destroyed right after the tap. Once the camera settles, the late link
        // must start nothing.
        Instrumentation().run { callActivityOnPause(again); callActivityOnStop(again); callActivityOnDestroy(again) }
        AppHost.settle(camera)
        assertTrue(AppHost.external.isEmpty())
    }

    @Test
    fun upArrowAndBackReturnToCamera() {
        val (camera, settings) = settingsScreen()
        val up = ArrayList<View>()
        // The up arrow is found by its content description.
        settings.window.decorView.findViewsWithText(up, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        up.single().performClick()
        assertTrue(settings.isFinishing)

        val again = openSettings(camera)
        again.onBackPressed()
        assertTrue(again.isFinishing)
        // Back finishes only the settings screen; the camera stays alive.
        assertFalse(camera.isFinishing)
    }
}
