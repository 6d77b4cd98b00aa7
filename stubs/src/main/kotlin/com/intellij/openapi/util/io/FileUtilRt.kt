// Stand-in for the platform's file name helpers: the extension is what follows the last dot of the last path segment.
package com.intellij.openapi.util.io

object FileUtilRt {
  private fun extensionDot(name: String): Int = name.lastIndexOf('.').takeIf { it > name.lastIndexOf('/') } ?: -1

  @JvmStatic fun getNameWithoutExtension(name: String): String = extensionDot(name).let { if (it < 0) name else name.substring(0, it) }

  @JvmStatic fun getExtension(name: String): String = extensionDot(name).let { if (it < 0) "" else name.substring(it + 1) }
}
