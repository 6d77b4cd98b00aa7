package com.jetbrains.thinclient.connection

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.extensions.PluginId
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.Identities
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.platform.codeWithMe.client.ClientSessionState
import com.jetbrains.rd.platform.codeWithMe.client.SessionNotStarted
import com.jetbrains.rd.platform.codeWithMe.client.SessionRunning
import com.jetbrains.rd.platform.codeWithMe.client.handshake.ClientType
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.thinclient.connect.ConnectionHub
import com.jetbrains.thinclient.diagnostics.ProtocolPingTracker
import com.jetbrains.thinclient.settings.RestartOnUiChangeManager
import com.jetbrains.rd.ide.model.Solution
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.net.URI
import java.security.cert.X509Certificate
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration

object FeatureFlags {
  @JvmStatic fun isEnabled(): Boolean = System.getProperty("thinclient.sync", "true").toBoolean()

  val project: ProjectFlags = ProjectFlags()

  class ProjectFlags {
    val restartDialogOnUiChange: Boolean get() = RestartOnUiChangeManager.getInstance().getShowRestartDialogOption()
  }
}

data class ConnectionSettings(val url: URI, val retryLimit: Int = 5) {
  fun retryLimit(): Int = retryLimit
  fun createRetryCounter(): RetryCounter = RetryCounter(retryLimit)
}

class RetryCounter(private val limit: Int) {
  private var attempts = 0
  fun retryCount(): Int = limit
  fun canRetry(): Boolean = ++attempts <= limit
}

enum class TerminationReason(val exitCode: Int) {
  NORMAL(0),
  CONNECTION_FAILED(1),
  LAUNCHED_IN_OTHER_PROCESS(2),
  TWO_CLIENTS_DIFFERENT_NEW_UI(3),
}

object UrlHandler {
  @Volatile var url: String? = null
    private set
  fun setUrl(url: String) { this.url = url }
  fun processReceivedUrl() { url = null }
}

interface ThinClientExtension<T : Any>

class TicketResult(val index: Int, val ticket: String?)

class ClientSession(val name: String, val displayName: String, val clientId: ClientId) {
  val state = Property<ClientSessionState>(SessionNotStarted)
  @Volatile var protocol: IProtocol? = null
    private set

  fun bind(protocol: IProtocol) {
    this.protocol = protocol
    state.set(SessionRunning)
  }

  fun onConnected() { ConnectionHub.stateHolder.setState(com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind.Connected) }
}

class ConnectionParameters(val transportName: String, val connectionType: String)

class ClientConnection2(
  val lifetime: Lifetime,
  val session: ClientSession,
  val connectionParameters: ConnectionParameters,
  val pingTracker: ProtocolPingTracker = ProtocolPingTracker(),
) {
  @Volatile var protocol: IProtocol? = null
  @Volatile var sessionInfo: com.jetbrains.rd.platform.codeWithMe.b.k? = null
  @Volatile var productInfo: com.jetbrains.rd.platform.codeWithMe.b.B? = null
  @Volatile var certificate: X509Certificate? = null
}

class ClientEndpoint(val clientType: ClientType) {
  companion object {
    fun connect(): ClientEndpoint = ClientEndpoint(ClientType.FRONTEND)
  }
}

class ClientProtocol(val components: List<Any>)

object ConnectionFactory {
  fun connect(lifetime: Lifetime, settings: ConnectionSettings, parent: Any?): ClientProtocol {
    val name = settings.url.toString()
    val wire = SocketWire.Client(lifetime, SynchronousScheduler, settings.url.port, name, java.net.InetAddress.getByName(settings.url.host))
    return ClientProtocol(listOf(Protocol(name, Serializers(), Identities(IdKind.Client), SynchronousScheduler, wire, lifetime)))
  }
}

internal object ConnectionManager {
  val settings = java.util.concurrent.ConcurrentHashMap<ClientConnection, ConnectionSettings?>()

  suspend fun collectSettings(flow: StateFlow<ConnectionSettings?>, connection: ClientConnection) {
    flow.collect { settings[connection] = it }
  }
}

class ScopedCoroutineTask(val scope: CoroutineScope, val context: CoroutineContext, val block: suspend CoroutineScope.() -> Unit) {
  fun start() = scope.launch(context, block = block)
}

class SolutionSyncer {
  val solutions = java.util.concurrent.ConcurrentHashMap<Int, Solution>()
  suspend fun syncSolution(id: Int, solution: Solution) { solutions[id] = solution }
}

class StateSyncScope(private val flow: StateFlow<ConnectionSettings>, private val model: ConnectionSettings, private val scope: CoroutineScope) {
  suspend operator fun invoke() {
    if (flow.value != model) scope.launch { flow.first { it == model } }.join()
  }
}

suspend fun PluginEnabledBlock(protocol: IProtocol, id: PluginId): Boolean =
  com.jetbrains.thinclient.pluginsSync.ThinClientPluginSyncProtocolHelper.isPluginEnabled(protocol, id)

suspend fun ProtocolCheckBlock(protocol: IProtocol): Boolean = protocol.lifetime.isAlive

object LicensingInitializer {
  // The client's licence registration (GA.G_12) takes a key that belongs to the hidden code: no key is made here.
  fun init() {
  }
}

class ConnectionException(val productInfo: com.jetbrains.rd.platform.codeWithMe.b.B) : Exception("the host's product is not known here")

class ThinClientSessionConnector(
  private val lifetime: LifetimeDefinition,
  private val progressWindow: com.jetbrains.thinclient.comms.ConnectionProgressWindow,
  private val pinHandler: com.jetbrains.thinclient.comms.SecureWirePinHandler,
) {
  fun connectStatic(settings: ConnectionSettings): ClientConnection2 {
    progressWindow.show(settings.url)
    val session = ClientSession(settings.url.host ?: settings.url.toString(), settings.url.toString(), ClientId.current)
    return ClientConnection2(lifetime, session, ConnectionParameters(settings.url.scheme ?: "tcp", "direct")).also {
      it.protocol = ConnectionFactory.connect(lifetime, settings, this).components.filterIsInstance<IProtocol>().single()
    }
  }
}

class ConnectionTimingBlock(
  private val connector: ThinClientSessionConnector,
  private val connection: ClientConnection2,
  private val totalTime: Duration,
  private val block: suspend ClientConnection2.() -> Unit,
) {
  suspend fun invoke(scope: CoroutineScope) { connection.block() }
}
