/*
 * Shows a finished sticker, loaded by Picasso from a file path passed in the arguments, and offers
 * two exits: back to CameraActivity, or launching Telegram by its package name. Once the view
 * exists, it also recycles the intermediate bitmaps held by MainActivity in a background task.
 */
package by.pellarex.stqr.presentation.main.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import by.pellarex.stqr.R
import by.pellarex.stqr.common.extensions.anko.AsyncExtension
import by.pellarex.stqr.common.extensions.launchApp
import by.pellarex.stqr.presentation.base.fragment.BaseFragment
import by.pellarex.stqr.presentation.main.activity.CameraActivity
import by.pellarex.stqr.presentation.main.activity.MainActivity

import com.squareup.picasso.Picasso

import java.io.File

class FinishFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_finish, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadSticker()
        // Starting CameraActivity and then finishing the host activity removes this screen, so
        // backing out of the camera does not return here.
        view.findViewById<Button>(R.id.btn_done).setOnClickListener {
            startActivity(Intent(requireActivity(), CameraActivity::class.java))
            activity?.finish()
        }
        view.findViewById<Button>(R.id.btn_telegram).setOnClickListener {
            activity?.launchApp("org.telegram.messenger")
        }
        // This runs after loadSticker. The preview is read from the file, not from these bitmaps,
        // so recycling them does not change what is shown.
        clearBitmaps()
    }

    private fun clearBitmaps() {
        with(AsyncExtension) {
            // If the host is not a MainActivity, the as? cast yields null and nothing is recycled.
            this@FinishFragment.doAsync {
                (activity as? MainActivity)?.let { activity ->
                    activity.croppedBitmap?.recycle()
                    activity.erasedBitmap?.recycle()
                    activity.sticker?.recycle()
                }
            }
        }
    }

    private fun loadSticker() {
        // With no arguments or no string under ARG_FILE_PATH, the image view is left empty.
        arguments?.let { args ->
            args.getString(ARG_FILE_PATH)?.let { filePath ->
                Picasso.get()
                    .load(Uri.fromFile(File(filePath)))
                    .fit()
                    .into(view?.findViewById<ImageView>(R.id.sticker))
            }
        }
    }

    override fun back(): Boolean = true

    companion object {
        const val ARG_FILE_PATH = "arg_file_path"
    }
}
