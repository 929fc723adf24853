/*
 * Runs the sticker editor screen for one photo. initImage loads the file in the background,
 * segments it, and stores the mask and bitmap on MainActivity. updateImage shows them in the
 * motion view as an ImageEntity, with an optional watermark entity and text entities on top. The
 * background button toggles between that mask and a blank one, depending on subscription access.
 * On done, saveResult asks for write permission, then processResult composites every entity, crops
 * and scales the result, uploads it and pushes the emotion screen. State lives in MainActivity
 * fields such as entities, originalBitmap, originalMask, maskLayerBitmap and pieEnable, so it
 * survives pushed sub-editors that recreate this view. Navigation that would happen while the
 * activity is paused is deferred to onResume through two fields.
 */
package by.pellarex.stqr.presentation.main.fragment.editor

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import by.pellarex.stqr.R
import by.pellarex.stqr.common.analytics.Analytics
import by.pellarex.stqr.common.extensions.applyCrop
import by.pellarex.stqr.common.extensions.flipHorizontally
import by.pellarex.stqr.common.extensions.getDrawableRes
import by.pellarex.stqr.common.extensions.isLollipop
import by.pellarex.stqr.common.extensions.modifyOrientation
import by.pellarex.stqr.common.extensions.scaleDown
import by.pellarex.stqr.common.extensions.anko.AsyncExtension.doAsync
import by.pellarex.stqr.common.extensions.anko.FragmentExtensions.onUiThread
import by.pellarex.stqr.common.extensions.anko.ToastExtensions.toast
import by.pellarex.stqr.databinding.FragmentEditorBinding
import by.pellarex.stqr.interactors.ApplicationSettings
import by.pellarex.stqr.interactors.ConfigFacade
import by.pellarex.stqr.interactors.ImageUploader
import by.pellarex.stqr.interactors.SubscriptionFacade
import by.pellarex.stqr.interactors.SubscriptionType
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.model.Stqr
import by.pellarex.stqr.presentation.base.fragment.BaseFragment
import by.pellarex.stqr.presentation.main.activity.MainActivity
import by.pellarex.stqr.presentation.main.common.BitmapFileManager
import by.pellarex.stqr.presentation.main.common.PieSegmentation
import by.pellarex.stqr.presentation.main.common.maskBitmap
import by.pellarex.stqr.presentation.main.common.maskInvertBitmap
import by.pellarex.stqr.presentation.main.fragment.EmotionFragment
import by.pellarex.stqr.presentation.main.fragment.SubscriptionAction
import by.pellarex.stqr.presentation.main.fragment.SubscriptionFragment
import by.pellarex.stqr.presentation.main.view.Viewport
import by.pellarex.stqr.presentation.main.view.sticker.CroppedMotionView
import by.pellarex.stqr.presentation.main.view.sticker.SimpleFontProvider
import by.pellarex.stqr.presentation.main.view.sticker.entity.MotionEntityWithIcons
import by.pellarex.stqr.presentation.main.view.sticker.entity.OutlineTextEntity
import by.pellarex.stqr.presentation.main.view.sticker.entity.WatermarkEntity

import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import java.util.UUID

import team.uptech.motionviews.viewmodel.Font
import team.uptech.motionviews.viewmodel.Layer
import team.uptech.motionviews.viewmodel.TextLayer
import team.uptech.motionviews.widget.MotionView
import team.uptech.motionviews.widget.entity.ImageEntity
import team.uptech.motionviews.widget.entity.MotionEntity

class EditorFragment : BaseFragment() {

    companion object {
        /**
         * Argument keys read only by initImage: the image file path, and whether to flip the
         * bitmap horizontally before orientation is corrected.
         */
        const val ARG_FILE_PATH = "arg_file_path"
        const val ARG_IS_SELFIE = "arg_is_selfie"
    }

    /**
     * Set when segmentation finishes while the activity is paused; onResume clears it and runs
     * checkSubscription once.
     */
    internal var atemptToShowSubscriptionInBackground: Boolean = false
    /**
     * Uploaded sticker waiting for onResume to push the emotion screen. onResume checks it only
     * when the flag above is false, so if both are set the sticker waits for a later resume.
     */
    internal var remainingStqr: Stqr? = null

    /**
     * Makes the CLASSIC branch of checkSubscription schedule its subscription screen at most once
     * per fragment instance.
     */
    private var subscriptionDialogShown: Boolean = false
    private val fontProvider by lazy { SimpleFontProvider(resources) }
    /**
     * Whether the segmentation mask is applied; read from MainActivity.pieEnable when the view is
     * created and written back in onPause, so it survives pushed editors.
     */
    private var pieEnabled = true
    private val rxPermissions by lazy { RxPermissions(requireActivity()) }
    private val disposables: CompositeDisposable = CompositeDisposable()

    internal val mainActivity: MainActivity?
        get() = activity as? MainActivity

    private var _binding: FragmentEditorBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws,
     * because _binding is null.
     */
    private val binding get() = _binding!!
    private val imageView get() = binding.imageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        _binding = FragmentEditorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        actionBar?.setTitle(R.string.title_crop)

        imageView.setMotionViewCallback(StickerViewCallback())

        binding.editorDoneBtn.setOnClickListener {
            saveResult()
            Analytics.instance.logWithProps(Analytics.Events.editorDoneTap())
        }
        binding.textBtn.setOnClickListener {
            showTextEditor()
        }
        binding.brushBtn.setOnClickListener {
            pushFragment(DrawEditorFragment())
        }
        binding.eraseBtn.setOnClickListener {
            pushFragment(EraseEditorFragment())
        }

        // With auto crop off, the toggle button is hidden and pieEnabled changes only through the
        // restore and subscription rules below.
        if (ApplicationSettings(requireContext()).autoCropOn) {
            binding.bgButton.setOnClickListener {
                // The flag flips and resetMask runs before the access check. Without access,
                // resetMask has already installed a blank mask, and the subscription screen
                // follows after one second.
                pieEnabled = !pieEnabled
                resetMask()
                updateMagicBtn()

                if (!checkPieSubscription()) {
                    subscribeAfterDelay(SubscriptionAction.MAGIC_ERASER)
                }
            }
        } else {
            binding.bgButton.visibility = View.GONE
        }

        pieEnabled = mainActivity?.pieEnable ?: true

        // A non-null originalBitmap means segmentation already ran and the user is returning from
        // a sub-editor, so no reload happens. With access, the watermark is dropped from the
        // shared list before updateImage imports it; without access, the mask is forced off.
        if (mainActivity?.originalBitmap != null) {
            if (checkPieSubscription()) {
                removeWatermark()
            } else {
                pieEnabled = false
            }

            updateImage()
        } else {
            initImage()
        }

        // Text left by the text editor becomes a new entity exactly once; clearing the field keeps
        // the next view creation from adding it again. selectedText is consumed the same way.
        if (mainActivity?.stqrTextParams != null) {
            addTextLayer(mainActivity?.stqrTextParams)
            mainActivity?.stqrTextParams = null
        }
        if (mainActivity?.selectedText != null) {
            imageView.selectEntity(mainActivity?.selectedText, true)
            mainActivity?.selectedText = null
        }

        updateMagicBtn()

        Analytics.instance.logWithProps(Analytics.Events.editorAppear())
    }

    override fun onPause() {
        super.onPause()

        mainActivity?.pieEnable = pieEnabled
    }

    override fun onResume() {
        super.onResume()

        // Local copy so the null check smart-casts and the field can be cleared before the posted
        // call runs.
        val remainingStqr = this.remainingStqr

        if (atemptToShowSubscriptionInBackground) {
            atemptToShowSubscriptionInBackground = false
            checkSubscription()
        } else if (remainingStqr != null) {
            this.remainingStqr = null
            // Posted, as no screen can be pushed while the fragments are being resumed.
            Handler().post { showEmojiFragment(remainingStqr) }
        }
    }

    override fun onDestroyView() {
        // Cancels the permission request subscription so its callback cannot touch a destroyed
        // binding.
        disposables.clear()
        super.onDestroyView()
        _binding = null
    }

    private fun updateMagicBtn() {
        // The icon reflects pieEnabled only on Lollipop and later; older versions keep the
        // layout's drawable.
        if (isLollipop()) {
            val id = if (pieEnabled) R.drawable.ic_magic_on else R.drawable.ic_magic_off
            binding.bgButton.setImageDrawable(requireContext().getDrawableRes(id))
        }
    }

    private fun showTextEditor() {
        pushFragment(TextEditorFragment())
    }

    /**
     * CLASSIC schedules the MAGIC_INITIAL screen once, unless the user is subscribed, on trial, in
     * free mode, or has the god flag. HARCORE only removes the watermark entity from the shared
     * list. Any other type does nothing.
     */
    internal fun checkSubscription() {
        when (ConfigFacade.instance.subscriptionType) {
            SubscriptionType.CLASSIC -> {
                val user = UserFacade.instance.user
                val god = user?.god ?: false

                if (!SubscriptionFacade.instance.subscribed && !SubscriptionFacade.instance.trial && !ConfigFacade.instance.freeMode
                      && !subscriptionDialogShown && !god) {
                    subscriptionDialogShown = true
                    subscribeAfterDelay(SubscriptionAction.MAGIC_INITIAL)
                }
            }
            SubscriptionType.HARCORE -> {
                removeWatermark()
            }
            else -> {}
        }
    }

    /**
     * True if any of five conditions holds: subscribed, trial, free mode, HARCORE type, or god
     * user. A missing user counts as not god.
     */
    private fun checkPieSubscription(): Boolean {
        val hardcore = ConfigFacade.instance.subscriptionType == SubscriptionType.HARCORE
        val user = UserFacade.instance.user
        val god = user?.god ?: false
        return SubscriptionFacade.instance.subscribed || SubscriptionFacade.instance.trial || ConfigFacade.instance.freeMode ||  hardcore || god
    }

    private fun subscribe(subscriptionAction: SubscriptionAction) {
        // isPaused != false also returns when mainActivity is null, so the screen is pushed only
        // into a resumed activity.
        if (mainActivity?.isPaused != false) return

        SubscriptionFragment().also {
            it.arguments = Bundle().apply {
                putSerializable("Action", subscriptionAction)
            }
        }.also {
            pushFragment(it)
        }
    }

    private fun subscribeAfterDelay(action: SubscriptionAction) {
        // Shows progress for 1000 ms, then calls subscribe. If the activity has paused by then,
        // subscribe returns early and the prompt is dropped.
        showProgress(true)
        Handler().postDelayed({
            showProgress(false)
            subscribe(action)
        }, 1000)
    }

    /**
     * When the mask is enabled and allowed, maskLayerBitmap points at the segmentation mask
     * itself. Otherwise it becomes a new blank ARGB_8888 bitmap of the same size, for example
     * 1080x1440 for a 1080x1440 mask.
     */
    internal fun resetMask() {
        mainActivity?.maskLayerBitmap = when {
            pieEnabled && checkPieSubscription() -> mainActivity?.originalMask
              else -> Bitmap.createBitmap(mainActivity?.originalMask?.width ?: 0, mainActivity?.originalMask?.height
                ?: 0, Bitmap.Config.ARGB_8888)
        }

        updateImage()
    }

    /**
     * A missing path argument becomes an empty string. Reading, flipping, orientation and
     * segmentation run off the main thread, and only the results are applied on the UI thread.
     */
    private fun initImage() {
        val path = arguments?.getString(ARG_FILE_PATH) ?: ""
        val needFlip = arguments?.getBoolean(ARG_IS_SELFIE) ?: false

        showProgress(true, getString(R.string.Loading_reason_magic))

        doAsync {
            var bitmap = BitmapFileManager(requireActivity()).readBitmapByPath(path)
            if (needFlip) {
                bitmap = bitmap?.flipHorizontally()
            }
            bitmap = bitmap.modifyOrientation(path)

            val result = PieSegmentation.instance.process(
                requireContext(),
                bitmap,
                ApplicationSettings(requireContext()).autoCropOn
            )

            onUiThread {
                // The mask is stored twice: maskLayerBitmap is the one currently shown, and
                // originalMask is the source resetMask restores from.
                mainActivity?.maskLayerBitmap = result?.first
                mainActivity?.originalMask = result?.first
                mainActivity?.originalBitmap = result?.second

                resetMask()

                showProgress(false)
                // A paused activity cannot push screens, so the subscription check is deferred to
                // onResume.
                if (mainActivity?.isPaused == true) {
                    atemptToShowSubscriptionInBackground = true
                } else {
                    checkSubscription()
                }
            }
        }
    }

    /**
     * When the motion view is empty, the scene is built. The first shared entity is reused if it
     * is an ImageEntity; otherwise a new one is sized to the window width and viewport height.
     * When the shared list is also empty, the entity is fitted and inserted at index 0. When the
     * view already has entities, only the first entity's bitmap and layers are updated in place.
     */
    private fun updateImage() {
        val bitmap = mainActivity?.originalBitmap
        val maskLayerBitmap = mainActivity?.maskLayerBitmap

        if (bitmap != null && imageView.entities.isEmpty()) {
            val windowWidth = requireActivity().windowManager.defaultDisplay.width
            val viewportHeight = binding.viewPort.height

            var entity = mainActivity?.entities?.firstOrNull() as? ImageEntity
            if (entity == null) {
                entity = ImageEntity(Layer(), bitmap, windowWidth, viewportHeight)
            }

            entity?.maskLayer = maskLayerBitmap
            entity?.paintLayer = mainActivity?.drawLayerBitmap

            // Order in the list is image at 0 and watermark at 1, so text entities added later are
            // drawn above both.
            if (mainActivity?.entities?.isEmpty() == true) {
                entity?.sizeToFit()

                mainActivity?.entities?.add(0, entity!!)
                addWatermarkIfNeeded()
            }

            imageView.importEntities(mainActivity?.entities)
            imageView.selectEntity(entity!!, true)
            imageView.invalidate()
        } else {
            val entity = imageView.entities.firstOrNull() as? ImageEntity
            entity?.bitmap = bitmap
            entity?.maskLayer = maskLayerBitmap
            entity?.paintLayer = mainActivity?.drawLayerBitmap
            imageView.invalidate()
        }
    }

    private fun addWatermarkIfNeeded() {
        if (!SubscriptionFacade.instance.subscribed && !SubscriptionFacade.instance.trial && !ConfigFacade.instance.freeMode) {
            // Also returns without a watermark when there is no user, because of the elvis return.
            val god = UserFacade.instance.user?.god ?: return
            if (god || ConfigFacade.instance.subscriptionType == SubscriptionType.HARCORE) {
                return
            }

            val windowWidth = requireActivity().windowManager.defaultDisplay.width
            val windowHeight = requireActivity().windowManager.defaultDisplay.height

            val stickerRect = Viewport.stickerRect(windowWidth, windowHeight)

            val bitmapWatermarkBackground = BitmapFactory.decodeResource(resources, R.drawable.watermark)
            val entityWatermark = WatermarkEntity(
                Layer(), bitmapWatermarkBackground,
                bitmapWatermarkBackground.width, bitmapWatermarkBackground.height
            )
            entityWatermark.layer.scale = entityWatermark.layer.initialScale()
            entityWatermark.closeIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_delete)

            val watermarkWidth = bitmapWatermarkBackground.width * entityWatermark.scale
            val watermarkHeight = bitmapWatermarkBackground.height * entityWatermark.scale
            // The centre sits half the watermark size in from the sticker rect's lower-left
            // corner, offset by 4 and 38. Example: an 80x200 bitmap at scale 1, with left 20 and
            // bottom 1000, gives a centre of (20 + 100 + 4, 1000 - 40 - 38) = (124, 922).
            entityWatermark.moveCenterTo(PointF(stickerRect.left + watermarkWidth / 2 + 4, stickerRect.bottom - watermarkHeight / 2 - 38))

            // Index 1 relies on the image entity just being inserted at index 0 by updateImage.
            mainActivity?.entities?.add(1, entityWatermark)
        }
    }

    private fun removeWatermark() {
        // Removes only the first WatermarkEntity; an index of -1 (none found) or a missing
        // activity leaves the list unchanged.
        val index = mainActivity?.entities?.indexOfFirst({ it is WatermarkEntity })
        index?.also() {
            if (it >=0) {
                mainActivity?.entities?.removeAt(it)
            }
        }
    }

    private fun saveResult() {
        // The permission result arrives asynchronously; the subscription is added to disposables
        // so onDestroyView can cancel it.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)

            .subscribe { granted ->
                if (granted) {
                    processResult()
                } else {
                    toast(R.string.error_permission_write_external_storage_save)
                }
            }
            .addTo(disposables)
    }

    private fun processResult() {
        showProgress(true, getString(R.string.Loading_reason_uploading))

        val uid = UserFacade.instance.user?.id ?: ""
        // The upload path is images/<user id>/<random UUID>.png; with no user, the id segment is
        // empty.
        val imagePath = "images/$uid/${UUID.randomUUID()}.png"

        doAsync {
            val bitmap = getResultBitmap()
            ImageUploader.upload(bitmap, imagePath) { success, error ->
                onUiThread {
                    // On success, an unpublished Stqr whose imageURL is the storage path is either
                    // handed on now or parked for onResume. A failure with a null error shows no
                    // alert, but progress is still hidden below.
                    if (success) {
                        val stqr = Stqr()
                        stqr.published = false
                        stqr.imageURL = imagePath

                        // While paused, the sticker is held in remainingStqr, and onResume pushes
                        // the next screen.
                        if (mainActivity?.isPaused == true) {
                            remainingStqr = stqr
                        } else {
                            showEmojiFragment(stqr)
                        }

                        showProgress(false)

                    } else {
                        error?.let {
                            handleUploadError(it)
                            Analytics.instance.logWithProps(Analytics.Events.editorUploadFailed())
                        }
                    }
                    showProgress(false)
                }
            }
        }
    }

    /**
     * Maps each of the three upload error kinds to an alert; the when expression covers them all.
     */
    internal fun handleUploadError(error: ImageUploader.Error) = when (error) {
        ImageUploader.Error.NO_CONNECTION -> showAlert(R.string.Upload_error, R.string.Upload_error_message)
        ImageUploader.Error.CANT_SAVE_FILE -> showAlert(R.string.error_unknown, R.string.error_save_image)
        ImageUploader.Error.IMAGE_TOO_BIG -> showAlert(R.string.Upload_error, R.string.Image_too_big_message)
    }

    /**
     * Not cancelable, so only the OK button dismisses it.
     */
    private fun showAlert(titleId: Int, msgId: Int) {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(titleId))
            .setMessage(getString(msgId))
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ -> }.create().show()
    }

    internal fun showEmojiFragment(stqr: Stqr) {
        val args = Bundle().apply { putSerializable("Stqr", stqr) }
        pushFragment(EmotionFragment().apply { arguments = args })
    }

    /**
     * Copies the original bitmap and applies a mask built from maskLayer with maskInvertBitmap.
     * The displayed image entity then gets the masked copy and a null maskLayer, which changes the
     * view's state too. Every entity is drawn deselected onto a canvas the size of the view, then
     * the result is cropped and scaled.
     */
    private fun getResultBitmap(): Bitmap {
        val maskLayer = mainActivity?.maskLayerBitmap
        var bitmap: Bitmap? = mainActivity?.originalBitmap?.copy(Bitmap.Config.ARGB_8888, true)

        bitmap?.setHasAlpha(true)

        val startTime = System.currentTimeMillis()

        if (bitmap != null && maskLayer != null) {
            // run filter
            val mask = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            mask.setHasAlpha(true)

            mask.maskInvertBitmap(maskLayer)
            bitmap.maskBitmap(mask)

            val entity = imageView.entities.firstOrNull() as? ImageEntity
            entity?.bitmap = bitmap
            entity?.maskLayer = null
            entity?.paintLayer = mainActivity?.drawLayerBitmap
        }

        println("mask process time: " + (System.currentTimeMillis() - startTime).toFloat() / 1000)

        val resultStickerBitmap: Bitmap = Bitmap.createBitmap(imageView.width, imageView.height, Bitmap.Config.ARGB_8888)
        resultStickerBitmap.setHasAlpha(true)

        val mainCanvas = Canvas(resultStickerBitmap)

        for (entity in imageView.entities) {
            entity.isSelected = false
            entity.draw(mainCanvas, null)
        }

        var sticker = resultStickerBitmap

        val size = sticker.width
        // Example: a 1080x1600 view gives size 1080, offset 800 - 520 = 280, and last argument
        // 1600 - 1320 = 280, so the call is applyCrop(20, 280, 20, 280). Width minus 40 equals
        // height minus 560, which is 1040 in both directions.
        val offset = sticker.height / 2 - (size - 40) / 2
        sticker = sticker.applyCrop(20, offset, 20, sticker.height - (size + offset - 40))

        return sticker.scaleDown(512f, false)
    }

    private fun addTextLayer(params: StqrTextParams?) {
        // A null params or empty text adds nothing.
        if (params == null || params.textString.isEmpty()) return

        // Posted so the entity is built with the view's laid-out width and height.
        imageView.post {
            val layer = createTextLayer()
            // The shared provider's typeface is set before the entity is created from it.
            fontProvider.typefaceValue = params.typefaceValue
            val entity = OutlineTextEntity(layer, imageView.width, imageView.height, fontProvider)
            entity.params = params
            entity.closeIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_delete)
            imageView.addEntityAndPosition(entity)
        }
    }

    private fun createTextLayer(): TextLayer {
        val textLayer = TextLayer()
        val font = Font()
        font.color = ContextCompat.getColor(requireContext(), R.color.white)
        font.size = 0.15f
        font.typeface = "sans-serif-medium"
        textLayer.font = font
        return textLayer
    }

    /**
     * Detects a second tap by comparing each selected entity with the one selected just before it.
     */
    private inner class StickerViewCallback : MotionView.MotionViewCallback {
        private var previousEntity: MotionEntity? = null

        override fun onEntitySelected(entity: MotionEntity?) {
            // On a repeated tap, an icon tap deletes the entity and reselects the image entity.
            // Any other repeated tap stores the entity as selectedText (null unless it is an
            // OutlineTextEntity) and opens the text editor.
            if (entity is MotionEntityWithIcons && entity == previousEntity) {
                if (entity.tapOnIcon) {
                    imageView.deletedSelectedEntity()

                    val imageEntity = imageView.entities.firstOrNull({ it is ImageEntity })
                    imageEntity?.let { imageView.selectEntity(it, true) }
                } else {
                    mainActivity?.selectedText = entity as? OutlineTextEntity?
                    showTextEditor()
                }
            } else if (entity is WatermarkEntity) {
                // Reached only when the first condition fails. A repeated icon tap on the
                // watermark opens the WATERMARK subscription screen when the user lacks access.
                if (entity == previousEntity && entity.tapOnIcon) {
                    if (!checkPieSubscription()) {
                        subscribe(SubscriptionAction.WATERMARK)
                    }
                }
            }

            previousEntity = entity
        }

        /**
         * Double taps are ignored.
         */
        override fun onEntityDoubleTap(entity: MotionEntity) {

        }
    }
}
