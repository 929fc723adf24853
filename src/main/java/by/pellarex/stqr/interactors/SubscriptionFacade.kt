/*
 * Wraps the purchases library as one shared object. setup configures the library, registers this
 * object for purchaser-info updates and loads offerings. fetchProducts caches the monthly,
 * six-month and annual packages of one offering, and getActiveProducts pairs them into
 * SubscriptionModel entries for display and purchase. The identify, reset, purchase, restore and
 * update callbacks all write subscribed from the active state of the "subscription" entitlement.
 * Call setup before any other method, because each one goes through Purchases.sharedInstance,
 * which needs configure to have run.
 */
package by.pellarex.stqr.interactors

import android.app.Activity
import android.content.Context

import by.pellarex.stqr.model.User

import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.getPurchaserInfoWith
import com.revenuecat.purchases.identifyWith
import com.revenuecat.purchases.interfaces.UpdatedPurchaserInfoListener
import com.revenuecat.purchases.purchasePackageWith
import com.revenuecat.purchases.resetWith
import com.revenuecat.purchases.restorePurchasesWith

class SubscriptionFacade : UpdatedPurchaserInfoListener {

    /**
     * fetchProducts fills these from the matching offering. Each stays null until offerings load,
     * or if that offering has no such package.
     */
    private var sixMonthProduct: Package? = null
    private var yearProduct: Package? = null
    private var mounthProduct: Package? = null

    /**
     * Holds the last reported state of the "subscription" entitlement. It is false until a
     * callback sets it, and each later callback overwrites it.
     */
    var subscribed = false

    /**
     * True while the user's sticker total is below the configured trial limit. With no user the
     * count is 0, so a limit of 5 gives true.
     */
    val trial: Boolean
        get() = (UserFacade.instance.user?.totalStickers
                ?: 0) < ConfigFacade.instance.trialStickersLimit

    /**
     * Returns an empty list until the monthly package is loaded, because every model uses it as
     * the discount base. With all three packages loaded, the order is annual (12), six-month (6),
     * then monthly compared with itself (1).
     */
    fun getActiveProducts(): List<SubscriptionModel> {
        val result = mutableListOf<SubscriptionModel>()

        // Local copies let the compiler smart-cast the mutable fields to non-null.
        val mounthProduct = this.mounthProduct
        val sixMonthProduct = this.sixMonthProduct
        val yearProduct = this.yearProduct

        if (mounthProduct != null) {
            if (yearProduct != null) result.add(SubscriptionModel(mounthProduct, yearProduct, 12))
            if (sixMonthProduct != null) result.add(
                SubscriptionModel(
                    mounthProduct,
                    sixMonthProduct,
                    6
                )
            )
            result.add(SubscriptionModel(mounthProduct, mounthProduct, 1))
        }

        return result
    }

    fun setup(context: Context) {
        Purchases.debugLogsEnabled = true
        Purchases.configure(context, "REVENUECAT_API_KEY_PLACEHOLDER")

        // Pushed purchaser-info changes arrive in onReceived.
        Purchases.sharedInstance.updatedPurchaserInfoListener = this

        fetchProducts(null)
    }

    /**
     * Completion runs inside the offerings callback after the packages are stored, so callers can
     * read getActiveProducts there.
     */
    fun fetchProducts(completion: (() -> Unit)?) {
        Purchases.sharedInstance.getOfferingsWith { offerings ->
            // Only the first matching offering is used
            offerings.all
                .filter { it.key == "Full-tier-1" }
                .entries
                .firstOrNull()
                ?.let {
                    mounthProduct = it.value.monthly
                    sixMonthProduct = it.value.sixMonth
                    yearProduct = it.value.annual
                }

            completion?.invoke()
        }
    }

    fun updateSubscribeInfo() {
        Purchases.sharedInstance.getPurchaserInfoWith {
            subscribed = it.entitlements["subscription"]?.isActive ?: false
        }
    }

    /**
     * A non-null uid identifies that user with the library, and null resets to an anonymous user.
     * Both success paths refresh subscribed before calling completion.
     */
    fun updateUser(uid: String?, completion: (() -> Unit)? = null) {
        if (uid != null)
            Purchases.sharedInstance.identifyWith(uid,
                {
                    println(it.message)
                },
                {
                    subscribed = it.entitlements["subscription"]?.isActive ?: false
                    completion?.invoke()
                }
            )
        else
            Purchases.sharedInstance.resetWith {
                subscribed = it.entitlements["subscription"]?.isActive ?: false
                completion?.invoke()
            }
    }

    /**
     * Reports false on error or cancellation. On success it reports the entitlement state, so a
     * finished purchase without an active "subscription" entitlement also gives false.
     */
    fun purchasePremium(activity: Activity, model: SubscriptionModel, completion: (Boolean) -> Unit) {
        val productToPurchase = model.product

        Purchases.sharedInstance.purchasePackageWith(activity, productToPurchase, { error, userCancelled ->
            println("Purchase error: ${error.message} $userCancelled")
            completion(false)
        }, { _, customerInfo ->
            subscribed = customerInfo.entitlements["subscription"]?.isActive ?: false

            completion(subscribed)
        })
    }

    fun restorePremium(completion: (Boolean) -> Unit) {
        // Restores only after fetchProducts has loaded a monthly package.
        if (mounthProduct != null)
            Purchases.sharedInstance.restorePurchasesWith {
                subscribed = it.entitlements["subscription"]?.isActive ?: false

                completion(subscribed)
            }
    }

    override fun onReceived(purchaserInfo: PurchaserInfo) {
        subscribed = purchaserInfo.entitlements["subscription"]?.isActive ?: false
    }

    companion object {
        /**
         * Single shared instance, which getInstance returns for Java callers.
         */
        @JvmField val instance = SubscriptionFacade()
        fun getInstance() = instance
    }
}
