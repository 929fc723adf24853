/*
 * Shared contract for models: a mutable string id, serializable via Java.
 */
package by.pellarex.stqr.model

import java.io.Serializable

interface BaseModel : Serializable {

    var id: String
}
