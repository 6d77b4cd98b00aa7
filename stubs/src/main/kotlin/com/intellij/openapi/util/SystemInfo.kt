// Stand-in for the platform's facts about the operating system, read from the JVM.
package com.intellij.openapi.util

object SystemInfo {
  private val osName: String = System.getProperty("os.name").lowercase()
  @JvmField val isWindows: Boolean = osName.startsWith("windows")
  @JvmField val isMac: Boolean = osName.startsWith("mac")
  @JvmField val isLinux: Boolean = osName.startsWith("linux")
  @JvmField val isUnix: Boolean = !isWindows
  @JvmField val OS_NAME: String = System.getProperty("os.name")
  @JvmField val OS_VERSION: String = System.getProperty("os.version")
  @JvmField val OS_ARCH: String = System.getProperty("os.arch")
}
