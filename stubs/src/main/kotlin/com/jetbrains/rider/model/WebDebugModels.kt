// Stand-in for the generated protocol models of web debugging: the browser hub, the browser refresh agent and the backend's hot reload sessions; plain objects that the stand-in agents (a test) answer and set.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList

class RdMonoRuntimeInfo(val runtimeId: String, val generation: Int)

class RdPageInfo(val pageId: String, title: String, val url: String) {
  val title = Property(title)
}

class RdConnectedPage(val pageId: String) {
  val availableMonoRuntimes = ViewableList<RdMonoRuntimeInfo>()
}

class RdBrowserInstance(val browserId: String) {
  val availablePages = ViewableList<RdPageInfo>()
  val attachToPage = RdCall<String, RdConnectedPage>("attachToPage")
  val closePage = RdCall<String, Unit>("closePage")
  val closeBrowser = RdCall<Unit, Unit>("closeBrowser")
  val onTermination = Signal<Unit>()
}

class RdBrowserHubModel {
  val debuggerWorkerPort = Property(0)
  val attachToBrowser = RdCall<Int, RdBrowserInstance>("attachToBrowser")
}

val IProtocol.browserHubModel: RdBrowserHubModel
  get() = getOrCreateExtension(RdBrowserHubModel::class.java) { RdBrowserHubModel().also { BrowserHubWire.bind(it, this) } }

class RdBrowserRefreshHostInfo(val wsUrls: List<String>, val serverKey: String)

/** A compiled change of one assembly, as the runtime applies it. */
class RdHotReloadDelta(moduleId: String, metadataDelta: ByteArray, ilDelta: ByteArray, pdbDelta: ByteArray)

class BrowserRefreshAgentModel {
  val agentReady = Property(false)
  val agentInfo = Property(RdBrowserRefreshHostInfo(emptyList(), ""))
  val applyDeltaUpdates = RdCall<List<RdHotReloadDelta>, Unit>("applyDeltaUpdates")
  val applyStaticFileUpdates = RdCall<List<String>, Unit>("applyStaticFileUpdates")
  val notifyUpdated = RdCall<Unit, Unit>("notifyUpdated")
  val notifyErrorOccurred = RdCall<Unit, Unit>("notifyErrorOccurred")
}

val IProtocol.browserRefreshAgentModel: BrowserRefreshAgentModel
  get() = getOrCreateExtension(BrowserRefreshAgentModel::class.java) { BrowserRefreshAgentModel().also { BrowserRefreshAgentWire.bind(it, this) } }

enum class HotReloadAgentConnectionState { Connected, Unsupported }

enum class Status { Ready, CouldNotStart, UnexpectedExited, NotAlive }

enum class RdBuildDeltaKind { Succeeded, NoChanges, Failed }

/** What a delta build of one process produced. */
class RdBuildDeltaResult(val kind: RdBuildDeltaKind, val diagnostics: List<String>, val buildId: Int)

/** The backend's hot reload service of one process. */
class BackendRuntimeHotReloadService {
  val buildDelta = RdCall<Unit, RdBuildDeltaResult>("buildDelta")
  /** Applies the delta of a build; answers the errors (none when it was applied). */
  val applyDelta = RdCall<Int, List<String>>("applyDelta")
  val getHotReloadDelta = RdCall<Int, List<RdHotReloadDelta>>("getHotReloadDelta")
}

class RdPreparedHotReloadProcess(val processId: Int, val connectionState: HotReloadAgentConnectionState, val service: BackendRuntimeHotReloadService)

class BackendHotReloadSessionModel {
  val prepareRuntimeProcess = RdCall<String, RdPreparedHotReloadProcess>("prepareRuntimeProcess")
  val prepareDebugProcess = RdCall<Int, RdPreparedHotReloadProcess>("prepareDebugProcess")
}

class BackendHotReloadManagerModel {
  val status = Property(Status.NotAlive)
  val createSession = RdCall<Unit, BackendHotReloadSessionModel>("createSession")
}

enum class RdHotReloadSessionProvider { ios, mac, wasm, desktop }

class RdHotReloadSessionRequest(val projectFilePath: String, val provider: RdHotReloadSessionProvider)

/** What the debugged app is given to reach the backend's hot reload session. */
class RdHotReloadRpcInitModel(val pipeName: String, val provider: RdHotReloadSessionProvider)

class RdHotReloadHostModel {
  val startSession = RdCall<RdHotReloadSessionRequest, RdHotReloadRpcInitModel?>("startSession")
}

val com.jetbrains.rd.ide.model.Solution.hotReloadHostModel: RdHotReloadHostModel
  get() = getOrCreateExtension(RdHotReloadHostModel::class.java) { RdHotReloadHostModel() }
