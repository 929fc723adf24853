/*
 * Declares the data store contract for BaseModel objects, covering writes, reads and anonymous
 * sign-in. All members except uid and set return their results through callbacks.
 */
package by.pellarex.stqr.interactors

import by.pellarex.stqr.model.BaseModel

interface DataFacade {
    fun uid(): String?
    fun <T : BaseModel> set(obj: T, id: String)
    fun <T : BaseModel> add(obj: T, callback: ((id: String?) -> Unit)?)
    fun <T : BaseModel> addAll(objects: List<T>, callback: (success: Boolean) -> Unit)
    fun <T : BaseModel> get(type: Class<T>, id: String, callback: (obj: T?) -> Unit)
    fun <T : BaseModel> getAll(type: Class<T>, field: String, value: String, callback: (obj: List<T>) -> Unit)
    fun authAnonymously(callback: (uid: String?) -> Unit)
}
