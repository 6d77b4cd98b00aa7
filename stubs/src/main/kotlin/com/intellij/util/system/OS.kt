// Stand-in for the platform's operating system and processor architecture facts, read from the JVM.
package com.intellij.util.system

enum class OS {
  Windows, macOS, Linux, FreeBSD, Other;

  companion object {
    @JvmField val CURRENT: OS = System.getProperty("os.name").lowercase().let {
      when {
        it.startsWith("windows") -> Windows
        it.startsWith("mac") -> macOS
        it.startsWith("linux") -> Linux
        it.startsWith("freebsd") -> FreeBSD
        else -> Other
      }
    }
  }
}

enum class CpuArch {
  X86, X86_64, ARM32, ARM64, OTHER, UNKNOWN;

  companion object {
    @JvmField val CURRENT: CpuArch = when (System.getProperty("os.arch").lowercase()) {
      "x86", "i386", "i686" -> X86
      "amd64", "x86_64" -> X86_64
      "arm", "arm32" -> ARM32
      "aarch64", "arm64" -> ARM64
      else -> OTHER
    }
  }
}
