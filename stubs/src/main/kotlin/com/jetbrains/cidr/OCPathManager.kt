// Stand-in for the native platform's paths of the user's folders.
package com.jetbrains.cidr

import java.io.File

object OCPathManager {
  /** A file under ~/Library. */
  @JvmStatic fun getUserLibrarySubFile(relativePath: String): File = File(System.getProperty("user.home"), "Library/$relativePath")
}
