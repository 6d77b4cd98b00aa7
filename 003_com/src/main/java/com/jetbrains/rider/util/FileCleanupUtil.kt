package com.jetbrains.rider.util

import com.intellij.openapi.diagnostic.Logger
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.deleteRecursively

/** Deletes files that an older layout left behind; a failure is logged, never thrown. */
object FileCleanupUtil {
  @OptIn(kotlin.io.path.ExperimentalPathApi::class)
  fun cleanupFile(path: Path, logger: Logger) {
    if (!Files.exists(path)) return
    try {
      path.deleteRecursively()
      logger.info("Removed '$path'")
    }
    catch (e: IOException) {
      logger.warn("Cannot remove '$path'", e)
    }
  }
}
