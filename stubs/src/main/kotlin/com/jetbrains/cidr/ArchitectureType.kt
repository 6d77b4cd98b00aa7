// Stand-in for the native debugger platform's processor architectures.
package com.jetbrains.cidr

enum class ArchitectureType(val id: String) {
  X86("i386"), X86_64("x86_64"), ARM64("arm64");

  companion object {
    /** The architecture this JVM runs on. */
    @JvmStatic fun forVmCpu(): ArchitectureType = when (System.getProperty("os.arch")) {
      "aarch64", "arm64" -> ARM64
      "x86", "i386" -> X86
      else -> X86_64
    }
  }
}
