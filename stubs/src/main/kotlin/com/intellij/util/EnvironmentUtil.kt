// Stand-in for the platform's environment reader: the environment of this process.
package com.intellij.util

object EnvironmentUtil {
  @JvmStatic fun getValue(name: String): String? = System.getenv(name)
  @JvmStatic fun getEnvironmentMap(): Map<String, String> = System.getenv()
}
