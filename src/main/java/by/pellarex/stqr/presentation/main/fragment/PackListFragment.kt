/*
 * Shows the user's non-hidden packs in a list headed by a "create pack" row, and sends taps to
 * pack creation, to a pack screen or to a full-pack alert, while a swipe asks to delete a pack.
 * When a Stqr comes in the arguments, the screen works as a pack picker for that sticker:
 * analytics events change and a 30-sticker limit applies. Packs are fetched through UserFacade
 * into the packs field and then mapped into adapter items. Taps and deletes look packs up by id in
 * that field, so the adapter items and packs must stay in step.
 */
package by.pellarex.stqr.presentation.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.pellarex.stqr.R
import by.pellarex.stqr.common.analytics.Analytics
import by.pellarex.stqr.interactors.ConfigFacade
import by.pellarex.stqr.interactors.SubscriptionFacade
import by.pellarex.stqr.interactors.SubscriptionType
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.model.Pack
import by.pellarex.stqr.model.Stqr
import by.pellarex.stqr.presentation.base.fragment.BaseFragment
import by.pellarex.stqr.presentation.main.activity.MainActivity
import by.pellarex.stqr.presentation.main.adapter.PacksRecyclerAdapter
import by.pellarex.stqr.presentation.main.adapter.PacksRecyclerItem
import by.pellarex.stqr.presentation.main.adapter.SwipeToDeleteCallback

class PackListFragment : BaseFragment() {
    private lateinit var adapter: PacksRecyclerAdapter
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Set only from the "Stqr" argument; it is passed on to PackFragment, SubscriptionFragment or
     * createPackFragment.
     */
    private var stqr: Stqr? = null
    /**
     * Hidden packs are filtered out when the fetch arrives; a delete sets hidden on an element of
     * this list in place instead of removing it.
     */
    private var packs: List<Pack> = emptyList()

    private val isAddSticker: Boolean
        get() = stqr != null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A missing or wrongly typed argument yields null through as?, which puts the screen in
        // list mode rather than picker mode.
        stqr = arguments?.getSerializable("Stqr") as? Stqr

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pack_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the list makes updatePacks fetch again when the view is rebuilt.
        packs = emptyList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = LinearLayoutManager(getContext())

        val context = requireContext()

        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

        val packsRecyclerItems: MutableList<PacksRecyclerItem> = mutableListOf()

        // The adapter starts with an empty list that updateRecyclerView fills; a tap hands the
        // row's id to processTouchedItem.
        adapter = PacksRecyclerAdapter(context, packsRecyclerItems) { item ->
            processTouchedItem(item.id)
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        val swipeToDeleteCallback = object : SwipeToDeleteCallback(requireContext()) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The position indexes the adapter items, where the create row sits at index 0.
                showDeleteAlert(viewHolder.adapterPosition)
            }
        }
        val itemTouchHelper = ItemTouchHelper(swipeToDeleteCallback)
        itemTouchHelper.attachToRecyclerView(view.findViewById(R.id.recyclerView))
        updatePacks()

        if (isAddSticker)
            Analytics.instance.logWithProps(Analytics.Events.packPickAppear())
        else
            Analytics.instance.logWithProps(Analytics.Events.packlistAppear())
    }

    private fun updatePacks() {
        // The fetched list is reused while the view lives, less the packs deleted since; a new
        // view loads it again (onDestroyView empties it), and so does an empty list.
        if (packs.isEmpty()) {
            showProgress(true, getString(R.string.Loading_reason_pack_loading))
            UserFacade.instance.getUserPacks { newPacks ->
                // filter packs
                packs = newPacks.filterNot { it.hidden }
                // The screen may be gone by the time the packs arrive.
                if (view != null) updateRecyclerView(packs)
                showProgress(false)
            }
        } else {
            updateRecyclerView(packs.filterNot { it.hidden })
        }
    }

    private fun updateRecyclerView(packItems: List<Pack>) {
        val name = getString(R.string.Create_Pack)
        // The id "0" marks the create-pack row, so pack rows start at index 1: three packs give
        // four items.
        val itemsForDisplay = mutableListOf(
            PacksRecyclerItem("0", name)
        )
        itemsForDisplay.addAll(packItems.map {
            PacksRecyclerItem(it.id, it.name)
        })

        // The adapter's list is cleared and refilled, then fully redrawn.
        adapter.apply {
            items.clear()
            items.addAll(itemsForDisplay)
            notifyDataSetChanged()
        }
    }

    private fun processTouchedItem(itemId: String) {
        if (itemId == "0") {
            createNewPack(stqr)

            if (isAddSticker)
                Analytics.instance.logWithProps(Analytics.Events.packPickCreateTap())

            return
        }

        if (isAddSticker)
            Analytics.instance.logWithProps(Analytics.Events.packPickPackPick(), itemId)
        else
            Analytics.instance.logWithProps(Analytics.Events.packlistPackTap(), itemId)

        // The lookup goes to packs, not to the adapter, so an id missing from packs makes the tap
        // do nothing beyond the analytics event.
        val pack = packs.find { it.id == itemId }
        if (pack == null) {
            return
        }

        // The limit holds only in picker mode: 30 visible stickers shows the alert and 29 opens
        // the pack, while in list mode any count opens it.
        if (pack.visibleStickerCount() >= 30 && stqr != null) {
            showFullAlert()
        } else {
            val packFragment = PackFragment()
            packFragment.arguments = Bundle().apply {
                this.putSerializable("Pack", pack)
                this.putSerializable("Stqr", stqr)
            }

            pushFragment(packFragment)
        }
    }

    private fun showFullAlert() {
        AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.Pack_full))
            .setMessage(getString(R.string.Pack_full_message))
            .setCancelable(true)
            .setPositiveButton(R.string.dialog_max_size_ok) { _, _ ->
            }.create()
            .show()
    }

    internal fun showDeleteAlert(packIndex: Int) {
        if (isAddSticker)
            Analytics.instance.logWithProps(Analytics.Events.packPickPackDeleteTap())

        // The dialog can't be dismissed, so one button always runs: Cancel redraws the swiped row
        // so it slides back, and Delete hides and saves the pack, then removes the row.
        AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.Delete_pack))
            .setMessage(getString(R.string.Delete_pack_message))
            .setCancelable(false)
            .setNegativeButton(R.string.Cancel) { _, _ ->
                adapter.notifyItemChanged(packIndex)
            }
            .setPositiveButton(R.string.Delete) { _, _ ->
                val packsAdapter = (view?.findViewById<RecyclerView>(R.id.recyclerView) as RecyclerView).adapter as PacksRecyclerAdapter
                // The index is the one captured at swipe time and is read from the adapter only
                // when Delete is pressed.
                packsAdapter.items[packIndex].let { item ->
                    packs.find { it.id == item.id }?.let {
                        // The pack is marked hidden and saved instead of removed; the cached
                        // branch of updatePacks filters it out.
                        it.hidden = true
                        UserFacade.instance.updatePack(it)
                    }

                    // The row is removed even when no pack in packs matches its id.
                    packsAdapter.removeAt(packIndex)
                }
            }
            .create()
            .show()
    }

    private fun createNewPack(stqr: Stqr?) {
        val subscriptionType = ConfigFacade.instance.subscriptionType
        // The subscription screen opens only when all four checks hold; for example, a subscribed
        // user skips it, and a null user counts as not god.
        if (subscriptionType != SubscriptionType.HARCORE &&
            !SubscriptionFacade.instance.subscribed &&
            !ConfigFacade.instance.freeMode &&
            UserFacade.instance.user?.god != true) {
            // Should subscribe!
            val subscriptionFragment = SubscriptionFragment()

            subscriptionFragment.arguments = Bundle().apply {
                this.putSerializable("Stqr", stqr)
                this.putSerializable("Action", SubscriptionAction.CREATE_PACK)
            }

            pushFragment(subscriptionFragment)
            return
        }
        // If the host isn't MainActivity, nothing happens.
        val activity = (activity as? MainActivity) ?: return
        activity.createPackFragment(stqr)
    }
}
