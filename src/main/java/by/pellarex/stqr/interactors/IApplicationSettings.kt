/*
 * Declares a writable auto-crop switch and a read-only not-asked flag.
 */
package by.pellarex.stqr.interactors

interface IApplicationSettings {
    var autoCropOn: Boolean
    val autoCropNotAsked: Boolean
}
