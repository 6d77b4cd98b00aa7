// Stand-in for the platform's file helpers: temporary files and a few plain operations, handed on to java.io.
package com.intellij.openapi.util.io

import java.io.File

object FileUtil {
  @JvmStatic fun createTempFile(prefix: String, suffix: String?): File = File.createTempFile(prefix, suffix)
  @JvmStatic fun createTempFile(prefix: String, suffix: String?, deleteOnExit: Boolean): File =
    createTempFile(prefix, suffix).also { if (deleteOnExit) it.deleteOnExit() }
  @JvmStatic fun delete(file: File): Boolean = file.deleteRecursively()
  @JvmStatic fun toSystemIndependentName(path: String): String = path.replace('\\', '/')
  @JvmStatic fun getTempDirectory(): String = System.getProperty("java.io.tmpdir")
  @JvmStatic fun createTempDirectory(prefix: String, suffix: String?, deleteOnExit: Boolean): File =
    java.nio.file.Files.createTempDirectory(prefix + (suffix ?: "")).toFile().also { if (deleteOnExit) it.deleteOnExit() }
  /** [file]'s path relative to [base] with '/' between names; null when it does not lie under [base]. */
  @JvmStatic fun getRelativePath(base: File, file: File): String? {
    val b = base.absoluteFile.normalize()
    val f = file.absoluteFile.normalize()
    return if (f.startsWith(b)) f.relativeTo(b).path.replace(File.separatorChar, '/') else null
  }
  @JvmStatic fun filesEqual(a: File?, b: File?): Boolean =
    if (a == null || b == null) a === b else a.absoluteFile.normalize() == b.absoluteFile.normalize()
}
