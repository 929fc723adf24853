/*
 * Shows one carousel slide as a fragment. newInstance packs an item's resource IDs into arguments,
 * onResume binds them to the views, and updateState crossfades to the second image. The fade needs
 * both resumed and visibleToUser, which are set by two callbacks in either order. Each callback
 * therefore calls updateState, and whichever runs last starts the animation.
 */
package by.pellarex.stqr.presentation.main.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import by.pellarex.stqr.R

class CarouselPage: Fragment() {

    var visibleToUser = false
    var resumed = false
    var secondImageEnabled = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.item_carousel, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Falling back to an empty Bundle makes every getInt below return 0 rather than fail.
        val args = arguments ?: Bundle()

        view!!.findViewById<AppCompatTextView>(R.id.textView).text = requireContext().getString(args.getInt("title"))
        view!!.findViewById<AppCompatImageView>(R.id.imageView).setImageResource(args.getInt("img1"))
        // A missing "img2" key reads back as 0, so 0 means the item has no second image.
        val img2 = args.getInt("img2")
        if (img2 != 0) {
            secondImageEnabled = true
            view!!.findViewById<AppCompatImageView>(R.id.backImageView).setImageResource(img2)
        }
        resumed = true
        updateState()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        visibleToUser = isVisibleToUser
        updateState()
    }

    fun updateState() {
        if (resumed && visibleToUser) {
            if (secondImageEnabled) {
                // Both animations wait 500 ms and run 750 ms, so the front image is gone and the
                // back one fully shown 1.25 s after this call.
                view!!.findViewById<AppCompatImageView>(R.id.imageView).animate().alpha(0f).setDuration(750L).setStartDelay(500L)
                view!!.findViewById<AppCompatImageView>(R.id.backImageView).animate().alpha(1f).setDuration(750L).setStartDelay(500L)
            }
        }
    }

    companion object {
        fun newInstance(item: CarouselItem): CarouselPage {
            val bundle = Bundle()
            bundle.putInt("title", item.titleId)
            bundle.putInt("img1", item.imageId)
            // The key is written only when a second image exists. The page treats the 0 default as
            // absence.
            item.secondImageId?.let {
                bundle.putInt("img2", it)
            }
            return CarouselPage().apply {
                arguments = bundle
            }
        }
    }
}
