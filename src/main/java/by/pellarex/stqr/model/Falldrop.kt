/*
 * Holds one image record linked to an owner and a pack; Firestore fills createdAt with server time
 * when written as null.
 */
package by.pellarex.stqr.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.ServerTimestamp

@Suppress("unused")
data class Falldrop(
        override var id: String = "",

        var image: String = "",
        var owner: String = "",
        var pack: String = "",
        @ServerTimestamp
        var createdAt: Timestamp? = null) : BaseModel
