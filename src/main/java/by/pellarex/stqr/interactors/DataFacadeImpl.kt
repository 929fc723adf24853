/*
 * Stores and reads BaseModel objects in Firestore and handles anonymous Firebase Auth sign-in.
 * Each data method turns the model class into a collection name through baseTypeName, so each type
 * maps to one collection. The asynchronous Firestore result then goes to a callback, or for set
 * only to a log line. Reads copy the Firestore document id into the model's id field after
 * parsing, because toObject fills in only the stored fields.
 */
package by.pellarex.stqr.interactors

import by.pellarex.stqr.model.BaseModel

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

internal class DataFacadeImpl : DataFacade {
    private val auth = FirebaseAuth.getInstance()
    private val firestore = FirebaseFirestore.getInstance()

    /**
     * Firestore generates the document id and the callback receives it, or null on failure. The
     * callback is optional, so passing null just drops the result.
     */
    override fun <T : BaseModel> add(obj: T, callback: ((String?) -> Unit)?) {
        val baseName = obj.javaClass.baseTypeName()
        firestore.collection(baseName)
            .add(obj)
            .addOnSuccessListener { documentReference ->
                callback?.invoke(documentReference.id)
                println("Storage: add $baseName")
            }
            .addOnFailureListener { e ->
                callback?.invoke(null)
                println("Storage error: ${e.message}")
            }
    }

    override fun <T : BaseModel> addAll(objects: List<T>, callback: (Boolean) -> Unit) {
        // first() throws on an empty list. Every object goes to the collection of the first
        // element's type, even if later elements are other subclasses.
        val baseName = objects.first().javaClass.baseTypeName()
        // A write batch commits all documents atomically, so the callback gets a single true or
        // false for the whole list.
        val batch = firestore.batch()
        objects.forEach {
            val ref = firestore.collection(baseName).document()
            batch.set(ref, it)
        }
        batch.commit()
            .addOnSuccessListener { result ->
                callback(true)
                println("Storage: batch add $baseName")
            }
            .addOnFailureListener { e ->
                callback(false)
                println("Storage batch add error: ${e.message}")
            }
    }

    /**
     * Creates or overwrites the document at the given id. There is no callback, so callers cannot
     * learn whether the write succeeded.
     */
    override fun <T : BaseModel> set(obj: T, id: String) {
        val baseName = obj.javaClass.baseTypeName()
        firestore.collection(baseName).document(id)
            .set(obj)
            .addOnSuccessListener {
                println("Storage: set $id")
            }
            .addOnFailureListener { e ->
                println("Storage error: ${e.message}")
            }
    }

    override fun <T : BaseModel> get(type: Class<T>, id: String, callback: (T?) -> Unit) {
        val baseName = type.baseTypeName()
        firestore.collection(baseName).document(id).get()
            .addOnSuccessListener { snapshot ->
                if (snapshot.exists()) {
                    // toObject can return null, in which case the callback also receives null.
                    val parsedObj = snapshot.toObject(type)
                    parsedObj?.let {
                        it.id = snapshot.id
                    }
                    callback(parsedObj)
                } else {
                    println("Storage error: $id not exists")
                    callback(null)
                }
            }
            .addOnFailureListener { e ->
                callback(null)
                println("Storage error: ${e.message}")
            }
    }

    override fun <T : BaseModel> getAll(type: Class<T>, field: String, value: String, callback: (List<T>) -> Unit) {
        val baseName = type.baseTypeName()
        // Matches only documents whose field equals the value as a string. A failed query yields
        // an empty list, the same as no matches.
        firestore.collection(baseName).whereEqualTo(field, value).get()
            .addOnSuccessListener { snapshot ->
                val results = mutableListOf<T>()
                snapshot.documents.forEach { doc ->
                    val parsedObj = doc.toObject(type)
                    // Documents that fail to map to the type are skipped without any log line.
                    parsedObj?.let {
                        it.id = doc.id
                        results.add(it)
                    }
                }
                callback(results)
            }
            .addOnFailureListener { e ->
                callback(emptyList())
                println("Storage getAll error: ${e.message}")
            }
    }

    /**
     * Takes the simple class name, lowercases it and appends s, so a class named a.b.Note gives
     * the collection notes. A nested class keeps its $ part, since only dots are split.
     */
    private fun <T : BaseModel> Class<T>.baseTypeName() : String {
        val lastName = this.name.split('.').last()
        return "${lastName.toLowerCase()}s"
    }

    override fun uid(): String {
        // Returns an empty string when no user is signed in.
        return auth.currentUser?.uid ?: ""
    }

    override fun authAnonymously(callback: (String?) -> Unit) {
        // An already signed-in user is reused, so signInAnonymously runs only when there is no
        // current user.
        val cu = auth.currentUser
        if (cu == null) {
            auth.signInAnonymously()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val uid = auth.currentUser?.uid
                        callback(uid)
                        println("signInAnonymously:success uid:$uid")
                    } else {
                        callback(null)
                        println("signInAnonymously:failure")
                    }
                }
        } else {
            callback(cu.uid)
            println("firebase uid: ${cu.uid}")
        }
    }
}
