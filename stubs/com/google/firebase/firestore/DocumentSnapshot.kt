// Stand-in for Firebase Firestore's snapshots: the stored fields of a document (none when it does
// not exist), and the documents a query matched.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(val id: String, private val fields: Map<String, Any?>?) {

    fun exists() = fields != null

    /**
     * A fresh object built from the stored fields, or null when the document does not exist.
     */
    fun <T> toObject(valueType: Class<T>): T? = fields?.let { decodeBean(it, valueType) }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)
