// Stand-in for the platform's Process.awaitExit(): suspends until the process ends, without holding a thread.
package com.intellij.util.io

import kotlinx.coroutines.future.await

/** The exit code, once the process has ended. */
suspend fun Process.awaitExit(): Int = onExit().await().exitValue()
