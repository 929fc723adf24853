/*
 * Lists packs by name and hands the tapped PacksRecyclerItem to the listener. The adapter keeps
 * the caller's mutable list itself, so removeAt changes that same list. The view holder holds no
 * fields, so the title view is looked up at each bind.
 */
package by.pellarex.stqr.presentation.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import by.pellarex.stqr.R

class PacksRecyclerAdapter(
    val context: Context,
    val items: MutableList<PacksRecyclerItem>,
    val listener: (PacksRecyclerItem) -> Unit
): RecyclerView.Adapter<PacksRecyclerAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pack = items[position]
        // The safe call skips setting the title if the layout has no view with this id.
        holder.itemView.findViewById<AppCompatTextView>(R.id.packTitleView)?.text = pack.name
        holder.itemView.setOnClickListener {
            // The listener gets the item object captured at bind time, not a position, so later
            // removals do not shift what a tap reports.
            listener(pack)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pack, parent, false))
    }

    /**
     * The list is shrunk before notifying, so the RecyclerView sees the removal and the shifted
     * positions together. An index out of range throws from removeAt.
     */
    fun removeAt(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    // -------------------------------------------------------------------------------------------------------------------------------------------------
    // view Holder
    // -------------------------------------------------------------------------------------------------------------------------------------------------
    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view)
}
