package com.jetbrains.rider.build

import com.jetbrains.rider.model.BuildTarget

/**
 * A build to run: the target, the project files ([projectPaths]; empty means the whole solution)
 * and how it runs (diagnostic output, no UI, switching to the build tool window, rebuilding
 * up-to-date projects, skipping restore).
 */
data class BuildParameters(
  val target: BuildTarget,
  val projectPaths: List<String>,
  val diagnosticsMode: Boolean = false,
  val silentMode: Boolean = false,
  val autoSwitch: Boolean = false,
  val forceBuild: Boolean = false,
  val noRestore: Boolean = false,
)
