// Stand-in for the platform's well-known folders: under the folder that -Dstandin.home names, else a folder in the temp dir.
package com.intellij.openapi.application

import java.nio.file.Files
import java.nio.file.Path

object PathManager {
  private val home: Path by lazy {
    val dir = System.getProperty("standin.home")?.let { Path.of(it) } ?: Path.of(System.getProperty("java.io.tmpdir"), "standin-home")
    Files.createDirectories(dir)
  }
  private fun dir(name: String): Path = Files.createDirectories(home.resolve(name))

  @JvmStatic fun getLogDir(): Path = dir("log")
  @JvmStatic fun getConfigDir(): Path = dir("config")
  @JvmStatic fun getOriginalConfigDir(): Path = getConfigDir()
  @JvmStatic fun getSystemDir(): Path = dir("system")
  @JvmStatic fun getConfigPath(): String = getConfigDir().toString()
}
