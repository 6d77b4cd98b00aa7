package com.jetbrains.rider

import com.jetbrains.rider.util.OSKind

/**
 * A path on a (possibly remote) machine, written the way that machine writes paths; [sftpPath] is
 * the same path as an SFTP server names it.
 */
data class PathInfo(val path: String, val osKind: OSKind, val cpuKind: CPUKind? = null) {
  private val separator: Char get() = if (osKind == OSKind.Windows) '\\' else '/'

  val sftpPath: String
    get() = if (osKind == OSKind.Windows) "/" + path.replace('\\', '/') else path

  /** The path of [relative] under this one; '/' in [relative] becomes this machine's separator. */
  fun appendPath(relative: String): PathInfo {
    val rel = relative.replace('/', separator).trimStart(separator)
    val base = path.trimEnd(separator)
    return copy(path = "$base$separator$rel")
  }
}
