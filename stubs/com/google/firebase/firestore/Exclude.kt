// Stand-in for Firebase Firestore's @Exclude: a property whose getter carries it (Kotlin
// @get:Exclude) is not stored.
package com.google.firebase.firestore

@Target(AnnotationTarget.PROPERTY_GETTER)
annotation class Exclude
