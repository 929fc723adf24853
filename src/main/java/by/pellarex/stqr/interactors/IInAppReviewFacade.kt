/*
 * Declares two review-related actions and a mutable show flag.
 */
package by.pellarex.stqr.interactors

interface IInAppReviewFacade {
    fun openExternalAppForExport()
    fun setInAppReviewShowed()
    var needToShowInAppReview: Boolean
}
