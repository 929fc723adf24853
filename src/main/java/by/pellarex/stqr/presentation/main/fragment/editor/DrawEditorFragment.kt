/*
 * Lets the user paint on a layer over the activity's original image and returns the painted layer
 * to the activity. onViewCreated loads the draw, original and mask bitmaps from MainActivity into
 * imgView, wires the buttons and seek bar, and then reapplies the stored mode and color. The mode,
 * color and brush size live in fields, so they outlast the view binding, which onDestroyView
 * clears. Pressing done stores imgView's result bitmap as the activity's draw layer and pops this
 * fragment.
 */
package by.pellarex.stqr.presentation.main.fragment.editor

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.core.content.ContextCompat

import by.pellarex.stqr.R
import by.pellarex.stqr.common.extensions.getDrawableRes
import by.pellarex.stqr.common.extensions.isLollipop
import by.pellarex.stqr.common.extensions.anko.ViewExtension
import by.pellarex.stqr.databinding.FragmentEditorDrawBinding
import by.pellarex.stqr.presentation.base.fragment.BaseFragment
import by.pellarex.stqr.presentation.main.activity.MainActivity
import by.pellarex.stqr.presentation.main.view.eraser.EraserPanel

class DrawEditorFragment : BaseFragment() {

    private val mainActivity: MainActivity?
        get() = activity as? MainActivity
    /**
     * Current mode, kept here so that onViewCreated can push it back into imgView when the view is
     * rebuilt.
     */
    private var state: Int = 0
    private var paintColor: Int = Color.BLACK
    /**
     * Last seek bar value, used as the eraser radius; onResume reapplies it to imgView.
     */
    private var lastSize = 18

    private var _binding: FragmentEditorDrawBinding? = null
    /**
     * Throws if it is read before onCreateView or after onDestroyView, so no listener may touch
     * views outside that window.
     */
    private val binding get() = _binding!!
    private val imgView get() = binding.imgView
    private val drawSeekBar get() = binding.drawSeekBar
    private val colorBtn get() = binding.colorBtn
    private val drawBrushBtn get() = binding.drawBrushBtn
    private val handBtn get() = binding.handBtn

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentEditorDrawBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureImgView()
        colorBtn.setOnClickListener {
            val colorFragment = ColorPickerFragment()
            colorFragment.setAllowTransparent(true)
            // The picked color is only stored here; it reaches imgView and colorBtn when
            // onViewCreated next calls updateColor.
            colorFragment.setOnPickListener {
                paintColor = it
            }
            pushFragment(colorFragment)
        }

        drawBrushBtn.setOnClickListener {
            // Only brush mode shows the size slider; INVISIBLE hides it in hand mode but keeps its
            // layout space.
            drawSeekBar.setVisibility(View.VISIBLE)
            updateState(EraserPanel.STATE_ERASER)
        }
        handBtn.setOnClickListener {
            drawSeekBar.setVisibility(View.INVISIBLE)
            updateState(EraserPanel.STATE_HAND)
        }
        binding.undoBtn.setOnClickListener {
            imgView.undo()
        }
        binding.drawDoneBtn.setOnClickListener {
            // If the activity is not a MainActivity, the drawing is dropped, but the fragment is
            // still popped.
            mainActivity?.drawLayerBitmap = imgView.getResultBitmap()
            popFragment(1)
        }
        drawSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                lastSize = progress
                imgView.setEraserRadius(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Redrawing is paused while the thumb is dragged and resumed on release, so each
                // progress step only updates the radius.
                imgView.setRedrawOnChange(false)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                imgView.setRedrawOnChange(true)
            }
        })

        updateState(state)
        updateColor(paintColor)
    }

    override fun onResume() {
        super.onResume()

        imgView.invalidateCache()
        imgView.setEraserRadius(lastSize)
        // The setProgress overload with an animate flag exists only from API 24; older versions
        // keep whatever progress the slider already shows.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            drawSeekBar.setProgress(lastSize, false)
        }
    }

    private fun configureImgView() {
        val layerBitmap = mainActivity?.originalBitmap
        // Without a saved draw layer, start from an empty layer sized like the original image
        val drawLayerBitmap = mainActivity?.drawLayerBitmap ?: Bitmap.createBitmap(layerBitmap?.width ?: 0, layerBitmap?.height ?: 0, Bitmap.Config.ARGB_8888)
        val maskLayerBitmap = mainActivity?.maskLayerBitmap

        imgView.loadBitmap(drawLayerBitmap, layerBitmap, maskLayerBitmap)
        // Brush mode is on by default; updateColor turns it off when the color is transparent.
        imgView.setBrushMode(true)
    }

    private fun updateState(state: Int) {
        this.state = state
        imgView.state = state
        imgView.invalidateView()
        updateIcons(state)
    }

    private fun updateIcons(state: Int) {
        // Below Lollipop the buttons keep their layout icons and are never swapped to the on/off
        // variants.
        if (!isLollipop()) {
            return
        }

        if (state == EraserPanel.STATE_HAND) {
            handBtn.setImageDrawable(requireContext().getDrawableRes(R.drawable.ic_hand_on))
            drawBrushBtn.setImageDrawable(requireContext().getDrawableRes(R.drawable.ic_brush))
        } else if (state == EraserPanel.STATE_ERASER) {
            handBtn.setImageDrawable(requireContext().getDrawableRes(R.drawable.ic_hand))
            drawBrushBtn.setImageDrawable(requireContext().getDrawableRes(R.drawable.ic_brush_on))
        }
    }

    private fun updateColor(color: Int) {
        // Transparent switches imgView out of brush mode and leaves its brush color unchanged.
        if (color == Color.TRANSPARENT) {
            colorBtn?.let { ViewExtension.setImageDrawable(it, ContextCompat.getDrawable(requireContext(), R.drawable.ic_no_color_btn)) }
            imgView.setBrushMode(false)
        } else {
            val gd = GradientDrawable()
            gd.setColor(color)
            // With density 2 this gives a 60 px corner radius and a 6 px white border.
            gd.cornerRadius = 30f * Resources.getSystem().displayMetrics.density
            gd.setStroke((3 * Resources.getSystem().displayMetrics.density).toInt(), Color.WHITE)
            colorBtn?.let { ViewExtension.setImageDrawable(it, gd) }
            imgView.setBrushColor(color)
        }
    }

}
