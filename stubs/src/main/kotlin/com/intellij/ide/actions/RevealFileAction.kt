// Stand-in for the platform's action that shows a file in the system file manager: the file is printed to stdout.
package com.intellij.ide.actions

import java.io.File
import java.nio.file.Path

object RevealFileAction {
  /** Every file revealed, for the launcher and the tests to read. */
  val revealed = java.util.concurrent.CopyOnWriteArrayList<Path>()

  @JvmStatic fun openFile(file: File) = openFile(file.toPath())

  @JvmStatic fun openFile(file: Path) {
    revealed.add(file)
    println("[reveal] $file")
  }
}
