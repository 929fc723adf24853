/*
 * Lists reasons for opening the subscription screen; this fragment passes CREATE_PACK.
 */
package by.pellarex.stqr.presentation.main.fragment

enum class SubscriptionAction {
    LAUNCH,
    CREATE_PACK,
    MAGIC_INITIAL,
    MAGIC_ERASER,
    WATERMARK,
    TG_IMPORT,
    WA_IMPORT
}
