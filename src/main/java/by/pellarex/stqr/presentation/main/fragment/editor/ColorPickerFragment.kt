/*
 * Builds a ten-column colour grid from hex strings and hands each pick to a listener, then pops
 * one fragment. Both setters are read only in onViewCreated, so they must be called before the
 * view is built. The binding exists only from onCreateView to onDestroyView.
 */
package by.pellarex.stqr.presentation.main.fragment.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import by.pellarex.stqr.databinding.FragmentColorPickerBinding
import by.pellarex.stqr.presentation.base.fragment.BaseFragment
import by.pellarex.stqr.presentation.main.adapter.ColorPickerAdapter

/**
 * A grid of colours, ten to a row. A pick is reported to the listener and the picker is popped.
 */
class ColorPickerFragment : BaseFragment() {
    /**
     * Read once, when the grid is built; changing it afterwards does not rebuild the grid.
     */
    private var allowTransparent = false
    /**
     * Kept in a plain field rather than in the arguments, so a fragment recreated by the system
     * starts with no listener.
     */
    private var onPickListener: ((Int) -> Unit)? = null

    private var _binding: FragmentColorPickerBinding? = null
    /**
     * Throws if used outside the view's lifetime.
     */
    private val binding get() = _binding!!

    /**
     * With true, "transparent" comes first in the grid and reports Color.TRANSPARENT.
     */
    fun setAllowTransparent(allow: Boolean) {
        allowTransparent = allow
    }

    fun setOnPickListener(listener: (Int) -> Unit) {
        onPickListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentColorPickerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold on to a destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With transparent allowed there are 31 entries, so each colour moves one cell along and
        // the last row holds a single colour.
        val items = if (allowTransparent) listOf("transparent") + COLORS else COLORS
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 10)
        binding.recyclerView.adapter = ColorPickerAdapter(requireContext(), items) { color ->
            onPickListener?.invoke(color)
            popFragment(1)
        }
    }

    private companion object {
        /**
         * Three rows of ten: greys from white to black, then the hues.
         */
        val COLORS = listOf(
            "#FFFFFF", "#E0E0E0", "#BDBDBD", "#9E9E9E", "#757575", "#616161", "#424242", "#303030", "#212121", "#000000",
            "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50",
            "#8BC34A", "#CDDC39", "#FFEB3B", "#FFC107", "#FF9800", "#FF5722", "#795548", "#607D8B", "#FF80AB", "#80D8FF"
        )
    }
}
