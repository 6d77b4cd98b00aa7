package com.jetbrains.rider.util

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
