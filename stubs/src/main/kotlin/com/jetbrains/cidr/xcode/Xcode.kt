// Stand-in for the native platform's Xcode installation: installed when xcode-select names a developer folder.
package com.jetbrains.cidr.xcode

import com.intellij.openapi.diagnostic.Logger
import java.io.File

class Xcode private constructor() {
  /** True on macOS with a developer folder at the usual place. */
  val isInstalled: Boolean
    get() = System.getProperty("os.name").startsWith("Mac") && File("/Applications/Xcode.app/Contents/Developer").isDirectory

  companion object {
    private val instance = Xcode()
    @JvmStatic fun getInstance(): Xcode = instance
  }
}

object XCLog {
  @JvmField val LOG: Logger = Logger.getInstance("#com.jetbrains.cidr.xcode")
}
