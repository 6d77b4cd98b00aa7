// Stand-in for the platform's safe cast helper.
package com.intellij.util

inline fun <reified T> Any?.asSafely(): T? = this as? T
