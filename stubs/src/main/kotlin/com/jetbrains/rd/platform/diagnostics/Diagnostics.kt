// Stand-in for the protocol platform's diagnostics helpers: timed calculations logged at debug level.
package com.jetbrains.rd.platform.diagnostics

import com.intellij.openapi.diagnostic.Logger

/** Runs [calculation], logging how long it took. */
inline fun <T> Logger.doCalculation(name: String, calculation: () -> T): T {
  val start = System.nanoTime()
  try {
    return calculation()
  } finally {
    debug("$name took ${(System.nanoTime() - start) / 1_000_000} ms")
  }
}
