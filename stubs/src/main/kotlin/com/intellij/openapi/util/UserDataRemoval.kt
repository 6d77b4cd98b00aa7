// Stand-in for the platform's helper that takes a value out of a user-data holder.
package com.intellij.openapi.util

/** Removes the value of [key] and returns what it was. */
fun <T> UserDataHolder.removeUserData(key: Key<T>): T? = getUserData(key).also { putUserData(key, null) }
