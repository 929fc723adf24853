package by.pellarex.stqr

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import by.pellarex.stqr.interactors.SubscriptionFacade
import by.pellarex.stqr.interactors.UserFacade
import com.google.firebase.firestore.FirebaseFirestore
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files

/**
 * The host's part that Robolectric leaves to the caller: the manifest's providers, the launcher
 * activity, and the app's own activities that an activity starts. Intents for other apps are kept
 * in [external].
 */
object AppHost {

    val app get() = RuntimeEnvironment.getApplication()

    val external = mutableListOf<Intent>()

    @Suppress("UNCHECKED_CAST")
    fun launch(): Activity {
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
        providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity = settle(
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    )

    /** Runs the main looper while background work finishes, opening the activities started meanwhile. */
    fun settle(activity: Activity, rounds: Int = 20): Activity {
        var current = activity
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(app).nextStartedActivity
            if (next?.component?.packageName == app.packageName) {
                current = start(next)
            } else if (next != null) {
                external.add(next)
            }
            Thread.sleep(25)
        }
        return current
    }
}

/**
 * Base of the tests: each starts from an empty store and storage, with no user loaded, unpaid.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun resetServices() {
        FirebaseFirestore.getInstance().clearPersistence()
        System.setProperty("stqr.storage.dir", Files.createTempDirectory("storage").toString())
        UserFacade.instance.user = null
        UserFacade.instance.userPacks = listOf()
        SubscriptionFacade.instance.subscribed = false
        AppHost.external.clear()
    }
}

/**
 * Billing that answers paid; only tests install it, after the app has configured billing.
 */
class PaidPurchases : Purchases() {

    private val paid = PurchaserInfo(mapOf("subscription" to EntitlementInfo(true)))

    override fun getPurchaserInfo(onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) = onSuccess(paid)

    override fun identify(appUserID: String, onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) = onSuccess(paid)

    override fun purchasePackage(activity: Activity, packageToPurchase: Package, onError: (PurchasesError, Boolean) -> Unit,
                                 onSuccess: (Package, PurchaserInfo) -> Unit) = onSuccess(packageToPurchase, paid)

    override fun restorePurchases(onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) = onSuccess(paid)

    companion object {
        fun install() {
            Purchases.sharedInstance = PaidPurchases()
            SubscriptionFacade.instance.subscribed = true
        }
    }
}
