// Stand-in for the platform's zip helpers: extract an archive into a folder (java.util.zip).
package com.intellij.util.io

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipInputStream

object ZipUtil {
  /** Extracts [archive] into [target]; [filter] (when given) picks entries by name; [overwrite] replaces files that are there. */
  @JvmStatic fun extract(archive: Path, target: Path, filter: ((String) -> Boolean)?, overwrite: Boolean) {
    val root = target.toAbsolutePath().normalize()
    ZipInputStream(Files.newInputStream(archive)).use { zip ->
      while (true) {
        val entry = zip.nextEntry ?: break
        if (filter != null && !filter(entry.name)) continue
        val file = root.resolve(entry.name).normalize()
        if (!file.startsWith(root)) throw IOException("Entry ${entry.name} is outside the target folder")
        if (entry.isDirectory) Files.createDirectories(file)
        else if (overwrite || !Files.exists(file)) {
          Files.createDirectories(file.parent)
          Files.newOutputStream(file).use { zip.copyTo(it) }
        }
      }
    }
  }
}
