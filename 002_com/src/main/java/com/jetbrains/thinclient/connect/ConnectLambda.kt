/*
 * Runs a connection step as a suspending lambda: it takes a ticket for the given index from the
 * manager, connects to the target, passes a callback that stops that same index, then may invert
 * the shared probe flag.
 */
package com.jetbrains.thinclient.connect

import com.intellij.ide.b.V
import com.jetbrains.thinclient.connection.TicketResult
import kotlinx.coroutines.CoroutineScope

private class ConnectLambda(
    private val `this$0`: ConnectionManager,
    private val `$index`: Int,
    private val `$target`: String
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val isDebugProbe = ConnectionStateHolder.isDebugProbe
        val ticket: TicketResult = `this$0`.ticket(`$index`)
        `this$0`.connect(ticket, `$target`) { `this$0`.stop(`$index`) }
        if (V.G() != null) return
        // Writes the inverse of the value read before connecting, so any change to the flag made
        // in between is overwritten.
        ConnectionStateHolder.isDebugProbe = !isDebugProbe
    }
}
