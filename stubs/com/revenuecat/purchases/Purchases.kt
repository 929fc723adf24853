// Stand-in for RevenueCat Purchases, the billing service: no store and no payment behind it. It
// offers a small catalogue (the offering "Full-tier-1" with 1, 6 and 12 month packages) and answers
// unpaid to everything: no purchase goes through and no entitlement is active. Answers come on the
// main thread. Only code among the tests may answer paid, by installing a subclass as
// sharedInstance.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.revenuecat.purchases.interfaces.UpdatedPurchaserInfoListener

open class Purchases protected constructor() {

    companion object {
        @JvmStatic
        var debugLogsEnabled = false

        @JvmStatic
        lateinit var sharedInstance: Purchases

        @JvmStatic
        fun configure(context: Context, apiKey: String): Purchases {
            sharedInstance = Purchases()
            return sharedInstance
        }

        private val catalogue = Offerings(mapOf("Full-tier-1" to Offering(
            monthly = Package(Product("stqr.subscription.1month", "\$5.00", 5_000_000, "USD")),
            sixMonth = Package(Product("stqr.subscription.6months", "\$24.00", 24_000_000, "USD")),
            annual = Package(Product("stqr.subscription.12months", "\$36.00", 36_000_000, "USD"))
        )))

        private val unpaid = PurchaserInfo(mapOf("subscription" to EntitlementInfo(false)))

        private fun answer(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post { block() }
        }
    }

    /**
     * Kept, never called: the unpaid answer never changes.
     */
    open var updatedPurchaserInfoListener: UpdatedPurchaserInfoListener? = null

    open fun getOfferings(onError: (PurchasesError) -> Unit, onSuccess: (Offerings) -> Unit) =
        answer { onSuccess(catalogue) }

    open fun getPurchaserInfo(onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) =
        answer { onSuccess(unpaid) }

    open fun identify(appUserID: String, onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) =
        answer { onSuccess(unpaid) }

    open fun reset(onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) =
        answer { onSuccess(unpaid) }

    /**
     * Always fails: not purchased, and not cancelled by the user.
     */
    open fun purchasePackage(
        activity: Activity,
        packageToPurchase: Package,
        onError: (PurchasesError, Boolean) -> Unit,
        onSuccess: (Package, PurchaserInfo) -> Unit
    ) = answer { onError(PurchasesError("Not purchased: there is no store"), false) }

    open fun restorePurchases(onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) =
        answer { onSuccess(unpaid) }
}

fun Purchases.getOfferingsWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (Offerings) -> Unit) =
    getOfferings(onError, onSuccess)

fun Purchases.getPurchaserInfoWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (PurchaserInfo) -> Unit) =
    getPurchaserInfo(onError, onSuccess)

fun Purchases.identifyWith(appUserID: String, onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) =
    identify(appUserID, onError, onSuccess)

fun Purchases.resetWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (PurchaserInfo) -> Unit) =
    reset(onError, onSuccess)

fun Purchases.purchasePackageWith(
    activity: Activity,
    packageToPurchase: Package,
    onError: (PurchasesError, Boolean) -> Unit,
    onSuccess: (Package, PurchaserInfo) -> Unit
) = purchasePackage(activity, packageToPurchase, onError, onSuccess)

fun Purchases.restorePurchasesWith(onError: (PurchasesError) -> Unit = {}, onSuccess: (PurchaserInfo) -> Unit) =
    restorePurchases(onError, onSuccess)
