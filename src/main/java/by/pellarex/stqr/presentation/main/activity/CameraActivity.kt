/*
 * Shows a full-screen camera preview, takes a photo or accepts a picked gallery image, saves it as
 * an internal PNG and passes its path to MainActivity. onStart picks the route: with no user it
 * runs setup, a chain of config fetch, product fetch, auth and subscription update; with a user it
 * goes straight to the permission request. The permission result decides whether configurateCamera
 * builds the preview and whether gallery taps open the picker. A capture goes from the record
 * listener (set in onResume, cleared in onPause) to captureImage, then openEditorScreen, then
 * openMainActivity. The camera stops in onStop, and subscriptions and the shutter sound are
 * released in onDestroy.
 */
package by.pellarex.stqr.presentation.main.activity

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaActionSound
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import by.pellarex.stqr.R
import by.pellarex.stqr.common.analytics.Analytics
import by.pellarex.stqr.common.extensions.copyInputStreamToFile
import by.pellarex.stqr.common.extensions.currentTimestump
import by.pellarex.stqr.common.extensions.hasSystemFeature
import by.pellarex.stqr.common.extensions.setVisible
import by.pellarex.stqr.common.extensions.anko.ActivityExtensions.startActivity
import by.pellarex.stqr.common.extensions.anko.AsyncExtension.doAsync
import by.pellarex.stqr.common.extensions.anko.ToastExtensions.toast
import by.pellarex.stqr.common.utils.newInternalPngFile
import by.pellarex.stqr.common.utils.removeInternalFile
import by.pellarex.stqr.databinding.ActivityCameraBinding
import by.pellarex.stqr.interactors.ApplicationSettings
import by.pellarex.stqr.interactors.ConfigFacade
import by.pellarex.stqr.interactors.IApplicationSettings
import by.pellarex.stqr.interactors.SubscriptionFacade
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.presentation.base.activity.BaseActivity
import by.pellarex.stqr.presentation.main.common.FILE_NAME_PHOTO
import by.pellarex.stqr.presentation.main.fragment.SubscriptionAction
import by.pellarex.stqr.presentation.settings.SettingsActivity

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.tbruyelle.rxpermissions2.RxPermissions

import io.fotoapparat.Fotoapparat
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.selector.front
import io.fotoapparat.selector.single
import io.fotoapparat.view.CameraView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class CameraActivity : BaseActivity() {

    companion object {

        /**
         * Request code that openGallery passes to startActivityForResult.
         */
        private const val REQUEST_CODE_GALLERY = 101
    }

    /**
     * Assigned in onCreate, and read later when a captured or picked image reaches
     * openEditorScreen.
     */
    private lateinit var applicationSettings: IApplicationSettings
    private lateinit var binding: ActivityCameraBinding

    /**
     * Stays null until configurateCamera runs with permission granted, so the ?. calls in capture,
     * switch and stop do nothing before then.
     */
    private var camera: Fotoapparat? = null
    /**
     * Lazy, so RxPermissions is built on the first request, after the activity exists.
     */
    private val rxPermissions: RxPermissions by lazy { RxPermissions(this) }
    /**
     * Holds the permission subscriptions so onDestroy can dispose them all at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * Tracks the active lens for toggleFacing and for the selfie flag. It starts as Front to match
     * the front() selector in configurateCamera.
     */
    private var lensPosition: LensPosition = LensPosition.Front
    /**
     * One default configuration, reused when the camera is built and on every lens switch.
     */
    private var camConfiguration = CameraConfiguration.default()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applicationSettings = ApplicationSettings(this)
        // Window features must be requested before setContentView, or Android throws. That is why
        // this comes before the binding is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        binding = ActivityCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs on a background thread and deletes leftover images from earlier sessions.
        clearStorage()
        binding.logo.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
        // Finishing after the start keeps this screen out of the back stack behind MainActivity.
        binding.packsButton.setToggleListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        // Devices without a front camera get the switch button hidden instead of a listener.
        if (hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            binding.switchCamera.setToggleListener {
                Analytics.getInstance().logWithProps(Analytics.Events.cameraFlipTap())
                toggleFacing()
            }
        } else {
            binding.switchCamera.visibility = View.GONE
        }
        binding.allowAccessView.messageView.setOnClickListener {
            launchSettings()
        }
        binding.ivSettingsButton.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        Analytics.getInstance().setup(this)
        SubscriptionFacade.getInstance().updateSubscribeInfo()
        val dynamicLinks = FirebaseDynamicLinks.getInstance()
        // Reads any dynamic link carried by the launching intent.
        dynamicLinks.getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                val deepLink = pendingDynamicLinkData?.link
                // A null link, or a link without this prefix, counts as not an auth link through
                // the elvis default.
                val isAuthLink = deepLink?.toString()?.startsWith("https://links.example/auth") ?: false
                if (isAuthLink) {
                    // When an auth link opens this screen on top of other activities, it finishes
                    // so the activity below shows again.
                    if (!isTaskRoot) {
                        finish()
                    }
                }
            }
            .addOnFailureListener(this) { e ->
                Log.w("getDynamicLink:Failure", e)
            }
    }

    /**
     * With permission granted it builds and starts a new Fotoapparat on the front lens and shows
     * the capture controls. Without permission it shows the allow-access view and the permission
     * dialog.
     */
    private fun configurateCamera(permission: Boolean) {
        if (permission) {
            camera = Fotoapparat(
                context = this,
                view = findViewById<CameraView>(R.id.cameraView), // view which will draw the camera preview
                scaleType = ScaleType.CenterCrop,           // (optional) we want the preview to fill the view
                lensPosition = front(),                  // (optional) we want front camera
                cameraConfiguration = camConfiguration
            )
            camera?.start()
            binding.allowAccessView.root.visibility = View.GONE
            binding.recordButton.visibility = View.VISIBLE
            binding.switchCamera.visibility = View.VISIBLE
        } else {
            binding.allowAccessView.root.visibility = View.VISIBLE
            // INVISIBLE, not GONE, so the hidden buttons keep their place in the layout.
            binding.recordButton.visibility = View.INVISIBLE
            binding.switchCamera.visibility = View.INVISIBLE
            showPermissionDialog()

        }
    }

    /**
     * Runs each time the screen becomes visible. The camera was stopped in onStop, so the
     * permission request here is what rebuilds and restarts the preview.
     */
    override fun onStart() {
        super.onStart()
        if (UserFacade.getInstance().user == null) {
            binding.topView.setVisible(false)
            setup()
        } else {
            binding.topView.setVisible(true)
            requestMandatoryPermission()
        }
    }

    /**
     * RxPermissions emits true only if every listed permission is granted. For example, storage
     * granted but camera denied emits false to both the gallery and camera handlers.
     */
    private fun requestMandatoryPermission() {
        rxPermissions
            .request(READ_EXTERNAL_STORAGE, CAMERA)
            .subscribe { granted ->
                initGalleryButton(granted)
                configurateCamera(granted)
            }
            .addTo(disposables)
    }

    /**
     * The progress indicator shows until auth answers, or until the config fetch fails.
     */
    private fun setup() = showProgress(true).also {
        ConfigFacade.getInstance().fetch { success ->
            Analytics.getInstance().logWithProps(Analytics.Events.generalConfigLoaded())
            // A failed config fetch skips products, auth and the subscription check, and goes
            // straight to permissions.
            if (success) {
                SubscriptionFacade.getInstance().fetchProducts {
                    Analytics.getInstance().logWithProps(Analytics.Events.generalSubscriptionsLoaded())
                    UserFacade.getInstance().auth { auth, created ->
                        println("auth ${auth}")
                        showProgress(false)
                        if (auth) {
                            Analytics.getInstance().attributeUser(UserFacade.getInstance().user)
                        }
                        // Passes the user id, which is null if auth produced no user.
                        SubscriptionFacade.getInstance().updateUser(UserFacade.getInstance().user?.id) {
                            // An existing user gets lastVisit stamped, then a pack sync, then a
                            // user update. A newly created user only logs the creation event.
                            if (!created) {
                                Analytics.getInstance().logWithProps(Analytics.Events.generalUserLoaded())
                                UserFacade.getInstance().user?.lastVisit = currentTimestump()
                                UserFacade.getInstance().syncUserPacksIfNeeded {
                                    UserFacade.getInstance().updateUser()
                                }
                            } else {
                                Analytics.getInstance().logWithProps(Analytics.Events.generalUserCreated())
                            }
                            with(this) {
                                // Unsubscribed users go to MainActivity with extras that open the
                                // subscription screen, and this activity finishes. Subscribed
                                // users stay and get the permission request.
                                if (!SubscriptionFacade.getInstance().subscribed) {
                                    startActivity<MainActivity>(
                                        "extra_open_subscription" to true,
                                        "LAUNCH" to SubscriptionAction.LAUNCH
                                    )
                                    finish()
                                } else {
                                    binding.topView.setVisible(true)
                                    requestMandatoryPermission()
                                }
                            }
                        }
                    }
                }
            } else {
                showProgress(false)
                binding.topView.setVisible(true)
                requestMandatoryPermission()
            }
        }
    }


    // One sound for every capture tap, released with the activity.
    private val shutterSound = MediaActionSound()

    /**
     * The listener is attached on each resume and swapped for a no-op in onPause, so taps while
     * paused never capture.
     */
    override fun onResume() {
        super.onResume()
        binding.recordButton.setRecordListener {
            Analytics.getInstance().logWithProps(Analytics.Events.cameraCaptureTap(), "0")
            shutterSound.play(MediaActionSound.SHUTTER_CLICK)
            // Posting to the main looper lets the tap handler return after starting the shutter
            // sound, and the picture is taken on a later message.
            Handler().post { captureImage() }
        }
    }

    override fun onPause() {
        // The no-op is set before super.onPause so the capture listener is gone from that point
        // on.
        binding.recordButton.setRecordListener {}
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Stops the preview. onStart restarts it through the permission request.
        camera?.stop()
    }

    override fun onDestroy() {
        // Disposing here cancels any pending permission callbacks so they cannot touch the
        // destroyed views.
        disposables.clear()
        shutterSound.release()
        super.onDestroy()
    }

    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)
        // Only RESULT_OK is handled. A missing data URI, or a stream the resolver cannot open,
        // returns without any effect.
        if (resultCode == Activity.RESULT_OK) {
            val uri = data?.data ?: return
            val inputStream = contentResolver.openInputStream(uri) ?: return
            Analytics.getInstance().logWithProps(Analytics.Events.cameraCaptureGallery(), "default")
            // The gallery image is copied to the same internal name as camera captures. It is
            // always reported as not a selfie.
            val file = newInternalPngFile(FILE_NAME_PHOTO)
            file.copyInputStreamToFile(inputStream)
            openEditorScreen(file.absolutePath, false)
        }
    }

//region CAPTURE ACTIONS

    private fun captureImage() {
        // With no camera, takePicture gives null and the save chain is skipped, so no editor
        // opens.
        val photoResult = camera?.takePicture()
        val file = newInternalPngFile(FILE_NAME_PHOTO)
        photoResult?.saveToFile(file)?.whenAvailable {
            // called once the photo has been saved to the file
            Analytics.getInstance().logWithProps(Analytics.Events.cameraCapturePhoto(), "default")
            // The selfie flag reflects the lens selected when the save completes, not when the
            // shutter was tapped.
            openEditorScreen(file.absolutePath, lensPosition == LensPosition.Front)
        }
    }

    private fun openEditorScreen(filePath: String, isSelfie: Boolean) {
        // While autoCropNotAsked is true, a non-cancelable dialog makes the user choose. Either
        // answer stores autoCropOn and then continues to MainActivity.
        if (applicationSettings.autoCropNotAsked) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.dialog_turn_on_auto_crop_title)
                .setMessage(R.string.dialog_turn_on_auto_crop_message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes) { dialog, _ ->
                    applicationSettings.autoCropOn = true
                    openMainActivity(filePath, isSelfie)
                }
                .setNegativeButton(R.string.no) { dialog, _ ->
                    applicationSettings.autoCropOn = false
                    openMainActivity(filePath, isSelfie)
                }
                .create()
                .show()
        } else {
            openMainActivity(filePath, isSelfie)
        }
    }

    private fun toggleFacing() {
        // Front switches to single(Back) and Back switches to front(). lensPosition is flipped
        // afterwards so the next tap goes the other way.
        if (lensPosition == LensPosition.Front) {
            camera?.switchTo(
                lensPosition = single(LensPosition.Back),
                cameraConfiguration = camConfiguration
            )
            lensPosition = LensPosition.Back
        } else {
            camera?.switchTo(
                lensPosition = front(),
                cameraConfiguration = camConfiguration
            )
            lensPosition = LensPosition.Front
        }
    }

//endregion

//region DIALOGS

    private fun showPermissionDialog() {
        // Non-cancelable, so a button must be chosen. Cancel leaves the allow-access view on
        // screen, and Open Settings goes to the app details page.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.Permission_error)
            .setMessage(R.string.Allow_access_to_camera_and_microphone_to_enable_photo_capture_function)
            .setCancelable(false)
            .setNegativeButton(R.string.Cancel) { dialog, _ ->
            }
            .setPositiveButton(R.string.Open_Settings) { dialog, _ ->
                launchSettings()
            }
            .create()
            .show()
    }

    private fun launchSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package scheme plus packageName makes the settings intent open this app's own
        // details page.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    private fun showNetworkAlert() {
        val builder = AlertDialog.Builder(this)
        // Retry reruns the whole setup chain from the config fetch.
        builder.setMessage(R.string.Network_error_make_sure_you_are_connected_to_internet)
            .setCancelable(false)
            .setPositiveButton(R.string.Retry) { dialog, _ -> setup() }
            .create()
            .show()
    }

//endregion

    private fun openMainActivity(filePath: String, isSelfie: Boolean) {
        with(this) {
            // Passes the image path and selfie flag as extras, then finishes so the camera screen
            // leaves the stack.
            startActivity<MainActivity>(MainActivity.EXTRA_FILE_PATH to filePath, MainActivity.EXTRA_IS_SELFIE to isSelfie)
            finish()
        }
    }


    private fun initGalleryButton(hasPermission: Boolean) {
        // Each tap asks for storage again and opens the picker only if access is granted and the
        // allow-access view is hidden. Any other case shows a toast.
        binding.galleryButton.setOnClickListener {
            rxPermissions
                .request(READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted && binding.allowAccessView.root.visibility != View.VISIBLE) {
                        openGallery()
                    } else {
                        toast(R.string.error_permission_read_external_storage)
                    }
                }
                .addTo(disposables)
        }
    }

    private fun openGallery() {
        // ACTION_PICK limited to images. With no app to handle it, the ActivityNotFoundException
        // is caught and shown as a toast.
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        try {
            startActivityForResult(intent, REQUEST_CODE_GALLERY)
        } catch (e: ActivityNotFoundException) {
            toast(R.string.error_no_gallery)
        }
    }

    /**
     * Runs on a background thread and removes the fixed list of internal image names one by one.
     */
    private fun clearStorage() = doAsync {
        removeInternalFile("photo.png")
        removeInternalFile("cropped.png")
        removeInternalFile("erased.png")
        removeInternalFile("sticker.png")
        removeInternalFile("image.png")
        removeInternalFile("image_logo.png")
    }

}
