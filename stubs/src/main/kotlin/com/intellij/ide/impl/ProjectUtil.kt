// Stand-in for the platform's project helpers of the welcome screen: the folder new projects go to.
package com.intellij.ide.impl

object ProjectUtil {
  /** The folder new projects are created in: the `ide.projects.dir` setting, else the user's home. */
  @JvmStatic fun getBaseDir(): String = System.getProperty("ide.projects.dir") ?: System.getProperty("user.home")
}
