/*
 * Lists two subscription kinds, each carrying a fixed lowercase string value.
 */
package by.pellarex.stqr.interactors

enum class SubscriptionType(val value: String) {
    CLASSIC("classic"),
    HARCORE("hardcore")
}
