// Stand-in for the platform's Path.delete(): removes a file or a whole folder, if present.
package com.intellij.util.io

import java.nio.file.Files
import java.nio.file.Path

/** Deletes this file, or this folder with everything in it; nothing when it does not exist. */
fun Path.delete() {
  if (!Files.exists(this)) return
  if (Files.isDirectory(this)) Files.walk(this).use { paths -> paths.sorted(Comparator.reverseOrder()).forEach { Files.deleteIfExists(it) } }
  else Files.deleteIfExists(this)
}
