/*
 * Holds one Stqr record for Firestore, with downloadURL, ignored and reuploaded kept out of
 * written documents by @get:Exclude.
 */
package by.pellarex.stqr.model

import com.google.firebase.firestore.Exclude

/**
 * Defaults on every parameter give a no-argument constructor, which Firestore's object mapping
 * needs when reading documents.
 */
data class Stqr (
    override var id: String = "",
    var imageURL: String = "",
    var emoji: String = "",
    var published: Boolean = false,
    var hidden: Boolean = false,
    var deleted: Boolean = false,
    var publishedByBot: Boolean = false,
    var fileId: String = "",
    @get:Exclude
    var downloadURL: String? = null,
    @get:Exclude
    var ignored: Boolean = false,
    @get:Exclude
    var reuploaded: Boolean = false
) : BaseModel {
}
