// Stand-in for the Firebase object of firebase-common-ktx: the receiver that the ktx extensions
// (Firebase.dynamicLinks) hang on.
package com.google.firebase.ktx

object Firebase
