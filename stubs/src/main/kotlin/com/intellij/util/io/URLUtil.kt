// Stand-in for the platform's URL helpers.
package com.intellij.util.io

object URLUtil {
  const val JAR_SEPARATOR = "!/"
  /** A URL with a scheme: scheme://rest. */
  @JvmField val URL_PATTERN: java.util.regex.Pattern = java.util.regex.Pattern.compile("\\b[a-zA-Z][a-zA-Z0-9+.-]*://.*")
  /** A jar URL split into the jar's path and the entry's path; null when it is not a jar URL. */
  @JvmStatic fun splitJarUrl(url: String): Pair<String, String>? {
    val i = url.indexOf(JAR_SEPARATOR)
    if (i < 0) return null
    return url.substring(0, i).removePrefix("jar:").removePrefix("file:") to url.substring(i + JAR_SEPARATOR.length)
  }
}
