/*
 * Runs the settings screen. It ties the auto-crop checkbox to stored application settings and
 * gives each text row an outside action: rating the app in the store, writing to support by email,
 * restoring premium, sharing an invite link or opening a Telegram support chat. onCreateView
 * creates the settings object and the view binding, so initView and setListeners in onViewCreated
 * can use them. onDestroyView clears the binding again. Each action logs an analytics event first.
 * Launches that may find no handler try a second target and then show a toast.
 */
package by.pellarex.stqr.presentation.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.ShareCompat
import androidx.fragment.app.Fragment
import by.pellarex.stqr.R
import by.pellarex.stqr.common.analytics.Analytics
import by.pellarex.stqr.common.extensions.anko.ToastExtensions.toast
import by.pellarex.stqr.databinding.FragmentSettingsBinding
import by.pellarex.stqr.interactors.ApplicationSettings
import by.pellarex.stqr.interactors.IApplicationSettings
import by.pellarex.stqr.interactors.SubscriptionFacade
import by.pellarex.stqr.interactors.UserFacade
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.googleAnalyticsParameters
import com.google.firebase.dynamiclinks.ktx.iosParameters
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters
import com.google.firebase.ktx.Firebase

class SettingsFragment : Fragment() {
    /**
     * Assigned in onCreateView; reading it before then throws, because it is lateinit.
     */
    private lateinit var applicationSettings: IApplicationSettings
    private var _binding: FragmentSettingsBinding? = null
    /**
     * Non-null access to _binding, valid only between onCreateView and onDestroyView; outside that
     * window the !! throws NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        applicationSettings = ApplicationSettings(requireContext())

        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment keeps no reference to destroyed views; any later use
        // of binding will throw.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        setListeners()
        // Runs on every view creation, so coming back from the back stack logs the appear event
        // again.
        Analytics.getInstance().logWithProps(Analytics.Events.settingsAppear())
    }

    private fun initView() {
        val cbAutoCropDrawable =
            AppCompatResources.getDrawable(requireContext(), R.drawable.checkbox_settings)
        binding.cbAutoCrop.buttonDrawable = cbAutoCropDrawable
        // Reads the stored flag each time the view is created, so the checkbox shows the saved
        // state, not the layout default.
        setCurrentAutoCropState()
    }

    private fun setListeners() {
        with(binding) {
            tvAutoCrop.setOnClickListener {
                // Tapping the label toggles the box, stores the new state, and then picks the
                // event from that new state: an unchecked box becomes checked and logs the "on"
                // event.
                cbAutoCrop.isChecked = !cbAutoCrop.isChecked
                updateApplicationSettings()

                Analytics.getInstance().logWithProps(
                    if (cbAutoCrop.isChecked) Analytics.Events.settingsPieOn()
                    else Analytics.Events.settingsPieOff()
                )
            }
            tvRateApp.setOnClickListener { openGooglePlay() }
            tvContact.setOnClickListener { sendEmailToSupport() }
            tvRestore.setOnClickListener { restoreTouched() }
            tvInvite.setOnClickListener { inviteFriend() }
            tvTelegramSupport.setOnClickListener { openTelegramSupport() }
        }
    }

    private fun setCurrentAutoCropState() {
        binding.cbAutoCrop.isChecked = applicationSettings.autoCropOn
    }

    private fun updateApplicationSettings() {
        applicationSettings.autoCropOn = binding.cbAutoCrop.isChecked
    }

    private fun openGooglePlay() {
        Analytics.getInstance().logWithProps(Analytics.Events.settingsReviewTap())
        try {
            // The market scheme targets the store app. If no activity handles it, the catch tries
            // the web page. A toast appears only when both fail.
            val uri: Uri = Uri.parse("market://details?id=$APP_PACKAGE_NAME")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            requireActivity().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            try {
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=$APP_PACKAGE_NAME")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                requireActivity().startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                toast(R.string.settings_screen_error_no_store)
            }
        }
    }

    private fun sendEmailToSupport() {
        val to = EMAIL_SUPPORT_EMAIL
        val title = getString(R.string.settings_screen_contact)
        // Prefills the user id and platform so support can tell who wrote; the user types below
        // the two blank lines.
        val body: String = "USER ID: " + UserFacade.getInstance().uid + "\n" +
                "Platform: android\n" +
                "Write your message below:\n\n"

        try {
            Analytics.getInstance().logWithProps(Analytics.Events.settingsContactTap())

            // Offers a chooser of apps that accept plain text, with a single support address as
            // the recipient and a fixed subject.
            ShareCompat.IntentBuilder(requireContext())
                .setType("text/plain")
                .setChooserTitle(title)
                .setEmailTo(arrayOf(to))
                .setSubject("STQR support")
                .setText(body)
                .startChooser()
        } catch (e: ActivityNotFoundException) {
            toast(R.string.settings_screen_error_no_email)
        }
    }

    private fun restoreTouched() {
        Analytics.getInstance().logWithProps(Analytics.Events.restoreTap())

        // The callback gets true when the restore succeeded; both outcomes are logged before
        // restoreDone runs.
        SubscriptionFacade.getInstance().restorePremium { state ->
            if (state) {
                Analytics.getInstance().logWithProps(Analytics.Events.restoreSuccess())
            } else {
                Analytics.getInstance().logWithProps(Analytics.Events.restoreFailed())
            }

            restoreDone(state)
        }
    }

    private fun restoreDone(state: Boolean) {
        // Only a failed restore shows a dialog; a successful one shows nothing here.
        if (!state) {
            val title = getString(R.string.Nothing_to_restore)
            val alert = AlertDialog
                .Builder(requireContext())
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(R.string.ok) { _, _ -> }
                .create()

            alert.show()
        }
    }

    private fun inviteFriend() {
        val dynamicLinkHost = "share.example"

        val builder = Uri.Builder()
        builder.scheme("https")
            .authority(dynamicLinkHost)
            .path("invite")
            .appendQueryParameter("userId", UserFacade.getInstance().uid)
        // The deep link carries the user id as a query parameter, so each invite link identifies
        // the user who shared it.
        val deepLink = builder.build()

        Analytics.getInstance().logWithProps(Analytics.Events.settingsInviteTap())

        // The short link is built asynchronously, so the listeners may run after the fragment has
        // lost its context; the success path checks for that.
        Firebase.dynamicLinks
            .shortLinkAsync {
                link = deepLink
                domainUriPrefix = "https://links.example"
                // Open links with this app on Android
                androidParameters(APP_PACKAGE_NAME) {}
                // Open links with the iOS app
                iosParameters("com.stickergram.app") {
                    appStoreId = "APP_STORE_ID"
                    customScheme = "stqr"
                }

                // Campaign tags attached to the link for attribution in analytics.
                googleAnalyticsParameters {
                    source = "invite"
                    medium = "invite-medium-ios"
                    campaign = "invite-ios"
                }

                socialMetaTagParameters {
                    title = "social_meta_tag_invite_title"
                    description = "social_meta_tag_invite_message"
                }
            }
            .addOnSuccessListener { shortDynamicLink ->
                // Short link created; the screen may have closed meanwhile.
                val context = context ?: return@addOnSuccessListener
                ShareCompat.IntentBuilder(context)
                    .setType("text/plain")
                    .setChooserTitle("Share URL")
                    .setText(shortDynamicLink.shortLink.toString())
                    .startChooser()
            }
            .addOnFailureListener { context?.toast(R.string.Something_goes_wrong) }
    }

    /**
     * Opens the URL with a VIEW intent; startActivity throws ActivityNotFoundException when
     * nothing can handle it, and the caller catches that.
     */
    private fun SettingsFragment.openTelegram(telegramUrl: String) {
        val openUrlTelegram = Uri.parse(telegramUrl)
        val intentToTelegram = Intent(Intent.ACTION_VIEW, openUrlTelegram)
        startActivity(intentToTelegram)
    }

    private fun openTelegramSupport() {
        Analytics.getInstance().logWithProps(Analytics.Events.settingsTelegramTap())

        try {
            // The app link opens the chat app directly. The https link is the fallback a browser
            // can open, and the toast appears when neither resolves.
            openTelegram(TELEGRAM_SUPPORT_APP_LINK)
        } catch (e: ActivityNotFoundException) {
            try {
                openTelegram(TELEGRAM_SUPPORT_HTTP_LINK)
            } catch (e: ActivityNotFoundException) {
                toast(R.string.settings_screen_error_no_browser)
            }
        }
    }

    private companion object {
        /**
         * Package id used both in the store URIs and as the Android target of the invite link.
         */
        private const val APP_PACKAGE_NAME = "by.pellarex.stqr"
        private const val TELEGRAM_SUPPORT_APP_LINK = "tg://resolve?domain=supportdesk"
        private const val TELEGRAM_SUPPORT_HTTP_LINK = "https://t.me/supportdesk"
        private const val EMAIL_SUPPORT_EMAIL = "support@helpdesk.example"
    }
}
