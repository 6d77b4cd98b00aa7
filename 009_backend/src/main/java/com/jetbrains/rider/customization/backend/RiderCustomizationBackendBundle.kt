/*
 * Resolves localized strings from the properties bundle named by BUNDLE, formatting each message
 * with the given vararg parameters.
 */
package com.jetbrains.rider.customization.backend

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

object RiderCustomizationBackendBundle : DynamicBundle(RiderCustomizationBackendBundle::class.java, BUNDLE) {
    fun message(
        @PropertyKey(resourceBundle = BUNDLE) key: String,
        vararg params: Any,
    ): String = getMessage(key, *params)
}
