// Stand-in for the platform's network helpers; this host has no advice for network errors.
package com.intellij.util.io

import java.io.IOException

object NetUtils {
  fun getNetworkErrorSolutionMessage(error: IOException, forProxy: Boolean): String? = null
}
