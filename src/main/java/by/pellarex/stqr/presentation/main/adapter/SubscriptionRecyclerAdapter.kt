/*
 * Lists subscription options as items one third of the parent's width, each showing a price, a
 * period count with its singular or plural label, and an optional discount. A single
 * selectedPosition marks the chosen option, which is drawn with a rounded background at full
 * opacity while the others are faded to 40%. A click rebinds the previous and the new selected
 * positions and then calls onItemClickListener, which can read selectedPosition to learn the
 * choice.
 */
package by.pellarex.stqr.presentation.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import by.pellarex.stqr.R
import by.pellarex.stqr.interactors.ConfigFacade
import by.pellarex.stqr.interactors.SubscriptionModel

class SubscriptionRecyclerAdapter(
        val context: Context,
        var subscriptions: List<SubscriptionModel>,
        private val onItemClickListener: () -> Unit
) : RecyclerView.Adapter<SubscriptionRecyclerAdapter.ViewHolder>() {

    private var itemSize = 0
    /**
     * This is the index in subscriptions of the highlighted option. It starts at the first option
     * and changes on item clicks.
     */
    var selectedPosition = 0

    override fun getItemCount(): Int = subscriptions.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val subscription = subscriptions[position]
        val monthlyPrice = subscription.monthlyPrice
        val period = subscription.period
        val discountPercent = subscription.discountPercent


        /** price per Mo */
        holder.moPriceView?.text =
                if (ConfigFacade.getInstance().androidSubscriptionScreenMislead) {
                    // When the ConfigFacade flag is set, the month string is appended. For
                    // example, a monthlyPrice of 4.99 becomes "4.99/" followed by the
                    // subscription_mo text.
                    val subscriptionMonth = context.getString(R.string.subscription_mo)
                    "$monthlyPrice/$subscriptionMonth"
                } else {
                    monthlyPrice
                }

        holder.periodText?.text = period.toString()

        // A period of 1 selects the singular label and 2 or more the plural. Zero or negative
        // periods also get the singular label.
        val periodTextRes = if (period > 1) R.string.subscription_months else R.string.subscription_month
        holder.periodDescText?.text = context.getText(periodTextRes)

        // A null discount leaves any old text in place, but the next line hides the view, so a
        // recycled holder does not show a stale discount.
        discountPercent?.toString()?.let {
            holder.discountText?.text = context.getString(R.string.subscription_save) + " " + it + "%"
        }
        holder.discountText?.visibility = if (discountPercent != null) View.VISIBLE else View.GONE


        // Both branches set the background and alpha because holders are recycled. Without the
        // else branch, a reused holder could keep the highlight of an earlier item.
        if(position == selectedPosition){
            holder.itemView.background = ContextCompat.getDrawable(context,R.drawable.rounded_corners_bg)
            holder.itemView.alpha = 1f
        } else {
            holder.itemView.background = null
            holder.itemView.alpha = 0.4f
        }

        holder.itemView.setOnClickListener {
            // For example, with 0 selected, clicking item 2 rebinds item 0 as faded, stores 2,
            // rebinds item 2 as highlighted, and then calls the listener.
            notifyItemChanged(selectedPosition)
            selectedPosition = position
            notifyItemChanged(position)
            onItemClickListener()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View = LayoutInflater.from(context).inflate(R.layout.item_subscription, parent, false)

        // For example, a 900 px parent gives 300 px wide items, and the height stays as the layout
        // defines it. If the parent is not yet measured, itemSize stays 0 and is computed again on
        // the next creation.
        if (itemSize == 0) itemSize = parent.measuredWidth / 3
        val layoutParams = itemView.layoutParams
        layoutParams.width = itemSize
        itemView.layoutParams = layoutParams

        return ViewHolder(itemView)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are looked up once per holder. They are null if the layout lacks the id, and
         * binding then skips that view.
         */
        var moPriceView: AppCompatTextView? = itemView.findViewById(R.id.priceText)
        var periodText: AppCompatTextView? = itemView.findViewById(R.id.periodText)
        val discountText: AppCompatTextView? = itemView.findViewById(R.id.saveText)
        val periodDescText: AppCompatTextView? = itemView.findViewById(R.id.periodDescText)
    }
}
