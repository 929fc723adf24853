/*
 * Lets the user edit the mask bitmap of the image held by MainActivity. It loads the mask and
 * original into eraseView, switches between eraser and hand modes, and sizes the brush from a seek
 * bar. On done, it writes the result back to the activity's maskLayerBitmap. pieEnabled is read
 * from the activity when the view is created and saved back in onPause; toggling it replaces the
 * mask and clears undo history. updateState keeps the stored state, eraseView's state and the
 * button icons in step.
 */
package by.pellarex.stqr.presentation.main.fragment.editor

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.core.content.ContextCompat

import by.pellarex.stqr.R
import by.pellarex.stqr.common.analytics.Analytics
import by.pellarex.stqr.common.extensions.getDrawableRes
import by.pellarex.stqr.common.extensions.isLollipop
import by.pellarex.stqr.databinding.FragmentEditorEraseBinding
import by.pellarex.stqr.interactors.ApplicationSettings
import by.pellarex.stqr.interactors.ConfigFacade
import by.pellarex.stqr.interactors.SubscriptionFacade
import by.pellarex.stqr.interactors.SubscriptionType
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.presentation.base.fragment.BaseFragment
import by.pellarex.stqr.presentation.main.activity.MainActivity
import by.pellarex.stqr.presentation.main.fragment.SubscriptionAction
import by.pellarex.stqr.presentation.main.fragment.SubscriptionFragment
import by.pellarex.stqr.presentation.main.view.eraser.EraserPanel

class EraseEditorFragment : BaseFragment() {

    /**
     * Starts at 0 and lives on the fragment rather than the view, so a recreated view gets the
     * last chosen mode through updateState(state) in onViewCreated.
     */
    private var state = 0
    /**
     * Brush radius shared by the seek bar and eraseView; it starts at 18 and is updated on every
     * progress change.
     */
    private var lastSize = 18
    private var pieEnabled: Boolean = true

    private val mainActivity: MainActivity?
        get() = activity as? MainActivity

    private var _binding: FragmentEditorEraseBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, because _binding is null outside
     * that span.
     */
    private val binding get() = _binding!!
    private val eraseView get() = binding.eraseView
    private val eraseSeekBar get() = binding.eraseSeekBar
    private val eraserBtn get() = binding.eraserBtn
    private val antiEraserBtn get() = binding.antiEraserBtn
    private val maskBtn get() = binding.maskBtn
    private val moveBtn get() = binding.moveBtn

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        _binding = FragmentEditorEraseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no views after they are destroyed.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        eraseView.setEraserRadius(lastSize)
        // The two-argument setProgress exists only from API 24; older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            eraseSeekBar.setProgress(lastSize, false)
        } else {
            eraseSeekBar.progress = lastSize
        }

        eraserBtn.setOnClickListener {
            eraseSeekBar.visibility = View.VISIBLE
            eraseView.setBrushMode(false)
            updateState(EraserPanel.STATE_ERASER)
        }

        // Like the eraser button but also sets a brush color; updateIcons treats a non-null
        // brushColor as this mode.
        antiEraserBtn.setOnClickListener {
            eraseSeekBar.visibility = View.VISIBLE
            eraseView.setBrushMode(false)
            setEraserBrush()
            updateState(EraserPanel.STATE_ERASER)
        }

        binding.eraseDoneBtn.setOnClickListener {
            // Hands the edited mask to the activity before popping this screen.
            mainActivity?.maskLayerBitmap = eraseView.getResultBitmap()
            popFragment(1)
        }

        eraseSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                lastSize = progress
                eraseView.setEraserRadius(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Redraw is turned off while the thumb is dragged and back on when it is released;
                // the radius still changes on each progress step.
                eraseView.setRedrawOnChange(false)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                eraseView.setRedrawOnChange(true)
            }
        })

        // The mask toggle works only when the auto-crop setting is on; otherwise the button is
        // hidden.
        if (ApplicationSettings(requireContext()).autoCropOn) {
            maskBtn.setOnClickListener {
                // With access, pieEnabled flips and the mask is replaced; without it, the
                // subscription screen opens with the MAGIC_ERASER action.
                if (checkSubscription()) {
                    pieEnabled = !pieEnabled
                    resetMask()
                    updateIcons(state)
                } else {
                    pushFragment(SubscriptionFragment().apply {
                        arguments = Bundle().apply { this.putSerializable("Action", SubscriptionAction.MAGIC_ERASER) }
                    })
                }
            }
        } else {
            maskBtn.visibility = View.GONE
        }

        moveBtn.setOnClickListener {
            updateState(EraserPanel.STATE_HAND)
            eraseSeekBar.visibility = View.INVISIBLE
        }

        binding.undoEraseBtn.setOnClickListener { eraseView.undo() }

        // Falls back to true when there is no MainActivity or no stored value.
        pieEnabled = mainActivity?.pieEnable ?: true

        // The brush color is set before updateState, so the first icon pass sees a non-null
        // brushColor.
        setEraserBrush()
        updateState(state)
        updateImage()

        Analytics.getInstance().logWithProps(Analytics.Events.editorEraserAppear())
    }

    override fun onPause() {
        super.onPause()

        // Stored so the next instance reads it back in onViewCreated.
        mainActivity?.pieEnable = pieEnabled
    }

    private fun checkSubscription(): Boolean {
        // True if any one holds: subscribed, on trial, the user's god flag, or subscription type
        // HARCORE. Example: not subscribed, no trial, no user (null counts as false) and another
        // type gives false.
        return !(!SubscriptionFacade.getInstance().subscribed
                && !SubscriptionFacade.getInstance().trial
                && !(UserFacade.getInstance().user?.god
                ?: false)
                && ConfigFacade.getInstance().subscriptionType != SubscriptionType.HARCORE)
    }

    private fun updateImage() {
        // Either bitmap may be null here and is passed to eraseView as is.
        val bitmap = mainActivity?.originalBitmap
        val maskBitmap = mainActivity?.maskLayerBitmap

        eraseView.loadBitmap(maskBitmap, bitmap)
    }

    private fun updateState(state: Int) {
        this.state = state
        eraseView.state = state
        eraseView.invalidateView()
        updateIcons(state)
    }

    private fun updateIcons(state: Int) {
        // When isLollipop() is false, no icon changes at all.
        if (!isLollipop()) {
            return
        }

        maskBtn.setImageDrawable(requireContext().getDrawableRes(if (pieEnabled) R.drawable.ic_magic_on else R.drawable.ic_magic_off))

        // Any state other than HAND or ERASER updates only the mask icon.
        if (state == EraserPanel.STATE_HAND) {
            moveBtn.setImageDrawable(requireContext().getDrawableRes(R.drawable.ic_hand_on))
            eraserBtn.setImageDrawable(requireContext().getDrawableRes(R.drawable.ic_aeraser_off))
            antiEraserBtn.setImageDrawable(requireContext().getDrawableRes(R.drawable.ic_eraser))
        } else if (state == EraserPanel.STATE_ERASER) {
            // A non-null brushColor marks anti-eraser mode, so its icon is lit instead of the
            // eraser's.
            if (eraseView.brushColor != null) {
                eraserBtn.setImageDrawable(requireContext().getDrawableRes(R.drawable.ic_aeraser_off))
                antiEraserBtn.setImageDrawable(requireContext().getDrawableRes(R.drawable.ic_eraser_on))
            } else {
                eraserBtn.setImageDrawable(requireContext().getDrawableRes(R.drawable.ic_aeraser_on))
                antiEraserBtn.setImageDrawable(requireContext().getDrawableRes(R.drawable.ic_eraser))
            }
            moveBtn.setImageDrawable(requireContext().getDrawableRes(R.drawable.ic_hand))
        }
    }

    private fun setEraserBrush() {
        eraseView.setBrushColor(ContextCompat.getColor(requireContext(), R.color.brandGrey))
    }

    private fun resetMask() {
        // true restores originalMask; false gives a blank ARGB_8888 bitmap of the same width and
        // height.
        mainActivity?.maskLayerBitmap = if (pieEnabled) {
            mainActivity?.originalMask
        } else {
            Bitmap.createBitmap(mainActivity?.originalMask?.width ?: 0,
                    mainActivity?.originalMask?.height ?: 0, Bitmap.Config.ARGB_8888)
        }

        // Undo history is cleared after the mask is replaced, and then both bitmaps are reloaded
        // into eraseView.
        eraseView.clearUndoRedoHistory()
        updateImage()
    }
}
