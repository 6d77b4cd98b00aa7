package com.jetbrains.rider.debugger.wasm

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.Identities
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.framework.serverPort
import com.jetbrains.rd.protocol.IdeRootMarshallersProvider
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.protocol.RdDispatcher
import com.jetbrains.rider.AssemblyExecutionContext
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.debugger.wasm.browser.ChromiumDebuggableBrowser
import com.jetbrains.rider.debugger.wasm.util.AppEnvironmentUtil
import com.jetbrains.rider.model.RdBrowserHubModel
import com.jetbrains.rider.model.browserHubModel
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The browser hub: the helper process that talks to browsers over their debugging protocol and
 * lets the debugger worker reach the WebAssembly runtimes in their pages. Ends with [lifetime].
 */
class BrowserHub(val lifetime: Lifetime, private val model: RdBrowserHubModel) {
  val debuggerWorkerHubPort: Int get() = model.debuggerWorkerPort.value

  /** Connects the hub to a browser started with remote debugging (the port it wrote into its profile folder). */
  internal suspend fun attachToChrome(browser: ChromiumDebuggableBrowser): ConnectedChromiumBrowser {
    val portFile = File(browser.evaluatedUserDataFolder, "DevToolsActivePort")
    // the browser writes the file once it listens, shortly after it starts
    val port = withTimeoutOrNull(30_000) {
      var read: Int? = null
      while (read == null && !browser.handler.isProcessTerminated) {
        read = portFile.takeIf { it.isFile }?.readLines()?.firstOrNull()?.trim()?.toIntOrNull()
        if (read == null) delay(50)
      }
      read
    } ?: throw IllegalStateException("The browser wrote no debugging port into $portFile")
    val instance = model.attachToBrowser.startSuspending(lifetime, port)
    return ConnectedChromiumBrowser(instance, browser, lifetime)
  }
}

@Service(Service.Level.PROJECT)
class BrowserHubManager(private val project: Project) {
  fun start(appEnvironment: Map<String, String>, lifetimeDefinition: LifetimeDefinition): BrowserHub {
    val dispatcher = RdDispatcher(lifetimeDefinition)
    val wire = SocketWire.Server(lifetimeDefinition, dispatcher, null, "FrontendToBrowserHub")
    val protocol = Protocol("BrowserHub", Serializers(IdeRootMarshallersProvider), Identities(IdKind.Server), dispatcher, wire, lifetimeDefinition)
    val commandLine = GeneralCommandLine()
    AssemblyExecutionContext.create(RiderEnvironment.getBundledFile(HUB_EXECUTABLE)).fillCommandLine(commandLine)
    commandLine.addParameter("--port=${protocol.wire.serverPort}")
    AppEnvironmentUtil.propagateAppEnvironment(appEnvironment, commandLine)
    val handler = KillableProcessHandler(commandLine)
    handler.startNotify()
    lifetimeDefinition.onTermination { if (!handler.isProcessTerminated) handler.destroyProcess() }
    return BrowserHub(lifetimeDefinition, protocol.browserHubModel)
  }

  companion object {
    const val HUB_EXECUTABLE = "JetBrains.Debugger.BrowserHub.exe"
    fun getInstance(project: Project): BrowserHubManager = project.service()
  }
}
