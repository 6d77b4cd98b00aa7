/*
 * Starts a bundled browser-refresh agent process and connects to it over an rd protocol socket. It
 * returns a host object once the agent has announced its connection info. startHost picks a free
 * port and opens a client socket wire on it, then builds the agent's command line, passing it that
 * port. It starts the process with a listener that logs output and ends the protocol lifetime when
 * the process exits. It then waits up to 30 seconds for the model to report readiness, and ties
 * killing the process to the end of that lifetime.
 */
package com.jetbrains.rider.debugger.editAndContinue.web

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.AnsiEscapeDecoder
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.util.Urls
import com.intellij.util.io.BaseOutputReader
import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.Identities
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.protocol.IdeRootMarshallersProvider
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.compose
import com.jetbrains.rdclient.protocol.RdDispatcher
import com.jetbrains.rider.AssemblyExecutionContext
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.debugger.wasm.util.AppEnvironmentUtil
import com.jetbrains.rider.model.RdBrowserRefreshHostInfo
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.model.browserRefreshAgentModel
import com.jetbrains.rider.runtime.RiderDotNetActiveRuntimeHost
import com.jetbrains.rider.util.NetUtils
import com.jetbrains.rider.web.DotNetSslCerts
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout
import org.jetbrains.concurrency.await

/**
 * Project-level service, so each project gets one manager, obtained through getInstance.
 */
@Service(Service.Level.PROJECT)
class BrowserRefreshAgentManager(private val project: Project) {
    companion object {
        fun getInstance(project: Project): BrowserRefreshAgentManager = project.service()
    }

    /**
     * Looked up only on first use; the runtime value can be null, which createAgentCommandLine
     * turns into a CantRunException.
     */
    private val dotnetCoreRuntime by lazy {
        RiderDotNetActiveRuntimeHost.getInstance(project).dotNetCoreRuntime
    }

    /**
     * One decoder instance is shared by the output listeners of every agent this manager starts.
     */
    private val escapeDecodes = AnsiEscapeDecoder()
    private val logger = Logger.getInstance(BrowserRefreshAgentManager::class.java)

    /**
     * Throws CantRunException when no .NET Core runtime is available or the target framework has
     * no version. Suspends while the TLS certificate check runs.
     */
    @Throws(CantRunException::class)
    private suspend fun createAgentCommandLine(protocolPort: Int, tfm: RdTargetFrameworkId?, appEnvironment: Map<String, String>, lifetime: Lifetime): GeneralCommandLine {
        val coreRuntime = dotnetCoreRuntime.value ?: throw CantRunException("dotnet CLI isn't available")
        val debuggerAgentFile = RiderEnvironment.getBundledFile("JetBrains.BrowserRefresh.Agent.Host.exe")
        // A null tfm and a tfm whose version is null both end here.
        val tfmVersion = tfm?.version ?: throw CantRunException("TFM is in incorrect format: $tfm")
        val parentPid = ProcessHandle.current().pid().toString()
        // Runs on the protocol lifetime passed by startHost, so the check is bound to the same
        // lifetime as the agent connection.
        val supportsTls = DotNetSslCerts.getInstance(project).checkCommandAsync(lifetime, coreRuntime).await()

        val commandLine = GeneralCommandLine().also {
            val parameters = AssemblyExecutionContext.create(debuggerAgentFile)
            parameters.fillCommandLine(it)

            it.environment["RESHARPER_HOST_LOG_DIR"] = RiderEnvironment.logDirectory.absolutePath
            it.environment["RESHARPER_LOG_CONF"] = RiderEnvironment.logBackendConf

            // Only major and minor are passed; for example, version 6.0.1 yields "--tfm=6.0".
            it.addParameter("--tfm=${tfmVersion.major}.${tfmVersion.minor}")
            // The agent is expected to listen on this port, since startHost connects to it with a
            // client wire.
            it.addParameter("--port=$protocolPort")
            it.addParameter("--parentPid=$parentPid")

            if (supportsTls) {
                it.addParameter("--supportsTls")
            }

            AppEnvironmentUtil.propagateAppEnvironment(appEnvironment, it)
        }
        return commandLine
    }

    suspend fun startHost(tfm: RdTargetFrameworkId?, appEnvironment: Map<String, String>, lifetime: Lifetime): BrowserRefreshAgentHost {
        // Nested lifetime: ending the caller's lifetime ends it, but it can also be terminated
        // alone, when the process exits, without touching the caller's lifetime.
        val protocolLifetime = lifetime.createNested()
        val scheduler = RdDispatcher(protocolLifetime)
        // The port is chosen before the process exists; it is shared by the socket wire and the
        // --port argument.
        val port = NetUtils.findFreePort(0)
        val protocol = Protocol(
            "BrowserRefreshAgentManager",
            Serializers(IdeRootMarshallersProvider),
            Identities(IdKind.Client),
            scheduler,
            SocketWire.Client(protocolLifetime, scheduler, port, "FrontendToBrowserRefreshHost"),
            protocolLifetime
        )

        // Serializers are registered before the model is read from the protocol.
        IdeRoot.register(protocol.serializers)
        val rdAgentModel = protocol.browserRefreshAgentModel
        val commandLine = createAgentCommandLine(port, tfm, appEnvironment, protocolLifetime)
        val processHandler = object : KillableProcessHandler(commandLine) {
            override fun readerOptions(): BaseOutputReader.Options = BaseOutputReader.Options.forMostlySilentProcess()
        }

        processHandler.addProcessListener(object : ProcessAdapter() {
            override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
                // Text is trimmed before escape decoding; stderr is logged as a warning, and every
                // other stream as info.
                escapeDecodes.escapeText(event.text.trim(), outputType) { text, _ ->
                    when (outputType) {
                        ProcessOutputTypes.STDOUT -> logger.info("BrowserRefreshHost - stdout: $text")
                        ProcessOutputTypes.SYSTEM -> logger.info("BrowserRefreshHost - system: $text")
                        ProcessOutputTypes.STDERR -> logger.warn("BrowserRefreshHost - stderr: $text")
                        else -> logger.info("BrowserRefreshHost - unknown: $text")
                    }
                }
            }

            override fun processTerminated(event: ProcessEvent) {
                // Process exit tears down the protocol and model through the lifetime; the isAlive
                // check avoids terminating it twice.
                if (protocolLifetime.isAlive) protocolLifetime.terminate()
            }
        })
        
        // The listener is attached before startNotify so that no early output or termination event
        // is missed.
        processHandler.startNotify()

        // Completes once the agent reports readiness together with its connection info
        val hostInfoDeferred = CompletableDeferred<RdBrowserRefreshHostInfo>()
        // Fires whenever either property changes; only the first change with ready set to true
        // completes the deferred, and later changes are ignored.
        rdAgentModel.agentReady.compose(rdAgentModel.agentInfo) { ready, agentInfo ->
            ready to agentInfo
        }.advise(lifetime) { (ready, agentInfo) ->
            if (ready && !hostInfoDeferred.isCompleted) {
                hostInfoDeferred.complete(agentInfo)
            }
        }

        // Throws a timeout cancellation if the agent has not reported readiness within 30,000 ms.
        val hostInfo = withTimeout(30000L) {
            hostInfoDeferred.await()
        }

        protocolLifetime.onTermination {
            // A process that is already terminating or terminated is left alone.
            if (!processHandler.isProcessTerminating && !processHandler.isProcessTerminated) {
                processHandler.killProcess()
            }
        }

        // URLs that Urls.parse returns null for are dropped rather than failing the whole call.
        return BrowserRefreshAgentHost(
            protocolLifetime, processHandler, 
            hostInfo.wsUrls.mapNotNull { Urls.parse(it, true) },
            hostInfo.serverKey, 
            rdAgentModel
        )
    }
}
