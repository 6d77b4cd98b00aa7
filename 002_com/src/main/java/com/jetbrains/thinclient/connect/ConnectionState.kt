package com.jetbrains.thinclient.connect

import com.jetbrains.rd.platform.codeWithMe.b.b.b
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.connection.TicketResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import java.net.URI

class ConnectionStateModel {
    val connectionState = StateProperty(ConnectionStateKind.Initial)

    class StateProperty(initial: ConnectionStateKind) {
        val flow = MutableStateFlow(initial)
        val value: ConnectionStateKind get() = flow.value
    }
}

class ConnectionStateHolder {
    val model = ConnectionStateModel()
    @Volatile var targetUri: URI? = null
        private set

    fun setTargetUri(uri: URI) { targetUri = uri }
    fun setState(kind: ConnectionStateKind) { model.connectionState.flow.value = kind }
    fun updateState(kind: ConnectionStateKind) = setState(kind)

    companion object {
        @JvmStatic val current: ConnectionStateHolder = ConnectionStateHolder()
        @JvmStatic @Volatile var isDebugProbe: Boolean = false
    }
}

object ConnectionHub {
    val stateHolder: ConnectionStateHolder get() = ConnectionStateHolder.current

    class ConnectionServices {
        val lifecycle = Lifecycle()

        class Lifecycle {
            private val done = CompletableDeferred<ConnectionStateKind>()
            fun complete(state: ConnectionStateKind) { done.complete(state) }
            fun awaitCompletion(): ConnectionStateKind = if (done.isCompleted) done.getCompleted() else ConnectionStateHolder.current.model.connectionState.value
        }

        companion object {
            private val instance = ConnectionServices()
            @JvmStatic fun getInstance(): ConnectionServices = instance
        }
    }
}

class ConnectionManager {
    private val tickets = java.util.concurrent.ConcurrentHashMap<Int, TicketResult>()
    val connected = java.util.concurrent.ConcurrentHashMap<Int, String>()
    private val onStop = java.util.concurrent.ConcurrentHashMap<Int, () -> Unit>()

    fun ticket(index: Int): TicketResult = tickets.getOrPut(index) { TicketResult(index, java.util.UUID.randomUUID().toString()) }

    fun connect(ticket: TicketResult, target: String, stop: () -> Unit) {
        connected[ticket.index] = target
        onStop[ticket.index] = stop
    }

    fun stop(index: Int) {
        connected.remove(index)
        tickets.remove(index)
        onStop.remove(index)?.invoke()
    }
}

object DefaultConnectionProvider : ConnectionProvider {
    override fun accepts(uri: URI): Boolean = uri.scheme == "tcp" || uri.scheme == "ws" || uri.scheme == "wss"
    override fun openConnection(scope: CoroutineScope): b = object : b {
        override fun close() {}
    }
}
