// Stand-in for Firebase Firestore's references and queries: collections, documents, equality
// queries and write batches over the in-process store of FirebaseFirestore.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collection: String,
    private val filters: List<Pair<String, Any?>>
) {

    fun whereEqualTo(field: String, value: Any?) = Query(firestore, collection, filters + (field to value))

    fun get(): Task<QuerySnapshot> = task {
        QuerySnapshot(firestore.read(collection)
            .filter { (_, fields) -> filters.all { (field, value) -> fields[field] == value } }
            .map { (id, fields) -> DocumentSnapshot(id, fields) })
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, collection: String) :
    Query(firestore, collection, emptyList()) {

    /**
     * A reference under a newly generated id.
     */
    fun document() = document(newDocumentId())

    /**
     * The whole path becomes the id here, whereas the real one reads slashes as nested
     * collections.
     */
    fun document(documentPath: String) = DocumentReference(firestore, collection, documentPath)

    fun add(data: Any): Task<DocumentReference> = task {
        val ref = document()
        firestore.store(listOf(ref to data))
        ref
    }
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    internal val collection: String,
    val id: String
) {

    fun set(data: Any): Task<Void> = task {
        firestore.store(listOf(this to data))
        null
    }

    fun get(): Task<DocumentSnapshot> = task { DocumentSnapshot(id, firestore.read(collection)[id]) }
}

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {

    private val writes = mutableListOf<Pair<DocumentReference, Any>>()

    fun set(documentRef: DocumentReference, data: Any): WriteBatch {
        writes.add(documentRef to data)
        return this
    }

    /**
     * Unlike the real batch, this one can be committed again, rewriting the same writes.
     */
    fun commit(): Task<Void> = task {
        firestore.store(writes)
        null
    }
}
