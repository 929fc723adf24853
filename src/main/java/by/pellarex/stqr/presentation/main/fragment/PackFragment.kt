/*
 * Shows one sticker pack as a three-column grid and lets the user delete stickers, add a sticker
 * passed in from elsewhere, and export the pack to WhatsApp or Telegram. The pack and an optional
 * incoming sticker come from the fragment arguments in onCreateView, before onViewCreated builds
 * the adapter from the pack's non-deleted stickers. Every change is made to the pack object first
 * and then saved through UserFacade.updatePack and updateUser. Both export buttons first run
 * checkSubscription; if it fails, they open SubscriptionFragment with the pack and the chosen
 * action instead of exporting.
 */
package by.pellarex.stqr.presentation.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager

import by.pellarex.stqr.R
import by.pellarex.stqr.common.analytics.Analytics
import by.pellarex.stqr.common.extensions.currentTimestump
import by.pellarex.stqr.databinding.FragmentPackBinding
import by.pellarex.stqr.interactors.ConfigFacade
import by.pellarex.stqr.interactors.SubscriptionFacade
import by.pellarex.stqr.interactors.SubscriptionType
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.model.Pack
import by.pellarex.stqr.model.Stqr
import by.pellarex.stqr.presentation.base.fragment.BaseFragment
import by.pellarex.stqr.presentation.main.activity.CameraActivity
import by.pellarex.stqr.presentation.main.activity.MainActivity
import by.pellarex.stqr.presentation.main.adapter.StqrRecyclerAdapter

class PackFragment : BaseFragment() {

    private var pack: Pack? = null

    private var stqr: Stqr? = null

    private lateinit var layoutManager: GridLayoutManager

    private lateinit var adapter: StqrRecyclerAdapter

    private var _binding: FragmentPackBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Missing arguments, or values of the wrong type, leave pack or stqr null, and the screen
        // then shows an empty grid.
        pack = arguments?.getSerializable("Pack") as? Pack
        stqr = arguments?.getSerializable("Stqr") as? Stqr
        _binding = FragmentPackBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.label.text = pack?.name
        layoutManager = GridLayoutManager(context, 3)
        binding.recyclerView.layoutManager = layoutManager
        // toMutableList makes a separate list for the adapter, so removing an item there does not
        // change pack.stickers; removeStqr has to update the pack itself.
        val stickers = pack?.stickers?.filter { !it.deleted }?.toMutableList() ?: mutableListOf()
        adapter = StqrRecyclerAdapter(requireContext(), stickers) {
            showRemoveDialog(it)
        }
        binding.recyclerView.adapter = adapter
        binding.waBtn.setOnClickListener {
            Analytics.getInstance().logWithProps(Analytics.Events.packExportWATap())
            pack?.let { chechSubscriptionAndExportWa(it) }
        }
        binding.tgBtn.setOnClickListener {
            Analytics.getInstance().logWithProps(Analytics.Events.packExportTGTap())
            tgExport()
        }
        binding.createNewBtn.setOnClickListener {
            // Starting a new sticker leaves this screen by finishing the host activity after
            // launching CameraActivity.
            activity?.let { it.startActivity(Intent(it, CameraActivity::class.java)) }
            activity?.finish()
        }
        Analytics.getInstance().logWithProps(Analytics.Events.packAppear())
    }

    override fun onResume() {
        super.onResume()
        // A sticker handed over in the arguments is offered once, if the pack doesn't hold it yet
        val stqr = stqr
        // The field is cleared before the dialog is shown, so a later resume, such as returning
        // from another screen, does not offer the same sticker again.
        this.stqr = null
        // The comparison with false also skips the dialog when pack or its sticker list is null.
        if(stqr != null && pack?.stickers?.contains(stqr) == false) {
            showAddStqrDialog(stqr)
        }
    }

    private fun showRemoveDialog(imageUrl: String) {
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.Delete_sticker)
            .setMessage(R.string.Delete_sticker_message)
            .setCancelable(false)
            .setNegativeButton(R.string.Cancel) { _, _ -> }
            .setPositiveButton(R.string.Delete) { _, _ ->
                removeStqr(imageUrl)
            }
            .create().show()
    }

    /**
     * Deletion is soft: the matching sticker stays in the pack with deleted set to true, so the
     * filters in onViewCreated and showAddStqrDialog hide it. If no sticker has that imageURL, the
     * pack and user are still saved unchanged.
     */
    private fun removeStqr(imageUrl: String){
        adapter.removeStqr(imageUrl)
        pack?.let {
            it.stickers.find { s -> s.imageURL == imageUrl }?.deleted = true
            UserFacade.getInstance().updatePack(it)
        }
        UserFacade.getInstance().updateUser()
    }

    // Export is blocked only in hardcore mode for a known, unsubscribed, non-god user outside free mode
    private fun checkSubscription(): Boolean{
        return if (ConfigFacade.getInstance().subscriptionType == SubscriptionType.HARCORE
            && !SubscriptionFacade.getInstance().subscribed
            && !ConfigFacade.getInstance().freeMode
        ) {
            val user = UserFacade.getInstance().user
            user == null || user.god
        } else true
    }

    private fun showAddStqrDialog(stqr: Stqr){
        AlertDialog.Builder(requireActivity())
            .setMessage(getString(R.string.Add_sticker_to_pack))
            .setCancelable(true)
            .setNegativeButton(R.string.Cancel) { _, _ -> }
            .setPositiveButton(R.string.dialog_max_size_ok) { _, _ ->
                pack?.stickers?.add(stqr)
                pack?.modified = currentTimestump()
                // Rebuilds the adapter's whole list from the pack, so notifyDataSetChanged rather
                // than an item-level notify is used.
                adapter.stqrs = pack?.stickers?.filter { !it.deleted }?.toMutableList() ?: mutableListOf()
                adapter.notifyDataSetChanged()
                pack?.let {
                    UserFacade.getInstance().createStickerDrop(stqr, it.id){}
                    // When there is no user, the safe-call assignment is skipped and the counter
                    // is not touched.
                    UserFacade.getInstance().user?.totalStickers = (UserFacade.getInstance().user?.totalStickers ?: 0 ) +1
                    UserFacade.getInstance().updatePack(it)
                    UserFacade.getInstance().updateUser()
                }
                Analytics.getInstance().logWithProps(Analytics.Events.packStickerAdded())
            }
            .create().show()
    }

    private fun tgExport(){
        pack?.let { pack->
            if (pack.visibleStickerCount() >= ConfigFacade.getInstance().tgPackMinStickerCount) {
                if(checkSubscription()) {
                    val user = UserFacade.getInstance().user
                    // A null user makes telegramId null, so the user is sent to
                    // TelegramAuthFragment, just like a user with an empty id.
                    if(!user?.telegramId.isNullOrEmpty()) {
                        Analytics.getInstance().logWithProps(Analytics.Events.packPublishTGStart())
                        (activity as? MainActivity)?.importTg(pack)
                    }else{
                        showDialogFragment(TelegramAuthFragment())
                    }
                }else{
                    // Uses the same "Pack" key this fragment reads its own pack from, plus the
                    // TG_IMPORT action.
                    pushFragment(SubscriptionFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable("Pack", pack)
                            putSerializable("Action", SubscriptionAction.TG_IMPORT)
                        }
                    })
                }
            } else {
                showPackSizeAlert(ConfigFacade.getInstance().tgPackMinStickerCount)
            }
        }
    }

    /**
     * Unlike tgExport, WhatsApp export checks no minimum sticker count before the subscription
     * check.
     */
    private fun chechSubscriptionAndExportWa(pack: Pack){
         if(checkSubscription()){
             (activity as? MainActivity)?.importWa(pack)
         }else{
             pushFragment(SubscriptionFragment().apply {
                 arguments = Bundle().apply {
                     putSerializable("Pack", pack)
                     putSerializable("Action", SubscriptionAction.WA_IMPORT)
                 }
             })
         }
    }

    private fun showPackSizeAlert(minCount: Int){
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.Add_more_stickers)
            .setMessage(getString(R.string.Add_more_stickers_message, minCount.toString()))
            .setCancelable(false)
            .setNegativeButton(R.string.Create_sticker) { _, _ ->
                activity?.let { it.startActivity(Intent(it, CameraActivity::class.java)) }
                activity?.finish()
            }
            .setPositiveButton(R.string.Close) { _, _ -> }
            .create().show()
    }
}
