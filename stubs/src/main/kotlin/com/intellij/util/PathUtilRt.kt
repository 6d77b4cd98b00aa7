// Stand-in for the platform's path helpers that need no file system.
package com.intellij.util

object PathUtilRt {
  private val windowsReserved = setOf("CON", "PRN", "AUX", "NUL") + (1..9).flatMap { listOf("COM$it", "LPT$it") }

  /** Whether [name] can be a file name on any usual OS; [strict] also refuses names Windows reserves. */
  @JvmStatic fun isValidFileName(name: String, strict: Boolean): Boolean {
    if (name.isEmpty() || name == "." || name == "..") return false
    if (name.any { it == '/' || it == '\\' || it == ':' || it == '*' || it == '?' || it == '"' || it == '<' || it == '>' || it == '|' || it.code < 32 }) return false
    if (strict && name.substringBefore('.').uppercase() in windowsReserved) return false
    return true
  }

  @JvmStatic fun getFileName(path: String): String = path.trimEnd('/', '\\').substringAfterLast('/').substringAfterLast('\\')
}
