/*
 * Lets the user edit a text item's string, typeface style, stroke colour and width, and fill
 * colour, and previews them live in the edit field. The parameters are copied once from the
 * activity's selected text, if there is one, and then changed by the control listeners, most of
 * which call updateUI to rebuild the spanned text and the colour swatches. The done button writes
 * the parameters back to the selected text or to the activity's new-text parameters, then pops the
 * fragment. The text watcher reacts only when the field differs from the stored string, which
 * keeps setText from re-entering it.
 */
package by.pellarex.stqr.presentation.main.fragment.editor

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SeekBar
import by.pellarex.stqr.R
import by.pellarex.stqr.common.analytics.Analytics
import by.pellarex.stqr.common.extensions.hideKeyboard
import by.pellarex.stqr.common.extensions.showKeyboard
import by.pellarex.stqr.common.utils.StrokeSpan
import by.pellarex.stqr.databinding.ControlTextSettingsBinding
import by.pellarex.stqr.databinding.FragmentEditorTextBinding
import by.pellarex.stqr.presentation.base.fragment.BaseFragment
import by.pellarex.stqr.presentation.main.activity.MainActivity

class TextEditorFragment: BaseFragment() {
    /**
     * Being an instance field, it outlives onDestroyView, so a later onCreateView keeps the edited
     * params instead of copying the originals again. It also decides where the done button stores
     * the result.
     */
    private var paramsImported = false
    /**
     * Defaults when no text is selected: black stroke, white fill, no stroke, empty text, bold.
     */
    private var textParams = StqrTextParams(Color.BLACK, Color.WHITE, 0f, "", Typeface.BOLD)
    /**
     * The list order sets the cycle used by the bold button: NORMAL, ITALIC, BOLD, BOLD_ITALIC,
     * then back to NORMAL.
     */
    private val typefaces = listOf(
        Typeface.NORMAL,
        Typeface.ITALIC,
        Typeface.BOLD,
        Typeface.BOLD_ITALIC
    )
    private var _binding: FragmentEditorTextBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; it throws outside that window.
     */
    private val binding get() = _binding!!
    private val stqrText get() = binding.stqrText
    // The views of control_text_settings, which TextControlsView inflates into itself.
    private val textStyleView get() = ControlTextSettingsBinding.bind(binding.textStyleView.getChildAt(0))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val params = (activity as? MainActivity)?.selectedText?.params
        if (params != null && !paramsImported) {
            // Edits go to the copy, so the selected text is unchanged until done is pressed.
            textParams = params.copy()
            paramsImported = true
        }
        _binding = FragmentEditorTextBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (stqrText.requestFocus()) {
            showKeyboard(stqrText)
        }
        binding.textDoneBtn.setOnClickListener {
            if (paramsImported) {
                (activity as? MainActivity)?.selectedText?.params = textParams
            } else {
                (activity as? MainActivity)?.stqrTextParams = textParams
            }
            popFragment(1)
        }
        stqrText.addTextChangedListener(StqrTextWatcher())
        textStyleView.textBoldBtn.setOnClickListener {
            update(textParams.typefaceValue)
        }
        textStyleView.strokeButton.setOnClickListener {
            pushFragment(ColorPickerFragment().apply {
                setOnPickListener {
                    // No updateUI call here, so the new colour shows on the next updateUI, such as
                    // the one in onResume.
                    textParams.strokeColor = it
                }
            })
        }
        textStyleView.bgButton.setOnClickListener {
            pushFragment(ColorPickerFragment().apply {
                setOnPickListener {
                    textParams.fillColor = it
                }
            })
        }
        textStyleView.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress maps one to one onto stroke width, and zero removes the stroke span.
                textParams.strokeWidth = progress.toFloat()
                updateUI()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
        stqrText.paintFlags = 0

        // setProgress with an animate flag exists only from API 24; on older devices the bar keeps
        // its layout value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textStyleView.seekBar.setProgress(textParams.strokeWidth.toInt(), false)
        }
        showProgress(false)
        Analytics.getInstance().logWithProps(Analytics.Events.editorAddTextAppear())
    }

    override fun onResume() {
        super.onResume()
        updateUI()
    }

    private fun updateUI() {
        update(textParams)
        updateControls()
    }

    private fun updateControls() {
        update(textParams.strokeColor, textStyleView.strokeButton)
        update(textParams.fillColor, textStyleView.bgButton)
        textStyleView.textBoldBtn.typeface = Typeface.create("sans-serif-medium", textParams.typefaceValue)
    }

    private fun update(color: Int?, imageView: ImageButton?) {
        color?.let {
            val bgDrawable = GradientDrawable().apply {
                setColor(it)
                // 30 dp corner radius and 3 dp white border from system density; at density 2 this
                // gives 60 px and 6 px.
                cornerRadius = 30 * Resources.getSystem().displayMetrics.density
                setStroke((3 * Resources.getSystem().displayMetrics.density).toInt(), Color.WHITE)
            }
            imageView?.setImageDrawable(bgDrawable)
        }
    }

    // Switches to the next typeface style, wrapping around to the first one
    private fun update(currentType: Int) {
        // An unknown value gives indexOf -1, so nextIndex is 0 and the style becomes NORMAL. BOLD
        // is at index 2 and goes to 3, BOLD_ITALIC; index 3 gives 4, which wraps to 0.
        val nextIndex = typefaces.indexOf(currentType) + 1
        textParams.typefaceValue = typefaces[if (nextIndex >= typefaces.size) 0 else nextIndex]
        updateUI()
    }

    private fun update(textParams: StqrTextParams) {
        val text = textParams.textString
        val spannableString = SpannableString(text)

        if (textParams.strokeWidth > 0) {
            spannableString.setSpan(
                StrokeSpan(textParams.strokeColor, textParams.strokeWidth), 0, text.length
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        spannableString.setSpan(StyleSpan(textParams.typefaceValue), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // setText() moves the cursor to the start, so it is placed back where it was, or at the
        // end of a new text.
        val cursor = if (stqrText.text.toString() == text) stqrText.selectionEnd else text.length
        // This fires the watcher, but the field now equals textString, so it does not call
        // updateUI again.
        stqrText.setText(spannableString)
        // fillColor must be non-null here, or this throws.
        stqrText.setTextColor(textParams.fillColor!!)
        stqrText.setSelection(cursor)
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard whenever the fragment pauses, for example when a colour picker is
        // pushed over it.
        hideKeyboard()
    }

    private inner class StqrTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Skips changes made by update's own setText, where the text already matches, and so
            // avoids endless recursion.
            if (stqrText.text.toString() != textParams.textString) {
                textParams.textString = stqrText.text.toString()
                updateUI()
            }
        }
    }
}
