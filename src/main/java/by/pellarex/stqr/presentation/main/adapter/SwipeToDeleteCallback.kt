package by.pellarex.stqr.presentation.main.adapter

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows swipe to the left and cannot be dragged; the caller decides in onSwiped what a swipe does.
 * The create row (id "0") is not a pack and does not swipe.
 */
abstract class SwipeToDeleteCallback(context: Context) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val item = (recyclerView.adapter as? PacksRecyclerAdapter)?.items?.getOrNull(viewHolder.adapterPosition)
        return if (item?.id == "0") 0 else super.getSwipeDirs(recyclerView, viewHolder)
    }
}
