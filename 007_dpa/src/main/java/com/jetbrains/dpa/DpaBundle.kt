package com.jetbrains.dpa

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

const val DPA_BUNDLE = "messages.DpaBundle"

object DpaBundle : DynamicBundle(DpaBundle::class.java, DPA_BUNDLE) {
    fun message(@PropertyKey(resourceBundle = DPA_BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
