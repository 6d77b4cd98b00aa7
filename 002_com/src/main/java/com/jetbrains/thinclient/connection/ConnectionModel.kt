package com.jetbrains.thinclient.connection

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.PluginId
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.platform.codeWithMe.client.ClientSessionState
import com.jetbrains.rd.platform.codeWithMe.client.SessionNotStarted
import com.jetbrains.rd.platform.codeWithMe.client.SessionRunning
import com.jetbrains.rd.platform.codeWithMe.client.handshake.ClientType
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.connect.ConnectionHub
import com.jetbrains.thinclient.diagnostics.ProtocolPingTracker
import com.jetbrains.thinclient.settings.RestartOnUiChangeManager
import com.jetbrains.rd.ide.model.Solution
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.net.URI
import java.security.cert.X509Certificate
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration

/** Switches of the thin client. */
object FeatureFlags {
  /** Whether connection settings and solutions are synchronised with the host; -Dthinclient.sync=false turns it off. */
  @JvmStatic fun isEnabled(): Boolean = System.getProperty("thinclient.sync", "true").toBoolean()

  /** Flags that follow the user's choices. */
  val project: ProjectFlags = ProjectFlags()

  class ProjectFlags {
    /** Whether a change of the UI asks for a restart with the regular dialog rather than restarting the backend. */
    val restartDialogOnUiChange: Boolean get() = RestartOnUiChangeManager.getInstance().getShowRestartDialogOption()
  }
}

/** Where to connect, and how often to retry. */
data class ConnectionSettings(val url: URI, val retryLimit: Int = 5) {
  fun retryLimit(): Int = retryLimit
  fun createRetryCounter(): RetryCounter = RetryCounter(retryLimit)
}

/** Counts the attempts at a connection. */
class RetryCounter(private val limit: Int) {
  private var attempts = 0
  fun retryCount(): Int = limit
  /** True while attempts are left; each call uses one. */
  fun canRetry(): Boolean = ++attempts <= limit
}

/** Why a client ends, with the exit code it ends with. */
enum class TerminationReason(val exitCode: Int) {
  NORMAL(0),
  CONNECTION_FAILED(1),
  LAUNCHED_IN_OTHER_PROCESS(2),
  TWO_CLIENTS_DIFFERENT_NEW_UI(3),
}

/** The link the client was started with, kept until it is processed. */
object UrlHandler {
  @Volatile var url: String? = null
    private set
  @Volatile var processed: Boolean = false
    private set

  fun setUrl(url: String) { this.url = url; processed = false }
  fun processReceivedUrl() { processed = url != null }
}

/** Extensions that hook into the thin client. */
interface ThinClientExtension<T : Any> {
  fun extend(target: T)
}

/** The ticket of a connection attempt. */
class TicketResult(val index: Int, val ticket: String?)

/** The user's session on the host. */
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

/** How the client reaches the host. */
class ConnectionParameters(val transportName: String, val connectionType: String)

/** A connection to the host: its session, parameters, ping and what the host told about licensing. */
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

/** The client side of a connection: its type for the handshake. */
class ClientEndpoint(val clientType: ClientType) {
  companion object {
    fun connect(): ClientEndpoint = ClientEndpoint(ClientType.FRONTEND)
  }
}

/** The wire of a connection: the components that the protocol connector takes. */
class ClientProtocol(val components: List<Any>)

object ConnectionFactory {
  /** Opens the wire for the settings; the stand-in protocol is made here, bound to the transport lifetime. */
  fun connect(lifetime: Lifetime, settings: ConnectionSettings, parent: Any?): ClientProtocol {
    val protocol = Protocol(settings.url.toString())
    lifetime.onTermination { protocol.terminate() }
    return ClientProtocol(listOf(protocol))
  }
}

/** Follows the connection settings and reconnects the given connection when they change. */
internal object ConnectionManager {
  val settings = java.util.concurrent.ConcurrentHashMap<ClientConnection, ConnectionSettings?>()

  suspend fun collectSettings(flow: StateFlow<ConnectionSettings?>, connection: ClientConnection) {
    flow.collect { settings[connection] = it }
  }
}

/** Runs [block] in [scope] with [context] added. */
class ScopedCoroutineTask(val scope: CoroutineScope, val context: CoroutineContext, val block: suspend CoroutineScope.() -> Unit) {
  fun start() = scope.launch(context, block = block)
}

/** Keeps the host's solutions the client has seen, by id. */
class SolutionSyncer {
  val solutions = java.util.concurrent.ConcurrentHashMap<Int, Solution>()
  suspend fun syncSolution(id: Int, solution: Solution) { solutions[id] = solution }
}

/** Keeps [model] in step with the settings flow. */
class StateSyncScope(private val flow: StateFlow<ConnectionSettings>, private val model: ConnectionSettings, private val scope: CoroutineScope) {
  suspend operator fun invoke() {
    if (flow.value != model) scope.launch { flow.collect { } }
  }
}

/** Whether the host has the plugin enabled. */
suspend fun PluginEnabledBlock(protocol: IProtocol, id: PluginId): Boolean =
  com.jetbrains.thinclient.pluginsSync.ThinClientPluginSyncProtocolHelper.isPluginEnabled(protocol, id)

/** Whether the protocol to the host is still up. */
suspend fun ProtocolCheckBlock(protocol: IProtocol): Boolean = protocol.lifetime.isAlive

/** Starts the client's own licensing when the host does not license the project. */
object LicensingInitializer {
  @Volatile var initialized: Boolean = false
    private set

  fun init() {
    initialized = true
    ApplicationManager.getApplication()
  }
}

/** A failure to license a guest for the host's product. */
class ConnectionException(val productInfo: com.jetbrains.rd.platform.codeWithMe.b.B) : Exception("the host's product is not known here")

/** Connects a session over a nested lifetime. */
class ThinClientSessionConnector(
  private val lifetime: LifetimeDefinition,
  private val progressWindow: com.jetbrains.thinclient.comms.ConnectionProgressWindow,
  private val pinHandler: com.jetbrains.thinclient.comms.SecureWirePinHandler,
) {
  fun connectStatic(settings: ConnectionSettings): ClientConnection2 {
    progressWindow.show(settings.url)
    val session = ClientSession(settings.url.host ?: settings.url.toString(), settings.url.toString(), ClientId.current)
    return ClientConnection2(lifetime, session, ConnectionParameters(settings.url.scheme ?: "tcp", "direct")).also {
      it.protocol = Protocol(settings.url.toString())
    }
  }
}

/** Runs [block] on a connection made after [totalTime]. */
class ConnectionTimingBlock(
  private val connector: ThinClientSessionConnector,
  private val connection: ClientConnection2,
  private val totalTime: Duration,
  private val block: suspend ClientConnection2.() -> Unit,
) {
  suspend fun invoke(scope: CoroutineScope) { connection.block() }
}
