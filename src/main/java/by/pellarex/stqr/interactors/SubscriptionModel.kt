/*
 * Pairs a package to sell with a base package and the number of base periods it covers. From the
 * store prices in micros it derives the display price, a per-month amount and a discount against
 * buying the base package period times.
 */
package by.pellarex.stqr.interactors

import com.revenuecat.purchases.Package
import kotlin.math.ceil
import kotlin.math.floor

class SubscriptionModel(
    val baseProduct: Package,
    val product: Package,
    val period: Int
) {
    val price: String
        get() = product.product.price

    val monthlyPrice: String
        get() {
            // Micros are divided by one million. The amount is split over period only when the
            // config flag is set, so 36.0 over 12 gives 3.0.
            val monthlyPrice = ((product.product.priceAmountMicros / 1000000.0) / if (ConfigFacade.instance.androidSubscriptionScreenMislead) period else 1)

            // Whole amounts drop the decimal part: 3.0 shows as "3 USD", and 39.99 stays "39.99
            // USD".
            return if (floor(monthlyPrice) == monthlyPrice) {
                "${monthlyPrice.toInt()} ${product.product.priceCurrencyCode}"
            } else {
                "$monthlyPrice ${product.product.priceCurrencyCode}"
            }
        }

    val discountPercent: Int?
        get() {
            // This is the cost of period base packages, so 4,990,000 monthly micros times 12 gives
            // 59,880,000.
            val basePrice = baseProduct.product.priceAmountMicros * period.toFloat()
            // Against an annual price of 39,990,000 micros the saving is 33.2 percent, which
            // rounds up to 34.
            val discount =
                ceil((((basePrice - product.product.priceAmountMicros) / basePrice) * 100).toDouble()).toFloat()

            // The monthly model compares a package with itself, so the discount is 0 and null is
            // returned.
            return if (discount > 0)
                discount.toInt()
            else
                null
        }
}
