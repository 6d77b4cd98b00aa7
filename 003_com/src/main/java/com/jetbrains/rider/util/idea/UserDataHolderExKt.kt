package com.jetbrains.rider.util.idea

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import org.jetbrains.annotations.ApiStatus
import kotlin.properties.ReadWriteProperty

/**
 * Delegate to store and retrieve data in/from [UserDataHolder].
 *
 * @param key Key to store data under
 * @param lazyDefaultValue Function to define default value of the property
 */
@Suppress("unused")
@ApiStatus.ScheduledForRemoval
@Deprecated(message = "This API was moved to rd-platform",
            level = DeprecationLevel.WARNING,
            replaceWith = ReplaceWith("com.jetbrains.rd.platform.util.userData"))
/**
 * Only forwards key and lazyDefaultValue to com.jetbrains.rd.platform.util.userData, so reads,
 * writes and default handling are entirely that function's.
 */
fun <TThis : UserDataHolder, TValue : Any> userData(key: Key<TValue>,
                                                         lazyDefaultValue: (TThis) -> TValue): ReadWriteProperty<TThis, TValue> =
  com.jetbrains.rd.platform.util.userData(key, lazyDefaultValue)
