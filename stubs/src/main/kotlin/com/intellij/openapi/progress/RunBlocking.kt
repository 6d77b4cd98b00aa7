// Stand-in for the platform's blocking run of a suspending block, cancellable with the calling thread.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking { action() }

fun <T> runBlockingMaybeCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking { action() }
