package com.jetbrains.rider.util

/** The operating system family of a machine the IDE runs or debugs on. */
enum class OSKind {
  Windows, Linux, MacOS, FreeBSD;

  companion object {
    fun current(osName: String = System.getProperty("os.name")): OSKind {
      val name = osName.lowercase()
      return when {
        name.startsWith("windows") -> Windows
        name.startsWith("mac") -> MacOS
        name.contains("freebsd") -> FreeBSD
        else -> Linux
      }
    }
  }
}
