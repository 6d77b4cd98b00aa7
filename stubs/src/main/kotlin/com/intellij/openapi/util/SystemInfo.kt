// Stand-in for the platform's facts about the operating system, read from the JVM.
package com.intellij.openapi.util

object SystemInfo {
  private val osName: String = System.getProperty("os.name").lowercase()
  @JvmField val isWindows: Boolean = osName.startsWith("windows")
  @JvmField val isMac: Boolean = osName.startsWith("mac")
  @JvmField val isUnix: Boolean = !isWindows
  @JvmField val OS_NAME: String = System.getProperty("os.name")
  @JvmField val OS_VERSION: String = System.getProperty("os.version")
  @JvmField val OS_ARCH: String = System.getProperty("os.arch")

  /** Whether the OS version is [version] ("10.15", "14.2.1") or later, comparing the dotted numbers. */
  @JvmStatic fun isOsVersionAtLeast(version: String): Boolean {
    fun parts(v: String) = v.split('.', '-').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
    val have = parts(OS_VERSION)
    val want = parts(version)
    for (i in 0 until maxOf(have.size, want.size)) {
      val a = have.getOrElse(i) { 0 }
      val b = want.getOrElse(i) { 0 }
      if (a != b) return a > b
    }
    return true
  }
}
