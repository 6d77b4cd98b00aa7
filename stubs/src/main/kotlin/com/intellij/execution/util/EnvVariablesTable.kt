// Stand-in for the platform's environment variables table: reading NAME=value lines.
package com.intellij.execution.util

object EnvVariablesTable {
  /** The variables of NAME=value lines; blank lines and lines starting with '#' are skipped. */
  @JvmStatic fun parseEnvsFromText(text: String): Map<String, String> {
    val result = LinkedHashMap<String, String>()
    for (line in text.lines()) {
      val trimmed = line.trim()
      if (trimmed.isEmpty() || trimmed.startsWith("#")) continue
      val eq = trimmed.indexOf('=')
      if (eq <= 0) continue
      result[trimmed.substring(0, eq).trim()] = trimmed.substring(eq + 1).trim().removeSurrounding("\"")
    }
    return result
  }
}
