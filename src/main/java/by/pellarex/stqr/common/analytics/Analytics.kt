/*
 * A single shared instance forwards app events and user identity to Firebase Analytics, Mixpanel
 * and Amplitude. Call setup with a context before anything else: until then all three client
 * references are null, so every logging and identification call does nothing. logWithProps sends
 * an event's name, with an optional single "attribute" value, to each client. attributeUser links
 * the user id to each service, then sends platform, trial and premium traits to Amplitude only.
 */
package by.pellarex.stqr.common.analytics

import android.app.Application
import android.content.Context
import android.os.Bundle
import by.pellarex.stqr.model.User
import by.pellarex.stqr.presentation.StqrApplication
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.amplitude.api.Identify
import com.google.firebase.analytics.FirebaseAnalytics
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject

class Analytics() {

    //instance
    companion object {
        /**
         * Created eagerly when the companion loads, so every caller shares one set of clients;
         * getInstance returns this same object.
         */
        @JvmField val instance = Analytics()
        fun getInstance(): Analytics {
            return instance
        }

        private const val MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN"
        private const val AMPLITUDE_TOKEN = "YOUR_AMPLITUDE_API_KEY"
    }

    //properties definitions
    private var mixpanel: MixpanelAPI? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var amplitudeAnalytics: AmplitudeClient? = null

    //implementations
    fun logWithProps(event: Events, param: String? = null) = logInternal(event, param)

    /**
     * A null param makes both bundle and properties null, so the event is sent with no properties.
     * For example, logWithProps(Events.settingsPieOn(), "x") sends "settingsPieOn" with attribute
     * = "x" to all three services.
     */
    private fun logInternal(event: Events, param: String? = null) {
        val bundle = param?.let { Bundle().apply { putString("attribute", it) } }
        val properties = param?.let { JSONObject().apply { put("attribute", it) } }
        firebaseAnalytics?.logEvent(event.eventString, bundle)
        mixpanel?.track(event.eventString, properties)
        amplitudeAnalytics?.logEvent(event.eventString, properties)
    }

    /**
     * Each call replaces all three references. Foreground tracking is given the application object
     * from StqrApplication, not the context passed in here.
     */
    fun setup(context: Context) {
        mixpanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN)
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        amplitudeAnalytics = Amplitude.getInstance()
                .initialize(context, AMPLITUDE_TOKEN)
                .enableForegroundTracking(StqrApplication.instance)
                .trackSessionEvents(true)
    }

    /**
     * The id is set only when the user and its id are non-null. The Amplitude traits are sent even
     * then: with a null user, platform is null and trial and premium become empty strings.
     */
    fun attributeUser(user: User?) {
        user?.id?.let { userId ->
            mixpanel?.identify(userId)
            amplitudeAnalytics?.setUserId(userId)
            firebaseAnalytics?.setUserId(userId)
        }
        amplitudeAnalytics?.let {
            val properties = Identify()
            properties.set("platform", user?.platform)
            properties.set("trial", user?.trial?.toString() ?: "")
            properties.set("premium", user?.premium?.toString() ?: "")
            it.identify(properties)
        }
    }

    // The event name sent to the services is the simple class name
    abstract class AnalyticsEvents {
        /**
         * Because this is open, a subclass can override the name; otherwise Events.packAppear
         * sends "packAppear".
         */
        open val eventString: String
            get() = this::class.java.simpleName
    }

    /**
     * The private constructor lets only the classes nested here extend Events, so the set of event
     * names is fixed to this list. Each log call needs a fresh instance, such as
     * Events.cameraFlipTap().
     */
    abstract class Events private constructor() : AnalyticsEvents() {
        class generalAppClosed : Events()
        class generalConfigLoaded : Events()
        class generalSubscriptionsLoaded : Events()
        class generalUserLoaded : Events()
        class generalUserCreated : Events()
        class generalAppReviewRaiseTry : Events()

        class subscriptionAppear : Events()
        class subscriptionNoThanksTap : Events()
        class subscriptionContinueTap : Events()
        class subscriptionItemShortTap : Events()
        class subscriptionItemMediumTap : Events()
        class subscriptionItemLongTap : Events()
        class subscriptionStartPurchaseShort : Events()
        class subscriptionStartPurchaseMedium : Events()
        class subscriptionStartPurchaseLong : Events()
        class subscriptionSuccessPurchase : Events()
        class subscriptionFailedPurchase : Events()
        class restoreTap : Events()
        class restoreSuccess : Events()
        class restoreFailed : Events()

        class settingsAppear : Events()
        class settingsPieOn : Events()
        class settingsPieOff : Events()
        class settingsReviewTap : Events()
        class settingsContactTap : Events()
        class settingsInviteTap : Events()
        class settingsTelegramTap : Events()

        class cameraFlipTap : Events()
        class cameraCaptureTap : Events()
        class cameraCapturePhoto : Events()
        class cameraCaptureGallery : Events()

        class emotionPickContinueTap : Events()

        class createPackAppear : Events()
        class createPackContinueTap : Events()

        class packPickAppear : Events()
        class packPickPackPick : Events()
        class packPickCreateTap : Events()
        class packPickPackDeleteTap : Events()

        class packAppear : Events()
        class packNewPackCreated : Events()
        class packStickerAdded : Events()
        class packExportWATap : Events()
        class packExportTGTap : Events()

        class packPublishTGStart : Events()
        class packPublishTGFinish : Events()
        class packPublishTGFailed : Events()

        class editorAppear : Events()
        class editorDoneTap : Events()
        class editorUploadFailed : Events()
        class editorAddTextAppear : Events()
        class editorEraserAppear : Events()

        class botAuthAppear : Events()
        class botAuthStartTap : Events()
        class botAuthSuccess : Events()

        class packlistAppear : Events()
        class packlistPackTap : Events()
    }
}
