// Stand-in for the protocol platform's structured log of measurements: lines go to the logger at info level.
package com.jetbrains.rd.platform.diagnostics

import com.intellij.openapi.diagnostic.Logger

/** The key of a measurement as it is logged; this host adds no prefix. */
fun getFullKey(key: String): String = key

fun Logger.sendStructuredLog(message: String) = info(message)
