/*
 * Lets the user name a new sticker pack and creates it, seeded with the sticker passed in the
 * arguments if there is one. A text watcher shows the create button only while the name field has
 * text. Tapping the button builds a Pack locally and hands it to UserFacade.createPack. A non-null
 * uid from its callback triggers the sticker drop, the user's counter updates and the push of
 * PackFragment. The keyboard is shown on resume and hidden on pause.
 */
package by.pellarex.stqr.presentation.main.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat

import by.pellarex.stqr.R
import by.pellarex.stqr.common.analytics.Analytics
import by.pellarex.stqr.common.extensions.currentTimestump
import by.pellarex.stqr.common.extensions.hideKeyboard
import by.pellarex.stqr.common.extensions.setVisible
import by.pellarex.stqr.common.extensions.showKeyboard
import by.pellarex.stqr.common.utils.StringUtils
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.model.Pack
import by.pellarex.stqr.model.Stqr
import by.pellarex.stqr.presentation.base.fragment.BaseFragment
import by.pellarex.stqr.presentation.main.activity.MainActivity

class PackCreateFragment : BaseFragment() {
    private var stqr : Stqr? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The as? cast leaves stqr null when the "Stqr" argument is missing or of another type,
        // and the pack is then created with no stickers.
        stqr = arguments?.getSerializable("Stqr") as? Stqr
        return inflater.inflate(R.layout.fragment_pack_create, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatEditText>(R.id.text_field).addTextChangedListener(PackNameTextWatcher())
        view.findViewById<AppCompatImageButton>(R.id.btn_create).setImageResource(R.drawable.ic_done_24dp)
        view.findViewById<AppCompatImageButton>(R.id.btn_create).setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorTextWhitePrimary))

        // The watcher only reacts to later edits, so the starting visibility comes from the
        // field's current text. An empty field starts with the button hidden.
        requireView().findViewById<View>(R.id.btn_create).setVisible(
                !TextUtils.isEmpty(view.findViewById<AppCompatEditText>(R.id.text_field).text)
        )

        view.findViewById<AppCompatImageButton>(R.id.btn_create).setOnClickListener {
            createPack()
        }

        Analytics.instance.logWithProps(Analytics.Events.createPackAppear())
    }

    override fun onResume() {
        super.onResume()
        // requestFocus returns true only when the field actually took focus, and only then is the
        // keyboard shown.
        if (requireView().findViewById<AppCompatEditText>(R.id.text_field).requestFocus()) {
            showKeyboard(requireView().findViewById(R.id.text_field))
        }
        val user = UserFacade.instance.user
        if (user != null && !user.god && user.packs?.size ?: 0 > 0) {

        }
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    private fun createPack() {
        if (!TextUtils.isEmpty(requireView().findViewById<AppCompatEditText>(R.id.text_field).text)) {
            Analytics.instance.logWithProps(Analytics.Events.createPackContinueTap())

            val pack = Pack()
            pack.name = requireView().findViewById<AppCompatEditText>(R.id.text_field).text.toString()
            // packId is a 12-character random string made here. The separate id field is filled
            // later from the uid returned by createPack.
            pack.packId = StringUtils.getRandomString(12)
            pack.published = false
            pack.creatorId = UserFacade.instance.uid
            pack.created = currentTimestump()
            pack.modified = currentTimestump()
            val sticker = stqr
            sticker?.let {
                pack.stickers.add(it)
            }

            UserFacade.instance.createPack(pack) {
                // Both events are logged whenever the callback runs, before the returned uid is
                // checked for null.
                Analytics.instance.logWithProps(Analytics.Events.packNewPackCreated(), pack.packId)
                Analytics.instance.logWithProps(Analytics.Events.packStickerAdded())
                // A null uid ends the flow here, with no sticker drop, no counter changes and no
                // navigation.
                it?.let { packUid ->
                    pack.id = packUid
                    UserFacade.instance.createStickerDrop(sticker, packUid) {}
                    // The counters are raised locally, treating null as 0 (null totalPacks becomes
                    // 1, 4 becomes 5). updateUser is called only after both changes.
                    UserFacade.instance.user?.totalPacks = (UserFacade.instance.user?.totalPacks ?: 0) + 1
                    UserFacade.instance.user?.totalStickers = (UserFacade.instance.user?.totalStickers ?: 0) + 1
                    UserFacade.instance.updateUser()

                    (activity as? MainActivity)?.let {
                        // The callback can arrive after the user has left the screen. While the
                        // activity is paused, the pack is still created but no PackFragment is
                        // pushed.
                        if (!it.isPaused) {
                            val args = Bundle()
                            args.putSerializable("Pack", pack)
                            // PackFragment receives the built Pack, now holding its returned id,
                            // under the "Pack" key.
                            PackFragment().let { fragment ->
                                fragment.arguments = args
                                pushFragment(fragment)
                            }
                        }
                    }
                }
            }
        }
    }

    private inner class PackNameTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            requireView().findViewById<View>(R.id.btn_create).setVisible(!TextUtils.isEmpty(s))
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
}
