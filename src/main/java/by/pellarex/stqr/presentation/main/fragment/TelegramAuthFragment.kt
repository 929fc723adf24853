/*
 * Shows a full-screen dialog with a looping, muted video from a raw resource and a button that
 * opens a Telegram bot chat, passing the current user's uid as the start parameter. Each onStart
 * posts a delayed player build on the view, reloads the user record and logs an appearance event.
 * The dialog closes itself once that record has a non-empty telegramId. onStop cancels any pending
 * build and releases the player, so the player and its listener exist only between start and stop.
 * The binding exists only between onCreateView and onDestroyView.
 */
package by.pellarex.stqr.presentation.main.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Outline
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

import androidx.core.view.isVisible

import by.pellarex.stqr.R
import by.pellarex.stqr.common.analytics.Analytics
import by.pellarex.stqr.common.extensions.anko.ContextExtensions.dip
import by.pellarex.stqr.common.extensions.anko.ToastExtensions.toast
import by.pellarex.stqr.databinding.FragmentTelegramAuthBinding
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.presentation.base.fragment.BaseDialogFragment

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.RawResourceDataSource

class TelegramAuthFragment : BaseDialogFragment() {

    companion object {
        /**
         * The app-scheme link is tried first, and the https link below is used only when no
         * activity handles it.
         */
        private const val TELEGRAM_BOT_APP_LINK = "tg://resolve?domain=demo_helper&start="
        private const val TELEGRAM_BOT_HTTP_LINK = "https://t.me/demo_helper?start="

        /**
         * Both delays are in milliseconds and are posted on the fragment's view.
         */
        private const val VIDEO_PLAY_DELAY = 100L
        private const val EXIT_DELAY = 200L

        /**
         * The callback gets true only when the loaded user is non-null and its telegramId is
         * neither null nor empty, so a missing user counts as false.
         */
        private fun checkHasTelegramId(callback: (Boolean) -> Unit) =
            UserFacade.instance.loadUserFromFirebase { callback.invoke(!it?.telegramId.isNullOrEmpty()) }
    }

    private var exoPlayer: ExoPlayer? = null
    private var exoPlayerListener: Player.Listener? = null
    private var _binding: FragmentTelegramAuthBinding? = null
    /**
     * This throws if read before onCreateView or after onDestroyView, and that includes reads
     * through videoBackground.
     */
    private val binding get() = _binding!!
    private val videoBackground get() = binding.videoBackground
    /**
     * A single shared Runnable lets onStop remove exactly the callback that initView posted.
     */
    private val playerStarter = Runnable { initializePlayer() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.TransparentDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            window?.attributes?.windowAnimations = R.style.DialogAnimation
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentTelegramAuthBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // When isRestoreState is set, the window swaps in the restore animation style in place of
        // the one set in onCreateDialog.
        if (isRestoreState) {
            dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation_Restore
        }
        setWindowParams()
        initView()
        // This runs on every start, so coming back from Telegram re-checks the user and can close
        // the dialog.
        exitIfHasTelegramId()

        Analytics.instance.logWithProps(Analytics.Events.botAuthAppear())
    }

    private fun setWindowParams() {
        dialog?.window?.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }

    override fun onStop() {
        // onStart builds a new player each time, so releasing here, with a build still pending,
        // keeps at most one alive across stop/start cycles.
        view?.removeCallbacks(playerStarter)
        releasePlayer()
        super.onStop()
    }

    private fun initView() {
        // The player is built 100 ms later from the view's message queue, not during onStart.
        requireView().postDelayed(playerStarter, VIDEO_PLAY_DELAY)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The top edge is shifted above the view so only the bottom corners appear rounded
            binding.flVideoContainer.outlineProvider = object : ViewOutlineProvider() {
                // For example, if dip(16) gives 32 px, the rect runs from y = -32 to the view
                // height with radius 32. The top corners then fall outside the view and are
                // clipped away.
                override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(
                    0, -requireContext().dip(16), view.width, view.height, requireContext().dip(16).toFloat()
                )
            }
            binding.flVideoContainer.clipToOutline = true
        }
        binding.ivBackBtn.setOnClickListener { navigation?.back() }
        binding.btnStartButton.setOnClickListener { startTelegramBot() }
    }

    private fun buildRawMediaSource(): MediaSource {
        val rawResourceDataSource = RawResourceDataSource(requireContext()).apply {
            open(DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.stqr_bot_auth)))
        }
        // open() above runs first so that uri is set here; it is closed again, and the factory hands
        // back this same instance for the player to open, rather than building a new one.
        val mediaItem = MediaItem.fromUri(rawResourceDataSource.uri!!)
        rawResourceDataSource.close()
        return ProgressiveMediaSource.Factory { rawResourceDataSource }.createMediaSource(mediaItem)
    }

    private fun initializePlayer() {
        // A fresh player is built on each call, which relies on onStop having released the
        // previous one.
        exoPlayer = SimpleExoPlayer.Builder(requireContext()).build()
        binding.videoView.player = exoPlayer
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> videoBackground.isVisible = true
                    Player.STATE_READY -> {
                        // The end action can run after onDestroyView, when the binding getter
                        // throws, and runCatching swallows that. Resetting alpha to 1 lets a later
                        // IDLE state show the background opaque again.
                        videoBackground.animate().alpha(0f).withEndAction {
                            runCatching {
                                videoBackground.isVisible = false
                                videoBackground.alpha = 1f
                            }
                        }
                    }
                }
            }
        }
        exoPlayer?.addListener(listener)
        exoPlayerListener = listener
        // The listener is attached before prepare, so the change to STATE_READY is observed.
        exoPlayer?.setMediaSource(buildRawMediaSource())
        // The clip loops forever, muted, and starts as soon as it is prepared.
        exoPlayer?.repeatMode = Player.REPEAT_MODE_ONE
        exoPlayer?.volume = 0f
        exoPlayer?.playWhenReady = true
        exoPlayer?.prepare()
    }

    private fun releasePlayer() {
        videoBackground.clearAnimation()
        // The listener is detached before release so it no longer touches the views.
        exoPlayerListener?.let { exoPlayer?.removeListener(it) }
        exoPlayerListener = null
        exoPlayer?.stop()
        exoPlayer?.release()
        exoPlayer = null
    }

    private fun exitIfHasTelegramId() = checkHasTelegramId {
        if (it) {
            Analytics.instance.logWithProps(Analytics.Events.botAuthSuccess())
            // The dialog may be stopped or gone by the time the user is loaded.
            view?.postDelayed({ navigation?.back() }, EXIT_DELAY)
        }
    }

    private fun startTelegramBot() {
        // startActivity throws ActivityNotFoundException when no installed app handles the URI,
        // and that drives the fallback chain below.
        fun openTelegram(link: String) {
            Uri.parse(link).apply { startActivity(Intent(Intent.ACTION_VIEW, this)) }
        }

        Analytics.instance.logWithProps(Analytics.Events.botAuthStartTap())
        try {
            openTelegram(TELEGRAM_BOT_APP_LINK + UserFacade.instance.uid)
        } catch (ex: ActivityNotFoundException) {
            try {
                openTelegram(TELEGRAM_BOT_HTTP_LINK + UserFacade.instance.uid)
            } catch (ex: ActivityNotFoundException) {
                // This toast appears only when neither the tg scheme nor the https link can be
                // opened.
                toast(R.string.settings_screen_error_no_browser)
            }
        }
    }

}
