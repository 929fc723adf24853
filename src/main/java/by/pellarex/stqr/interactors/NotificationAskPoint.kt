/*
 * Enumerates three ask points, each carrying a fixed string value.
 */
package by.pellarex.stqr.interactors

enum class NotificationAskPoint(val value: String) {
    DONTASK("dontask"),
    TAKE_PICTURE("takePicture"),
    PACK_PUBLISH("packPublish")
}
