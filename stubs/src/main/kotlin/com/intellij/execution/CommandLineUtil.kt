// Stand-in for the platform's command line helpers: the Windows shell's name.
package com.intellij.execution

object CommandLineUtil {
  @JvmStatic fun getWinShellName(): String = "cmd.exe"
}
