/*
 * Returns a copy of the DotNetExecutable with executableType set from the file at exePath.
 */
@file:JvmName("ExecutableFileUtilKt")

package com.jetbrains.rider.run.environment

import com.jetbrains.rider.runtime.DotNetExecutable
import java.nio.file.Paths

suspend fun DotNetExecutable.withDetectedExecutableType(): DotNetExecutable {
  val executableType = ExecutableFileUtil.readType(Paths.get(exePath))
  return copy(executableType = executableType)
}
