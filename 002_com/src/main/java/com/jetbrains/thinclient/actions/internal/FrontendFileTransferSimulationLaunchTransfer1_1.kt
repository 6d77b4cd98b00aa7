/*
 * Suspends the caller until the held future completes; if the future fails, the call throws that
 * failure.
 */
package com.jetbrains.thinclient.actions.internal

import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.future.await

internal class FrontendFileTransferSimulationLaunchTransfer1_1(private val future: CompletableFuture<Unit>) {

    suspend fun invokeSuspend() {
        future.await()
    }
}
