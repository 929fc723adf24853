/*
 * Shows the sticker passed in the arguments under the "Stqr" key and a horizontal emoji grid for
 * choosing its emoji. Picking an emoji writes it into that same Stqr object. Confirming forwards
 * the object to the pack list or to pack creation, depending on the user's pack count. The binding
 * exists only between onCreateView and onDestroyView.
 */
package by.pellarex.stqr.presentation.main.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import by.pellarex.stqr.R
import by.pellarex.stqr.common.analytics.Analytics
import by.pellarex.stqr.common.extensions.setVisible
import by.pellarex.stqr.common.extensions.anko.AsyncExtension.doAsync
import by.pellarex.stqr.databinding.FragmentEmotionBinding
import by.pellarex.stqr.interactors.ImageUploader
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.model.Stqr
import by.pellarex.stqr.presentation.base.fragment.BaseFragment
import by.pellarex.stqr.presentation.main.adapter.EmojiAdapter

class EmotionFragment : BaseFragment() {

    private var stqr: Stqr? = null
    /**
     * Created on first access in initEmojiList and kept by the fragment, so a recreated view
     * reuses this adapter.
     */
    private val adapter: EmojiAdapter by lazy { createAdapter() }
    private var _binding: FragmentEmotionBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.stqr = (arguments?.getSerializable("Stqr") as? Stqr)
        _binding = FragmentEmotionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadSticker(stqr)
        initEmojiList()

        binding.emojiView.text = stqr?.emoji
        binding.btnConfirm.setImageResource(R.drawable.ic_done_24dp)
        binding.btnConfirm.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorTextWhitePrimary))
        // The button starts hidden unless the sticker already carries a non-empty emoji.
        binding.btnConfirm.setVisible(!stqr?.emoji.isNullOrEmpty())

        binding.btnConfirm.setOnClickListener {
            Analytics.instance.logWithProps(Analytics.Events.emotionPickContinueTap())
            onNext()
        }
    }

    private fun onNext() {
        val arguments = Bundle().apply {
            putSerializable("Stqr", stqr)
        }
        // A missing user counts as zero packs: 0 packs or no user leads to pack creation, while 3
        // packs opens the pack list.
        val userTotalPacks = UserFacade.instance.user?.totalPacks ?: 0

        if (userTotalPacks > 0) {
            pushFragment(PackListFragment().apply { setArguments(arguments) })
        } else {
            pushFragment(PackCreateFragment().apply { setArguments(arguments) })
        }
    }

    private fun loadSticker(stqr: Stqr?) {
        showProgress(true)

        // A missing sticker loads with an empty URL rather than skipping the request. The screen
        // may be gone by the time the image arrives.
        val context = requireContext()
        // The context is taken before going async because requireContext throws once the fragment
        // is detached; the result reaches the UI thread only if the activity still exists.
        doAsync {
            ImageUploader.getImage(
                context,
                stqr?.imageURL.orEmpty()
            ) { bitmap: Bitmap? ->
                activity?.runOnUiThread {
                    showProgress(false)
                    _binding?.sticker?.setImageBitmap(bitmap)
                }
            }
        }
    }

    private fun initEmojiList() {
        // With HORIZONTAL orientation, the span count of 5 sets the number of rows.
        binding.emojiList.layoutManager =
            GridLayoutManager(context, 5, GridLayoutManager.HORIZONTAL, false)
        binding.emojiList.adapter = adapter
    }

    private fun createAdapter(): EmojiAdapter {
        return EmojiAdapter(requireActivity(), OnItemClickListener())
    }

    private inner class OnItemClickListener : EmojiAdapter.OnEmojiClickListener {

        override fun onClick(emoji: String) {
            stqr?.emoji = emoji
            binding.emojiView.text = emoji
            // After a pick, the button shows whenever a sticker is present, since its emoji was
            // just set.
            binding.btnConfirm.setVisible(stqr?.emoji != null)
        }
    }
}
