// Stand-in for the platform's path helpers: separators of this system.
package com.intellij.util

import java.io.File

object PathUtil {
  @JvmStatic fun toSystemDependentName(path: String?): String = (path ?: "").replace('/', File.separatorChar).replace('\\', File.separatorChar)
  @JvmStatic fun toSystemIndependentName(path: String): String = path.replace('\\', '/')
  @JvmName("toSystemIndependentNameOrNull") @JvmStatic fun toSystemIndependentName(path: String?): String? = path?.replace('\\', '/')
  @JvmStatic fun getFileName(path: String): String = toSystemIndependentName(path).trimEnd('/').substringAfterLast('/')
}
