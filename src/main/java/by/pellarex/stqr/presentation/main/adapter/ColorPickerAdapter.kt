/*
 * Shows a grid of colour swatches from string entries and reports the chosen colour as an Int
 * through the listener. The special entry "transparent" gets a white swatch with a no-colour icon
 * and reports Color.TRANSPARENT. Every other entry is parsed with Color.parseColor.
 */
package by.pellarex.stqr.presentation.main.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.pellarex.stqr.R
import by.pellarex.stqr.common.extensions.anko.ViewExtension.backgroundColor

class ColorPickerAdapter(
    val context: Context,
    val items: List<String>,
    val listener: (Int) -> Unit
): RecyclerView.Adapter<ColorPickerAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val hex = items[position]
        // This exact string is checked before parsing because Color.parseColor would not give
        // Color.TRANSPARENT for it.
        if (hex == "transparent") {
            holder.itemView.backgroundColor = Color.WHITE
            holder.imgView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_no_color))
            holder.itemView.setOnClickListener {
                listener(Color.TRANSPARENT)
            }
        } else {
            try {
                val color = Color.parseColor(hex)
                holder.itemView.backgroundColor = color
                // The icon is cleared because a recycled holder may still show the no-colour icon
                // from a "transparent" entry.
                holder.imgView.setImageDrawable(null)
                holder.itemView.setOnClickListener {
                    listener(color)
                }
            } catch (ex: Exception) {
                println(ex.localizedMessage)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_color_picker, parent, false).apply {
            // This cast assumes the RecyclerView uses a GridLayoutManager and throws otherwise.
            val layoutParams = layoutParams as GridLayoutManager.LayoutParams
            // Row height is a tenth of the parent's width, for example 108 px in a 1080 px wide
            // list.
            layoutParams.height = parent.measuredWidth / 10
            this.layoutParams = layoutParams
        })
    }

    // -------------------------------------------------------------------------------------------------------------------------------------------------
    // view holder
    // -------------------------------------------------------------------------------------------------------------------------------------------------
    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val imgView = itemView.findViewById<ImageView>(R.id.pickerImgView)
    }
}
