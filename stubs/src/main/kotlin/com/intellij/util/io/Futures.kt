// Stand-in for the platform's coroutine await on futures.
package com.intellij.util.io

import kotlinx.coroutines.future.await as awaitStage
import java.util.concurrent.CompletableFuture

suspend fun <T> CompletableFuture<T>.await(): T = awaitStage()
