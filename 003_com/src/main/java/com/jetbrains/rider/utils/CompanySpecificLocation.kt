/*
 * Resolves the temp folder once, on the first read of tempFolder, and keeps it for the life of the
 * process. A non-empty JET_TEMP_DIR environment variable wins; otherwise the folder is a JetBrains
 * subfolder of java.io.tmpdir.
 */
package com.jetbrains.rider.utils

import java.io.File

object CompanySpecificLocation {

  const val JET_LOCAL_APPDATA_DIR: String = "JET_LOCAL_APPDATA_DIR"
  const val JET_ROAMING_APPDATA_DIR: String = "JET_ROAMING_APPDATA_DIR"
  const val JET_TEMP_DIR: String = "JET_TEMP_DIR"

  val tempFolder: File
    get() = getCachedTempFolder()

  private val ourTemp: File by lazy(::resolveTempDirectory)

  private fun getCachedTempFolder(): File = 
    ourTemp
  
  private fun resolveTempDirectory(): File {
    val tempDir = System.getenv(JET_TEMP_DIR).orEmpty()
    // An unset variable and an empty one both take the fallback, because orEmpty turns null into
    // an empty string.
    return if (tempDir.isNotEmpty()) File(tempDir) else File(System.getProperty("java.io.tmpdir"), "JetBrains")
  }
}
