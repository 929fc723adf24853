// Stand-in for Firebase Firestore: an in-process replacement of the database server. Documents live
// in memory for the life of the process, grouped by collection and id. An object is kept as its
// property values (read with its getters, those marked @Exclude left out, a null @ServerTimestamp
// property given the time of the write), never as the caller's instance, so every read builds a
// fresh object through its no-argument constructor and setters.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.UUID

class FirebaseFirestore private constructor() {

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }

    // collection name -> document id -> stored fields
    private val collections = mutableMapOf<String, MutableMap<String, Map<String, Any?>>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    fun batch() = WriteBatch(this)

    /**
     * Empties the store.
     */
    fun clearPersistence(): Task<Void> {
        synchronized(collections) { collections.clear() }
        return Tasks.forResult(null)
    }

    /**
     * Every object is turned into fields before any is stored, so the writes land all or none.
     */
    internal fun store(writes: List<Pair<DocumentReference, Any>>) {
        val now = Timestamp.now()
        val documents = writes.map { (ref, obj) -> ref to encodeBean(obj, now) }
        synchronized(collections) {
            documents.forEach { (ref, fields) ->
                collections.getOrPut(ref.collection) { linkedMapOf() }[ref.id] = fields
            }
        }
    }

    internal fun read(collection: String): Map<String, Map<String, Any?>> =
        synchronized(collections) { collections[collection]?.toMap() ?: emptyMap() }
}

internal fun newDocumentId() = UUID.randomUUID().toString().replace("-", "").take(20)

/**
 * A completed task: listeners run on the main thread, as the served Task API posts them there.
 */
internal fun <T> task(block: () -> T?): Task<T> = try {
    Tasks.forResult(block())
} catch (e: Exception) {
    Tasks.forException(e)
}

private fun encode(value: Any?, now: Timestamp): Any? = when (value) {
    null, is String, is Number, is Boolean, is Timestamp -> value
    is List<*> -> value.map { encode(it, now) }
    else -> encodeBean(value, now)
}

private fun encodeBean(obj: Any, now: Timestamp): Map<String, Any?> = obj.javaClass.methods
    .filter { it.isGetter() && !it.isAnnotationPresent(Exclude::class.java) }
    .associate { getter ->
        val name = getter.propertyName()
        val value = getter.invoke(obj)
        name to (if (value == null && obj.javaClass.hasServerTimestamp(name)) now else encode(value, now))
    }

internal fun <T> decodeBean(fields: Map<String, Any?>, type: Class<T>): T {
    val obj = type.getDeclaredConstructor().newInstance()
    type.methods
        .filter { it.name.startsWith("set") && it.parameterCount == 1 && fields.containsKey(it.propertyName()) }
        .forEach { setter -> setter.invoke(obj, decode(fields[setter.propertyName()], setter.genericParameterTypes[0])) }
    return obj
}

@Suppress("UNCHECKED_CAST")
private fun decode(value: Any?, type: Type): Any? = when (value) {
    is Map<*, *> -> decodeBean(value as Map<String, Any?>, type as Class<*>)
    is List<*> -> {
        val item = (type as? ParameterizedType)?.actualTypeArguments?.get(0)
        val itemType = if (item is WildcardType) item.upperBounds[0] else item ?: Any::class.java
        value.mapTo(ArrayList()) { decode(it, itemType) }
    }
    else -> value
}

private fun Method.isGetter() = parameterCount == 0 && !Modifier.isStatic(modifiers) &&
        declaringClass != Any::class.java &&
        (name.startsWith("get") && name.length > 3 ||
                name.startsWith("is") && name.length > 2 && returnType == Boolean::class.javaPrimitiveType)

// getImageURL, isHidden and setImageURL give imageURL, hidden and imageURL.
private fun Method.propertyName() =
    name.removePrefix(if (name.startsWith("is")) "is" else name.take(3)).replaceFirstChar { it.lowercaseChar() }

// Kotlin puts @ServerTimestamp of a constructor property on its backing field.
private fun Class<*>.hasServerTimestamp(name: String) = generateSequence(this) { it.superclass }
    .any { type -> type.declaredFields.any { it.name == name && it.isAnnotationPresent(ServerTimestamp::class.java) } }
