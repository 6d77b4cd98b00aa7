/*
 * Reads the registry flag for Mono mixed-mode debugging, defaulting to off.
 */
package com.jetbrains.rider.debugger.mixed.mode

import com.intellij.openapi.util.registry.Registry

internal fun isMixedModeDebugFeatureEnabled(): Boolean {
  return Registry.`is`("rider.debugger.enable.mono.mixed.mode", false)
}
