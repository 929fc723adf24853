/*
 * Hosts the main screen and picks its root fragment from launch extras: the subscription screen,
 * the editor for a given image path, or the pack list. Editor state (bitmaps, text selection, text
 * params, motion entities) lives in public fields of the activity, and three of the bitmaps are
 * backed by BitmapDelegate. After a successful subscription result it can export a pack in one of
 * two ways. It can publish through BotFacade and open the Telegram link, or build a WhatsApp pack
 * (thumbnail, padded sticker list, JSON config file, a provider call, then the enable intent).
 * Pressing back at the root fragment swaps this activity for CameraActivity.
 */
package by.pellarex.stqr.presentation.main.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import by.pellarex.stqr.R
import by.pellarex.stqr.common.analytics.Analytics
import by.pellarex.stqr.common.delegates.BitmapDelegate
import by.pellarex.stqr.common.extensions.isLollipop
import by.pellarex.stqr.common.extensions.anko.FragmentExtensions.withArguments
import by.pellarex.stqr.common.extensions.anko.ToastExtensions.toast
import by.pellarex.stqr.common.extensions.scaleDown
import by.pellarex.stqr.common.utils.loadPictureFromRawFolder
import by.pellarex.stqr.common.utils.waJsonFile
import by.pellarex.stqr.databinding.ActivityMainBinding
import by.pellarex.stqr.interactors.BotFacade
import by.pellarex.stqr.interactors.IInAppReviewFacade
import by.pellarex.stqr.interactors.ImageUploader
import by.pellarex.stqr.interactors.InAppReviewFacade
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.model.Pack
import by.pellarex.stqr.model.Stqr
import by.pellarex.stqr.presentation.base.activity.BaseNavigationActivity
import by.pellarex.stqr.presentation.base.common.CoordinatorLayoutContaining
import by.pellarex.stqr.presentation.main.common.BitmapFileManager
import by.pellarex.stqr.presentation.main.common.FILE_NAME_CROPPED
import by.pellarex.stqr.presentation.main.common.FILE_NAME_ERASED
import by.pellarex.stqr.presentation.main.common.FILE_NAME_STICKER
import by.pellarex.stqr.presentation.main.fragment.PackCreateFragment
import by.pellarex.stqr.presentation.main.fragment.PackListFragment
import by.pellarex.stqr.presentation.main.fragment.SubscriptionAction
import by.pellarex.stqr.presentation.main.fragment.SubscriptionFragment
import by.pellarex.stqr.presentation.main.fragment.editor.EditorFragment
import by.pellarex.stqr.presentation.main.fragment.editor.StqrTextParams
import by.pellarex.stqr.presentation.main.view.sticker.entity.OutlineTextEntity
import by.pellarex.stqr.WA.StickerContentProvider
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.ncapdevi.fragnav.FragNavController
import java.io.BufferedWriter
import java.io.FileWriter
import org.json.JSONArray
import org.json.JSONObject
import team.uptech.motionviews.widget.entity.MotionEntity

class MainActivity : BaseNavigationActivity(), CoordinatorLayoutContaining {

    /**
     * Stores filePath and isSelfie as a side effect before building the controller. The
     * subscription flag takes precedence, so when it is set both stored values are ignored for
     * choosing the root.
     */
    override fun provideNavigationController(savedInstanceState: Bundle?): FragNavController {
        filePath = intent.getStringExtra(EXTRA_FILE_PATH) ?: ""
        isSelfie = intent.getBooleanExtra(EXTRA_IS_SELFIE, false)

        if (intent.getBooleanExtra(EXTRA_OPEN_SUBSCRIPTION, false)) {
            val fragment = SubscriptionFragment()
            // The extra is read as Serializable and passed on under the key "Action"; it is null
            // when the caller did not supply it.
            val action = intent.getSerializableExtra(EXTRA_OPEN_SUBSCRIPTION_FROM_SCREEN)
            val bundle = Bundle()
            bundle.putSerializable("Action", action)
            fragment.arguments = bundle
            return FragNavController.newBuilder(savedInstanceState, supportFragmentManager, R.id.fragmentContainer)
                    .rootFragment(fragment).build()
        }

        // A missing EXTRA_FILE_PATH becomes "" above, so it lands on the pack list.
        val stickersRootFragment = if (filePath.isEmpty()) {
            PackListFragment()
        } else {
            // Both the path and the selfie flag reach the editor as arguments, so the editor is
            // the root and the pack list is not on the stack.
            EditorFragment().withArguments(
                    EditorFragment.ARG_FILE_PATH to filePath,
                    EditorFragment.ARG_IS_SELFIE to isSelfie)
        }

        return FragNavController.newBuilder(savedInstanceState, supportFragmentManager, R.id.fragmentContainer)
                .rootFragment(stickersRootFragment).build()
    }

    override val coordinatorLayout: CoordinatorLayout
        get() = binding.contentLayout

    /**
     * Each of these three delegated bitmaps gets its own BitmapFileManager and passes a different
     * file name constant to BitmapDelegate.
     */
    var croppedBitmap by BitmapDelegate(this, BitmapFileManager(this), FILE_NAME_CROPPED)

    var erasedBitmap by BitmapDelegate(this, BitmapFileManager(this), FILE_NAME_ERASED)

    var sticker by BitmapDelegate(this, BitmapFileManager(this), FILE_NAME_STICKER)

    /**
     * Starts false, becomes true in onPause and returns to false in onResume, so it is true only
     * while the activity is paused.
     */
    var isPaused: Boolean = false

    /**
     * These nullable holders are never assigned in this class and start null; other screens read
     * and write them through the activity.
     */
    var maskLayerBitmap: Bitmap? = null

    var originalMask: Bitmap? = null

    var drawLayerBitmap: Bitmap? = null

    var originalBitmap: Bitmap? = null

    var selectedText: OutlineTextEntity? = null

    var stqrTextParams: StqrTextParams? = null

    /**
     * Assigned in onCreate. onStart, importTg and launchIntentToAddPackToSpecificPackage use it,
     * so calling any of them before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var inAppReviewFacade: IInAppReviewFacade

    private lateinit var binding: ActivityMainBinding

    private var isSelfie: Boolean = false

    var pieEnable: Boolean = true

    /**
     * A shared mutable list that starts empty; reassigning it replaces the list object that other
     * holders may still reference.
     */
    var entities: MutableList<MotionEntity> = ArrayList()

    private var filePath: String = ""

    /**
     * Intent extra keys that callers use to start this activity; provideNavigationController reads
     * all four.
     */
    companion object {
        const val EXTRA_FILE_PATH = "extra_file_path"
        const val EXTRA_IS_SELFIE = "extra_is_selfie"
        const val EXTRA_OPEN_SUBSCRIPTION = "extra_open_subscription"
        const val EXTRA_OPEN_SUBSCRIPTION_FROM_SCREEN = "LAUNCH"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        inAppReviewFacade = InAppReviewFacade(this)
    }

    override fun onStart() {
        super.onStart()
        // The prompt is marked as shown before the review flow is requested, so a failed or
        // skipped flow still counts as shown.
        if (inAppReviewFacade.needToShowInAppReview) {
            inAppReviewFacade.setInAppReviewShowed()
            openRateApp()
        }
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    /**
     * At the root, back starts CameraActivity and finishes this one. The method always returns
     * true, so the back press is always consumed.
     */
    override fun back(): Boolean {
        if (navigationController.isRootFragment) {
            startActivity(Intent(this, CameraActivity::class.java))
            finish()
            return true
        }
        super.back()
        return true
    }

    private fun openRateApp() {
        // Below Lollipop nothing happens and no analytics event is logged, even though onStart has
        // already marked the prompt as shown.
        if (isLollipop()) {
            Analytics.instance.logWithProps(Analytics.Events.generalAppReviewRaiseTry())
            val manager: ReviewManager = ReviewManagerFactory.create(this)
            val request = manager.requestReviewFlow()
            // The review flow is launched only when the request task succeeds; an unsuccessful
            // request is dropped with no message.
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val reviewInfo: ReviewInfo = task.result
                    val flow: Task<Void> = manager.launchReviewFlow(this, reviewInfo)
                    flow.addOnCompleteListener {
                    }
                }
            }
        }
    }

    /**
     * The sticker may be null and is stored as Serializable under "Stqr". The new fragment is
     * pushed on top of the current stack.
     */
    fun createPackFragment(stqr: Stqr?) {
        val fragment = PackCreateFragment()
        val bundle = Bundle()
        bundle.putSerializable("Stqr", stqr)
        fragment.arguments = bundle
        pushFragment(fragment)
    }

    /**
     * On success, the import actions and the three magic or watermark actions pop exactly one
     * fragment. LAUNCH calls back(), and when subscription is the root this goes to the camera. On
     * failure, a non-cancelable dialog shows the restore or purchase message.
     */
    fun handleSubscriptionResult(success: Boolean, action: SubscriptionAction, stqr: Stqr?, pack: Pack?, isRestore: Boolean) {
        if (success) {
            when (action) {
                SubscriptionAction.TG_IMPORT -> {
                    popFragment(1)
                    // With a null pack the subscription screen is still popped but no import runs.
                    pack?.let { importTg(it) }
                }
                SubscriptionAction.WA_IMPORT -> {
                    popFragment(1)
                    pack?.let { importWa(it) }
                }
                SubscriptionAction.MAGIC_INITIAL -> {
                    popFragment(1)
                }
                SubscriptionAction.MAGIC_ERASER -> {
                    popFragment(1)
                }
                SubscriptionAction.WATERMARK -> popFragment(1)
                SubscriptionAction.LAUNCH -> back()
                SubscriptionAction.CREATE_PACK -> {
                    // Clearing first leaves only the root fragment, so the pack creation screen
                    // sits directly on top of it.
                    navigationController.clearStack()
                    createPackFragment(stqr)
                }
            }
        } else {
            val message = if (isRestore) R.string.Nothing_to_restore else R.string.Purchase_failed
            val alertDialog = AlertDialog.Builder(this)
                    .setTitle(getString(message))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok) { _, _ -> }
                    .create()
            alertDialog.show()
        }
    }

    fun importTg(pack: Pack) {
        showProgress(true, getString(R.string.Loading_reason_telegram_posting))
        // The result callback is marshalled with runOnUiThread because it hides progress, shows
        // dialogs and starts activities. The pack-limit code gets its own message; every other
        // non-OK code gets the generic error dialog.
        BotFacade.instance.send(pack) { resultCode ->
            runOnUiThread {
                showProgress(false)
                when (resultCode) {
                    BotFacade.RESPONSE_OK -> {
                        Analytics.instance.logWithProps(Analytics.Events.packPublishTGFinish());
                        // The export is recorded with the review facade before leaving the app for
                        // the Telegram link.
                        inAppReviewFacade.openExternalAppForExport()
                        val intent = Intent(Intent.ACTION_VIEW, pack.packTelegramURL())
                        startActivity(intent)
                    }
                    BotFacade.RESPONSE_PACK_CREATE_FAILURE_LIMIT -> {
                        Analytics.instance.logWithProps(Analytics.Events.packPublishTGFailed());
                        AlertDialog.Builder(this)
                                .setTitle(R.string.telegram_error_title)
                                .setMessage(R.string.telegram_create_limit)
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok) { _, _ -> }
                                .create().show()
                    }
                    else -> {
                        Analytics.instance.logWithProps(Analytics.Events.packPublishTGFailed());
                        AlertDialog.Builder(this).setTitle(R.string.Error)
                                .setMessage(R.string.Something_goes_wrong)
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok) { _, _ -> }
                                .create().show()
                    }
                }
            }
        }
    }

    /**
     * Instance-level extra keys used only by createIntentToAddStickerPack.
     */
    val EXTRA_STICKER_PACK_ID = "sticker_pack_id"
    val EXTRA_STICKER_PACK_AUTHORITY = "sticker_pack_authority"
    val EXTRA_STICKER_PACK_NAME = "sticker_pack_name"


    fun importWa(pack: Pack) {
        // This changes the caller's pack object itself, so the "1" identifier is what updatePack
        // later saves.
        if (pack.packId.isEmpty()) pack.packId = "1"
        val firstVisibleSticker = pack.firstVisibleSticker()
        if (firstVisibleSticker != null) {
            // For example, ".../abc.png" becomes ".../abc-thumb.png". A path without a ".png"
            // suffix keeps its full name, so "x.webp" becomes "x.webp-thumb.png".
            val trayImgPath = firstVisibleSticker.imageURL.removeSuffix(".png") + "-thumb.png"
            writeThumbImg(firstVisibleSticker, trayImgPath) { success ->
                if (success) {
                    // Deleted stickers are dropped and the rest are copied, so the placeholders
                    // added below never reach the stored pack. Only the original pack is saved.
                    val freshPackCopy = pack.copy(stickers = pack.stickers.filter { !it.deleted }.map { it.copy() }.toMutableList())
                    val stickersCount = freshPackCopy.stickers.size
                    // Pad the pack up to three stickers with a placeholder image
                    if (stickersCount < 3) {
                        // The placeholder goes in the first sticker's directory; "/d/p/abc.png"
                        // gives "/d/p/wa_placeholder.png". The raw resource is compressed and
                        // saved there each time the pack needs padding.
                        val path = firstVisibleSticker.imageURL.removeSuffix(".png").substringBeforeLast('/') + "/wa_placeholder.png"
                        val placeHolder = Stqr(
                                imageURL = path,
                                emoji = "\uD83D\uDE00"
                        )
                        val bitmap = loadPictureFromRawFolder(R.raw.wa_placeholder)
                        ImageUploader.compressAndSave(bitmap, path)
                        freshPackCopy.stickers.add(placeHolder)
                        // With one sticker the same placeholder object is added twice, giving
                        // three. With two stickers it is added once, giving three. Three or more
                        // stickers skip padding.
                        if (stickersCount < 2) {
                            freshPackCopy.stickers.add(placeHolder)
                        }
                    }
                    val jsonObject = convertToJson(freshPackCopy, trayImgPath)
                    // If the config write fails, the lambda returns early. writeWAConfig has
                    // already shown the toast, and the pack is neither marked nor saved.
                    if (!writeWAConfig(jsonObject)) return@writeThumbImg
                    pack.whatsapped = true
                    UserFacade.instance.updatePack(pack)
                    // Asks the sticker provider to run its "prepare" method with the current user
                    // id, or "" with no user, before WhatsApp is launched.
                    contentResolver.call(StickerContentProvider.AUTHORITY_URI, "prepare", UserFacade.instance.user?.id ?: "", null)
                    launchIntentToAddPackToSpecificPackage(pack.packId, pack.name)
                } else {
                    toast("Thumbnail create error")
                }
            }
        } else {
            toast("No stickers to add")
        }
    }

    /**
     * Passed to Intent.setPackage, so the enable intent resolves only in this package. When it is
     * not installed, the ActivityNotFoundException is caught below.
     */
    var CONSUMER_WHATSAPP_PACKAGE_NAME = "com.whatsapp";

    /**
     * Wraps a single pack object in the "sticker_packs" array. Image and tray fields keep only the
     * last path segment, so "a/b/c.png" becomes "c.png". Each sticker gets a one-element emoji
     * array.
     */
    internal fun convertToJson(pack: Pack, trayImgPath: String): JSONObject {
        val packMeta = JSONObject()
        packMeta.put("android_play_store_link", "https://play.google.com/store/apps/details?id=PLAY_STORE_APP_ID")
        packMeta.put("ios_app_store_link", "https://itunes.apple.com/us/app/stqr/idAPP_STORE_APP_ID?mt=8")

        val packObj = JSONObject()
        packObj.put("identifier", pack.packId)
        packObj.put("name", pack.name)
        packObj.put("publisher", "STQR APP")
        packObj.put("tray_image_file", trayImgPath.split("/").last())
        packObj.put("publisher_email", "")
        packObj.put("publisher_website", "https://publisher.example/apps/")
        packObj.put("privacy_policy_website", "https://publisher.example/apps/")
        packObj.put("license_agreement_website", "https://publisher.example/apps/")
        val stickersArray = JSONArray()
        pack.stickers.forEach {
            val stickerObj = JSONObject()
            stickerObj.put("image_file", it.imageURL.split("/").last())
            val emojis = JSONArray()
            emojis.put(it.emoji)
            stickerObj.put("emojis", emojis)
            stickersArray.put(stickerObj)
        }
        packObj.put("stickers", stickersArray)
        val stickerPacks = JSONArray()
        stickerPacks.put(packObj)
        packMeta.put("sticker_packs", stickerPacks)
        return packMeta
    }

    /**
     * Loads the sticker image, scales it down with a 96 limit and saves it to path. Completion
     * gets false when loading returns null or compressAndSave returns null.
     */
    private fun writeThumbImg(stqr: Stqr, path: String, completion: (success: Boolean) -> Unit) {
        ImageUploader.getImage(this, stqr.imageURL) { bitmap ->
            val smallImage = bitmap?.scaleDown(96.0f, false)
            if (smallImage != null) {
                val saved = ImageUploader.compressAndSave(smallImage, path)
                completion(saved != null)
            } else {
                completion(false)
            }
        }
    }

    /**
     * The config is written to a per-user file, keyed by "" when there is no user. Any exception
     * is shown as a long toast, and false tells the caller to stop.
     */
    internal fun writeWAConfig(jsonObject: JSONObject): Boolean {
        try {
            val file = waJsonFile(UserFacade.instance.user?.id ?: "")
            // FileWriter replaces any existing file content, and use closes the writer even when
            // write throws.
            BufferedWriter(FileWriter(file)).use { writer ->
                writer.write(jsonObject.toString());
            }
            return true
        } catch (e: Exception) {
            Toast.makeText(this, e.message, Toast.LENGTH_LONG).show();
            return false
        }
    }

    /**
     * Request code passed to startActivityForResult when asking WhatsApp to add the pack.
     */
    val ADD_PACK = 200;

    internal fun launchIntentToAddPackToSpecificPackage(identifier: String, stickerPackName: String) {
        val intent = createIntentToAddStickerPack(identifier, stickerPackName);
        intent.setPackage(CONSUMER_WHATSAPP_PACKAGE_NAME);
        try {
            // The export is recorded before the start attempt, so it is recorded even when the
            // start throws.
            inAppReviewFacade.openExternalAppForExport()
            startActivityForResult(intent, ADD_PACK);
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.pack_error_whatsapp_install), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the pack identifier, a hard-coded provider authority and the display name under the
     * three instance keys. The action string names WhatsApp's enable-sticker-pack action.
     */
    private fun createIntentToAddStickerPack(identifier: String, stickerPackName: String): Intent {
        val intent = Intent()
        intent.action = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"
        intent.putExtra(EXTRA_STICKER_PACK_ID, identifier)
        intent.putExtra(EXTRA_STICKER_PACK_AUTHORITY, "by.pellarex.stqr.stickercontentprovider")
        intent.putExtra(EXTRA_STICKER_PACK_NAME, stickerPackName)
        return intent
    }
}
