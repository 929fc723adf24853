// Stand-in for RevenueCat's error, handed to the error callbacks.
package com.revenuecat.purchases

class PurchasesError(val message: String)
