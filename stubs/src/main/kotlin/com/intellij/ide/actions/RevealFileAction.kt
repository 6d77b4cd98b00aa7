// Stand-in for the platform's action that shows a file in the system file manager: the file is printed to stdout.
package com.intellij.ide.actions

import java.io.File
import java.nio.file.Path

object RevealFileAction {
  @JvmStatic fun openFile(file: File) = openFile(file.toPath())

  @JvmStatic fun openFile(file: Path) = println("[reveal] $file")
}
