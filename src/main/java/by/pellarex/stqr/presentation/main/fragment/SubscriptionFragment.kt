/*
 * Shows a subscription offer screen: a horizontal list of the active products sorted by period, a
 * carousel that advances by itself, and a disclaimer with a tappable privacy phrase. The "Action"
 * argument labels every analytics event. When a purchase or restore finishes, the action is passed
 * to MainActivity together with the "Stqr" and "Pack" arguments; with no action the screen simply
 * goes back. Both the premium button and an item tap buy the product at the adapter's selected
 * position. onResume sets the texts from the configured subscription type and starts the swipe
 * timer, onPause stops it, and dragging the pager pauses it until the pager is idle again.
 */
package by.pellarex.stqr.presentation.main.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import by.pellarex.stqr.R
import by.pellarex.stqr.common.analytics.Analytics
import by.pellarex.stqr.interactors.ConfigFacade
import by.pellarex.stqr.interactors.SubscriptionFacade
import by.pellarex.stqr.interactors.SubscriptionType
import by.pellarex.stqr.model.Pack
import by.pellarex.stqr.model.Stqr
import by.pellarex.stqr.presentation.base.fragment.BaseFragment
import by.pellarex.stqr.presentation.main.activity.MainActivity
import by.pellarex.stqr.presentation.main.adapter.CarouselItem
import by.pellarex.stqr.presentation.main.adapter.CarouselPagerAdapter
import by.pellarex.stqr.presentation.main.adapter.SubscriptionRecyclerAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Needs a "Action" argument for the result to reach MainActivity; "Stqr" and "Pack" arguments are
 * optional and only forwarded.
 */
class SubscriptionFragment : BaseFragment() {

    /**
     * Read from arguments in onCreateView; it stays null when the argument is absent or is not a
     * SubscriptionAction, which makes done() fall back to onBackPressed.
     */
    var subscribeAction: SubscriptionAction? = null

    private lateinit var adapter: SubscriptionRecyclerAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * The size of this list is where the auto-swipe timer wraps back to the first page.
     */
    private val carouselItems: List<CarouselItem> = listOf(
            CarouselItem.Background(),
            CarouselItem.Logo(),
            CarouselItem.Packs(),
            CarouselItem.Noads(),
            CarouselItem.Publishing()
    )
    /**
     * Evaluated once, when the fragment is constructed, and sorted ascending by period, so index 0
     * is the shortest; the short/medium/long analytics choice for positions 0, 1 and 2 relies on
     * this order.
     */
    private val subscriptions = SubscriptionFacade.getInstance()
            .getActiveProducts()
            .sortedBy { it.period }
    /**
     * Non-null exactly while the swipe timer runs, because stopSwipeTimer always resets it; the
     * pager's idle handler reads it to decide whether to restart.
     */
    private var timerDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        subscribeAction = arguments?.getSerializable("Action") as? SubscriptionAction
        return inflater.inflate(R.layout.fragment_subscription, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.premiumButton).setOnClickListener {
            Analytics.getInstance().logWithProps(Analytics.Events.subscriptionContinueTap(), this.mapToAnalyticsEvent(subscribeAction))
            premiumTouched()
        }
        requireView().findViewById<Button>(R.id.restoreButton).setOnClickListener { restoreTouched() }
        requireView().findViewById<Button>(R.id.escButton).setOnClickListener {
            Analytics.getInstance().logWithProps(Analytics.Events.subscriptionNoThanksTap(), this.mapToAnalyticsEvent(subscribeAction))
            onBackPressed()
        }
        val showNoThanks = ConfigFacade.getInstance().subscriptionShowNoThanksButton
        // INVISIBLE rather than GONE, so the hidden button still takes up its layout space.
        requireView().findViewById<Button>(R.id.escButton).visibility = if (showNoThanks) View.VISIBLE else View.INVISIBLE
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.subscriptionsRecyclerView).apply {
            layoutManager = this@SubscriptionFragment.layoutManager
            // An item tap starts the purchase before logging the tap, so the start-purchase event
            // is sent ahead of the item-tap event.
            adapter = SubscriptionRecyclerAdapter(requireContext(), subscriptions, {
                premiumTouched()
                sendSubscriptionItemTapEvent()
            }).also {
                // Preselects index 2, the longest period when there are three products; with fewer
                // products premiumTouched finds no model and does nothing.
                it.selectedPosition = 2
            }.also {
                this@SubscriptionFragment.adapter = it
            }
        }.also {
            // Without an item animator, selection changes redraw at once instead of playing change
            // animations.
            it.itemAnimator = null
        }
        // childFragmentManager ties the carousel pages to this fragment's lifecycle.
        CarouselPagerAdapter(childFragmentManager, carouselItems).also {
            requireView().findViewById<ViewPager>(R.id.pager).adapter = it
        }
        requireView().findViewById<ViewPager>(R.id.pager).apply {
            // Auto-swipe pauses while the user drags and resumes once the pager is idle
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    when (state) {
                        ViewPager.SCROLL_STATE_DRAGGING -> {
                            stopSwipeTimer()
                        }
                        ViewPager.SCROLL_STATE_IDLE -> {
                            // A drag has set the disposable to null, so this restarts the timer
                            // only when it is not already running.
                            if (timerDisposable == null) {
                                setSwipeTimer()
                            }
                        }
                    }
                }
            })
        }

        Analytics.getInstance().logWithProps(Analytics.Events.subscriptionAppear(), this.mapToAnalyticsEvent(subscribeAction))

    }

    /**
     * Turns the action into the property string sent with events; a null action yields an empty
     * string.
     */
    private fun mapToAnalyticsEvent(action: SubscriptionAction?): String {
        return when (action) {
            SubscriptionAction.LAUNCH -> "launch"
            SubscriptionAction.CREATE_PACK -> "packCreate"
            SubscriptionAction.MAGIC_INITIAL -> "magicInitial"
            SubscriptionAction.MAGIC_ERASER -> "magicEraser"
            SubscriptionAction.WATERMARK -> "watermark"
            else -> ""
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a subscription type that changed in the config is picked up the
        // next time the screen is shown.
        configurate(ConfigFacade.getInstance().subscriptionType)
        setSwipeTimer()
    }

    override fun onPause() {
        super.onPause()
        stopSwipeTimer()
    }

    private fun setSwipeTimer() {
        // Disposing any previous timer first keeps a repeated call from leaving two timers
        // advancing the pager.
        stopSwipeTimer()
        timerDisposable =
                Observable.interval(2500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // Ticks are handled on the main thread, and the view can already be
                            // null once it has been destroyed, hence the lookup and check on each
                            // tick.
                            val viewPager = view?.findViewById<ViewPager>(R.id.pager)
                            if (viewPager != null) {
                                val newIndex = viewPager.currentItem + 1
                                // With 5 carousel items, on page 4 newIndex is 5, which equals the
                                // size, so the pager jumps back to page 0.
                                viewPager.setCurrentItem(if (newIndex == carouselItems.size) 0 else newIndex, true)
                            }
                        }
    }

    private fun stopSwipeTimer() {
        timerDisposable?.dispose()
        timerDisposable = null
    }

    private fun configurate(type: SubscriptionType) {
        // The when covers both subscription types and yields the matching title and description as
        // a pair.
        val (title, description) = when(type) {
            SubscriptionType.CLASSIC -> {
                getString(R.string.Premium_account) to getString(R.string.Premium_account_description)
            }
            SubscriptionType.HARCORE -> {
                getString(R.string.Premium_account_hardcore) to getString(R.string.Premium_account_description_hardcore)
            }
        }

        view?.findViewById<TextView>(R.id.premiumTitle)?.text = title
        view?.findViewById<TextView>(R.id.premiumDesc)?.text = description

        val spannable = SpannableString(getString(R.string.Subscription_disclaimer))
        val privacyWord = getString(R.string.Subscription_disclaimer_Privacy)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/"))
                startActivity(launchIntent)
            }

            // Draws the privacy phrase in the button-gray colour without the default link
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(requireContext(), R.color.btnGray)
                ds.isUnderlineText = false
            }
        }

        // The span covers the first occurrence of the privacy phrase; for example, a phrase of
        // length 14 found at index 40 gets a span from 40 up to, but not including, 54.
        val start = spannable.indexOf(privacyWord)
        spannable.setSpan(clickableSpan, start, start + privacyWord.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        (requireView().findViewById<TextView>(R.id.policyTextView)).apply {
            text = spannable
            // Taps reach the ClickableSpan only through LinkMovementMethod.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun restoreTouched() {
        Analytics.getInstance().logWithProps(Analytics.Events.restoreTap())

        // Whichever way the restore turns out, it is logged and then reported through done with
        // isRestore set to true.
        SubscriptionFacade.getInstance().restorePremium { success ->
            if (success) {
                Analytics.getInstance().logWithProps(Analytics.Events.restoreSuccess())
            } else {
                Analytics.getInstance().logWithProps(Analytics.Events.restoreFailed())
            }
            done(success, true)
        }
    }

    private fun premiumTouched() {
        // getOrNull returns null when the selected position is past the end of the product list,
        // so an empty or short list makes the tap do nothing.
        val model = subscriptions.getOrNull(adapter.selectedPosition)
        println(model?.period)
        if (model == null) return
        // The start-purchase event is logged only after a product has been found.
        sendSubscriptionStartPurchaseEvent()
        SubscriptionFacade.getInstance().purchasePremium(requireActivity(), model) { success ->
            if (success) {
                Analytics.getInstance().logWithProps(Analytics.Events.subscriptionSuccessPurchase(), this.mapToAnalyticsEvent(subscribeAction))
            } else {
                Analytics.getInstance().logWithProps(Analytics.Events.subscriptionFailedPurchase(), this.mapToAnalyticsEvent(subscribeAction))
            }
            done(success, false)
        }
    }

    private fun sendSubscriptionItemTapEvent() {
        // Positions other than 0, 1 and 2 map to no event, so nothing is logged for them.
        if (adapter.itemCount > 0) {
            val event = when (adapter.selectedPosition) {
                0 -> Analytics.Events.subscriptionItemShortTap()
                1 -> Analytics.Events.subscriptionItemMediumTap()
                2 -> Analytics.Events.subscriptionItemLongTap()
                else -> null
            }
            if (event != null) {
                Analytics.getInstance().logWithProps(event, this.mapToAnalyticsEvent(subscribeAction))
            }
        }
    }

    private fun sendSubscriptionStartPurchaseEvent() {
        if (adapter.itemCount > 0) {
            val event = when (adapter.selectedPosition) {
                0 -> Analytics.Events.subscriptionStartPurchaseShort()
                1 -> Analytics.Events.subscriptionStartPurchaseMedium()
                2 -> Analytics.Events.subscriptionStartPurchaseLong()
                else -> null
            }
            if (event != null) {
                Analytics.getInstance().logWithProps(event, this.mapToAnalyticsEvent(subscribeAction))
            }
        }
    }

    private fun done(success: Boolean, isRestore: Boolean) {
        // Read from the arguments when the flow finishes; a value of the wrong type becomes null
        // and is forwarded as null.
        val stqr = arguments?.getSerializable("Stqr") as? Stqr
        val pack = arguments?.getSerializable("Pack") as? Pack
        // With an action set, the result goes to the host activity only if it is a MainActivity,
        // and nothing happens otherwise; without an action the screen goes back.
        if (subscribeAction != null) (activity as? MainActivity)?.handleSubscriptionResult(
                success,
                subscribeAction!!,
                stqr,
                pack,
                isRestore
        )
        else onBackPressed()
    }

}
