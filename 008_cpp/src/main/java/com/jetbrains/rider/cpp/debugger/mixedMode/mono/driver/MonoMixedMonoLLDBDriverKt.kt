/*
 * Declares a module-internal logger tied to the MonoMixedMonoLLDBDriver class.
 */
package com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver

import com.intellij.openapi.diagnostic.Logger

internal val logger = Logger.getInstance(MonoMixedMonoLLDBDriver::class.java)
