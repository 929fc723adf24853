// Stand-in for Firebase Firestore's @ServerTimestamp: the store writes the time of the write into a
// property that carries it and is null. On a Kotlin constructor property it lands on the field.
package com.google.firebase.firestore

@Target(AnnotationTarget.FIELD)
annotation class ServerTimestamp
