/*
 * Reports whether the process runs elevated on Windows by running `net session` once and caching
 * the answer; other systems get false without a probe.
 */
package com.jetbrains.rider.utils

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import kotlin.LazyThreadSafetyMode

object WindowsElevationUtil {
  private val LOG = Logger.getInstance(WindowsElevationUtil.javaClass)

  /**
   * With PUBLICATION, concurrent first readers may each run the probe, and the first stored result
   * is kept.
   */
  private val cachedUnderElevation by lazy(mode = LazyThreadSafetyMode.PUBLICATION) { probeUnderElevation() }

  @get:JvmName("isUnderElevation")
  val isUnderElevation: Boolean
    get() = cachedUnderElevation

  private fun probeUnderElevation(): Boolean {
    if (!SystemInfo.isWindows) return false

    val cmd = "cmd /c net session >nul 2>&1"

    return try {
      // Exit code 0 means elevated; any other code or thrown error gives false.
      Runtime.getRuntime().exec(cmd).waitFor() == 0
    }
    catch (e: Throwable) {
      LOG.warn("Unexpected error running '$cmd': ${e.message}", e)
      false
    }
  }
}
