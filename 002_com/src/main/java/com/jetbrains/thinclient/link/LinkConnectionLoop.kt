package com.jetbrains.thinclient.link

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.thinclient.connection.ConnectionSettings
import com.jetbrains.thinclient.connection.result.ConnectionReady
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.net.URI

data class ConnectionFlowArguments(val userName: String, val url: URI)

sealed interface LinkRequest

class LinkConnectionLoop(val userName: String) {
  class ConnectionProcess(val urlFlow: MutableStateFlow<ConnectionSettings>, val job: Job)

  object Disconnect : LinkRequest
  class NewConnection(val url: URI) : LinkRequest

  @Volatile var isTerminated: Boolean = false
    private set

  fun terminate() { isTerminated = true }

  companion object {
    val logger: Logger = Logger.getInstance(LinkConnectionLoop::class.java)
  }
}

suspend fun launchedConnectionLoop(loop: LinkConnectionLoop, urlFlow: StateFlow<ConnectionSettings>, ready: ConnectionReady) {
  urlFlow.collect { settings -> LinkConnectionLoop.logger.info("connection follows ${settings.url}") }
}
