// Stand-in for IceKick's extensions (com.tinsuke.icekick.extension): serialState properties and
// the freezing of their values into an instance state. Written from the project's callers.
package com.tinsuke.icekick.extension

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Keeps the property's value. Values live here until freezeInstanceState saves them; an object
 * that never freezes (a Fragment here) keeps them only as long as it lives.
 */
class SerialState<T>(internal var value: T) : ReadWriteProperty<Any, T> {

    override fun getValue(thisRef: Any, property: KProperty<*>): T = value

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        this.value = value
    }
}

fun <T> serialState(default: T): ReadWriteProperty<Any, T> = SerialState(default)

private const val KEY_SUPER_STATE = "icekick_super_state"

/**
 * The serialState delegates of this object, found through the fields Kotlin keeps them in, each
 * keyed by its class and field name.
 */
private fun Any.serialStates(): Map<String, SerialState<Any?>> =
        generateSequence<Class<*>>(javaClass) { it.superclass }
                .flatMap { cls -> cls.declaredFields.asSequence().map { cls to it } }
                .filter { (_, field) -> field.type == ReadWriteProperty::class.java }
                .mapNotNull { (cls, field) ->
                    field.isAccessible = true
                    @Suppress("UNCHECKED_CAST")
                    (field.get(this) as? SerialState<Any?>)?.let { "${cls.name}.${field.name}" to it }
                }
                .toMap()

/**
 * A Bundle holding superState and the values of this object's serialState properties.
 */
fun Any.freezeInstanceState(superState: Parcelable?): Parcelable {
    val bundle = Bundle()
    bundle.putParcelable(KEY_SUPER_STATE, superState)
    serialStates().forEach { (key, state) -> bundle.putSerializable(key, state.value as Serializable?) }
    return bundle
}

/**
 * Puts the values frozen in state back into this object's serialState properties and returns the
 * super state frozen with them.
 */
fun Any.unfreezeInstanceState(state: Parcelable?): Parcelable? {
    val bundle = state as Bundle
    serialStates().forEach { (key, serialState) -> serialState.value = bundle.getSerializable(key) }
    return bundle.getParcelable(KEY_SUPER_STATE)
}
