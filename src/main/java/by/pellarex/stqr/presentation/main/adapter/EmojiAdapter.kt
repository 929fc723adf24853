/*
 * Lists every emoji from the nested DATA collection in one flat RecyclerView. It passes the tapped
 * emoji string to an OnEmojiClickListener supplied by the caller.
 */
package by.pellarex.stqr.presentation.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import by.pellarex.stqr.R
import by.pellarex.stqr.presentation.main.common.DATA

import com.vanniktech.emoji.EmojiTextView

class EmojiAdapter(
    val context: Context,
    val listener: OnEmojiClickListener
): RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder>() {

    /**
     * The list is filled once at construction and never changed here, so the item count is fixed
     * for the adapter's lifetime.
     */
    val items = mutableListOf<String>()

    init {
        // Each inner collection of DATA is appended in order, so the positions run through the
        // first group, then the second, and so on.
        DATA.forEach {
            items.addAll(it)
        }
    }

    override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
        val item = items[position]
        holder.emojiTextView.text = item
        // The handler captures this position's string, so a rebound holder replaces it with its
        // new item.
        holder.itemView.setOnClickListener {
            listener.onClick(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
        return EmojiViewHolder(LayoutInflater.from(context).inflate(R.layout.item_emoji, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // -------------------------------------------------------------------------------------------------------------------------------------------------
    // View holder
    // -------------------------------------------------------------------------------------------------------------------------------------------------
    inner class EmojiViewHolder(view: View): RecyclerView.ViewHolder(view) {
        /**
         * EmojiTextView comes from the vanniktech emoji library and renders the emoji string set
         * as its text.
         */
        val emojiTextView = itemView.findViewById<EmojiTextView>(R.id.emoji)
    }

    // -------------------------------------------------------------------------------------------------------------------------------------------------
    // Listener
    // -------------------------------------------------------------------------------------------------------------------------------------------------
    interface OnEmojiClickListener {
        /**
         * Receives the raw emoji string exactly as stored in items.
         */
        fun onClick(emoji: String)
    }
}
