/*
 * Shows stqr entries as square items, each one third of the display width, with the entry's emoji,
 * its image and a delete button. Binding loads the item's bitmap through ImageUploader with a
 * callback, and the holder's recorded URL is used to drop bitmaps that arrive after the holder was
 * rebound. A delete click only hands the URL to onDelete, and the caller then removes the entry
 * with removeStqr, which updates the list and notifies the RecyclerView.
 */
package by.pellarex.stqr.presentation.main.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import by.pellarex.stqr.R
import by.pellarex.stqr.common.extensions.anko.ContextExtensions
import by.pellarex.stqr.interactors.ImageUploader
import by.pellarex.stqr.model.Stqr
import com.vanniktech.emoji.EmojiTextView

class StqrRecyclerAdapter(
    val context: Context,
    var stqrs: MutableList<Stqr>,
    var onDelete: (imgUrl: String) -> Unit
) : RecyclerView.Adapter<StqrRecyclerAdapter.ViewHolder>() {

    /**
     * Side of each square item in pixels. It is computed on the first view creation and reused
     * after that, and 0 means it has not been computed yet.
     */
    private var itemSize = 0

    override fun getItemCount(): Int = stqrs.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val stqr = stqrs[position]
        val imgUrl = stqr.imageURL
        // The URL recorded on the holder lets the image callback below tell whether this holder
        // still shows the same item when the bitmap arrives.
        holder.imgUrl = imgUrl

        val emojiView: EmojiTextView? = holder.itemView.findViewById(R.id.emojiView)
        emojiView?.text = stqr.emoji

        // With fewer than two entries the delete button is hidden, so a last remaining item offers
        // no delete action.
        if(stqrs.size < 2){
            val deleteImg: ImageView? = holder.itemView.findViewById(R.id.deleteBtn)
            deleteImg?.visibility = View.GONE
        } else {
            val deleteImg: ImageView? = holder.itemView.findViewById(R.id.deleteBtn)
            deleteImg?.visibility = View.VISIBLE
        }

        val deleteImg: ImageView? = holder.itemView.findViewById(R.id.deleteBtn)
        // The listener does not change the list itself. It reports the URL, and removal happens
        // when the caller invokes removeStqr.
        deleteImg?.setOnClickListener {
            onDelete(stqr.imageURL)
        }

        ImageUploader.getImage(context,imgUrl) {
            // The holder may have been rebound to another item while the image was loading
            if(holder.imgUrl == imgUrl) {
                val imageView: AppCompatImageView? = holder.itemView.findViewById(R.id.stqrImg)
                imageView?.setImageBitmap(it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View = LayoutInflater.from(context).inflate(R.layout.item_stqr, parent, false)

        // For example, a 1080 px wide display gives 360 px items, so three items span the display
        // width.
        if(itemSize == 0) itemSize = getDisplayWidth() / 3
        val layoutParams = itemView.layoutParams
        layoutParams.width = itemSize
        layoutParams.height = itemSize
        itemView.layoutParams = layoutParams

        return ViewHolder(itemView)
    }

    private fun getDisplayWidth(): Int {
        val displayMetrics = DisplayMetrics()
        with(ContextExtensions) { context.getWindowManager() }.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    /**
     * Removes the first item with this URL and notifies that position; a last one left is rebound
     * so its delete button hides.
     */
    fun removeStqr(imageUrl: String) {
        val index = stqrs.indexOfFirst { it.imageURL == imageUrl }
        // The URL must be present in the list. With no match, indexOfFirst returns -1 and removeAt
        // throws IndexOutOfBoundsException.
        stqrs.removeAt(index)
        notifyItemRemoved(index)
        if (stqrs.size < 2) notifyItemRangeChanged(0, stqrs.size)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This is the URL of the item this holder was last bound to, and the image callback
         * compares against it.
         */
        var imgUrl: String? = null
    }
}
