// Stand-in for RevenueCat's listener of pushed purchaser info.
package com.revenuecat.purchases.interfaces

import com.revenuecat.purchases.PurchaserInfo

interface UpdatedPurchaserInfoListener {
    fun onReceived(purchaserInfo: PurchaserInfo)
}
