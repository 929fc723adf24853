// Stand-in for RevenueCat's purchaser info: the user's entitlements by name, each active or not.
package com.revenuecat.purchases

class PurchaserInfo(val entitlements: Map<String, EntitlementInfo>)

class EntitlementInfo(val isActive: Boolean)
