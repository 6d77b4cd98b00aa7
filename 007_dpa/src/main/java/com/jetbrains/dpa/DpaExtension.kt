/*
 * Hooks .NET run and debug launches so the DPA collector watches the started or attached process.
 * For debugging, it asks the backend through dpaModel.processStarting or processAttach without
 * blocking, and on success adds injector plugins and DPA flags to the debugger worker command line
 * before resolving the returned promise. For plain runs, it calls processStarting synchronously
 * with a 3-second limit, and on success rewrites the command line so the bundled runner launches
 * the original program. Each session gets a lifetime nested in the project lifetime. That lifetime
 * ends on fault, cancellation or process exit, driven by listener adapters that forward process
 * events to the backend's ProcessListener model and tag the ProcessHandler with the two companion
 * keys.
 */
package com.jetbrains.dpa

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.ParametersList
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.runAndLogException
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.util.Key
import com.jetbrains.dpa.utils.processId
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RpcTimeouts
import com.jetbrains.rd.framework.wait
import com.jetbrains.rd.platform.diagnostics.doCalculation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.valueOrThrow
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.debugger.RiderDebugRunner
import com.jetbrains.rider.model.AttachProcessArgs
import com.jetbrains.rider.model.DpaCancelReason
import com.jetbrains.rider.model.ProtocolDotNetSession
import com.jetbrains.rider.model.RunType
import com.jetbrains.rider.model.SessionResult
import com.jetbrains.rider.model.StartingEnvironmentVars
import com.jetbrains.rider.model.StartingProcessArgs
import com.jetbrains.rider.model.dpaModel
import com.jetbrains.rider.model.monitoringToolModel
import com.jetbrains.rider.plugins.RiderBundledPluginHelpers
import com.jetbrains.rider.projectView.SolutionConfigurationManager
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.protocol.IProtocolHostWithBackend
import com.jetbrains.rider.protocol.protocolHost
import com.jetbrains.rider.run.PatchCommandLineExtension
import com.jetbrains.rider.run.WorkerRunInfo
import com.jetbrains.rider.runtime.DotNetRuntime
import com.jetbrains.rider.runtime.mono.MonoRuntimeType
import com.jetbrains.rider.shared.run.RawCommandLine

import java.io.File
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.CoroutineScope

import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

/**
 * Registered as a PatchCommandLineExtension, the platform calls patchDebugCommandLine for debug
 * sessions and patchRunCommandLine for plain runs; the constructor scope is only stored.
 */
class DpaExtension(coroutineScope: CoroutineScope) : PatchCommandLineExtension {
  private val logger = Logger.getInstance(DpaExtension::class.java)
  private val coroutineScope: CoroutineScope = coroutineScope
  private val dpaIsNotPreparedPrefix = DpaBundle.message("dpa.extentions.dpa.is.not.prepared.prefix")
  /**
   * Used only by sync in patchRunCommandLine; its errorAwaitTimeMs (3000 ms) is how long the run
   * launch blocks waiting for the backend.
   */
  private val prepareCommandTimeouts = RpcTimeouts(3_000, 3_000)

  /**
   * Resolved on first use and then cached by lazy; a missing file throws Error, which
   * runAndLogException logs and turns into null, so later uses get null without searching again.
   */
  private val pathToRunner = lazy {
    logger.runAndLogException {
      RiderBundledPluginHelpers.getBundledPluginDotFile(this::class.java, "JetBrains.DPA.Runner.exe", logger)
      ?: throw Error(DpaBundle.message("dpa.extentions.cant.find.dpa.runner"))
    }
  }

  /**
   * Same lazy, log-and-null lookup as pathToRunner; a null value makes patchDebugCommandLine
   * return the command line unchanged.
   */
  private val pathToDpaDebugInjector = lazy {
    logger.runAndLogException {
      RiderBundledPluginHelpers.getBundledPluginDotFile(this::class.java, "JetBrains.DPA.DebugInjector.dll", logger)
      ?: throw Error(DpaBundle.message("dpa.extentions.cant.find.dpa.debug.injector"))
    }
  }

  /**
   * Same lookup for the second debug injector; both injectors must resolve before any debug
   * patching happens.
   */
  private val pathToDebuggerDebugInjector = lazy {
    logger.runAndLogException {
      RiderBundledPluginHelpers.getBundledPluginDotFile(this::class.java, "JetBrains.Debugger.DebugInjector.dll", logger)
      ?: throw Error(DpaBundle.message("dpa.extentions.cant.find.debugger.debug.injector"))
    }
  }

  companion object {
    /**
     * Set to true on the ProcessHandler in every adapter's onStarted callback, marking the process
     * as handled by DPA.
     */
    val IS_PROCESSED_KEY = Key<Boolean>("DpaExtension_IS_PROCESSED_KEY")

    /**
     * Holds the monitoringToolModel.dotNetSessions entry found by the sessionId the backend
     * returned, attached to the ProcessHandler when the process starts.
     */
    val MONITORING_MODEL_KEY = Key<ProtocolDotNetSession>("DpaExtension_MONITORING_MODEL_KEY")
  }

  data class ProbingPathsEnvVar(val key: String, val value: String)

  /**
   * Returns null, after logging, when the protocol host is not an IProtocolHostWithBackend or
   * reports no extra plugin directories; both callers then leave the command line unpatched.
   */
  private fun probingPathsEnvVar(project: Project): ProbingPathsEnvVar? {
    return logger.runAndLogException {
      val paths = (project.protocolHost as? IProtocolHostWithBackend)?.resharperProcess?.dotNetPluginsExtraDirs
                  ?: throw Error(DpaBundle.message("dpa.extentions.cant.get.plugin.extra.directories"))

      ProbingPathsEnvVar("RIDER_PLUGIN_ADDITIONAL_PROBING_PATHS", paths).also {
        logger.trace("${it.key}:${it.value}")
      }
    }
  }

  data class DpaEnvVars(
    val dpaMode: String,
    val dpaAgentEnable: String,
    val clrEnableProfiling: String,
    val enableProfiling: String
  )

  /**
   * Reads the profiler-related variables already set on the launch; a missing variable is passed
   * to the backend as an empty string rather than omitted.
   */
  private fun getDpaEnvVars(environment: Map<String, String>): DpaEnvVars = DpaEnvVars(
    environment.getOrDefault("JETBRAINS_DPA_MODE", ""),
    environment.getOrDefault("JETBRAINS_DPA_AGENT_ENABLE", ""),
    environment.getOrDefault("CORECLR_ENABLE_PROFILING", ""),
    environment.getOrDefault("COR_ENABLE_PROFILING", "")
  )

  private fun disabledByUser(project: Project) = !DpaHost.getInstance(project).enabled

  /**
   * Every early return resolves immediately with the untouched workerRunInfo; otherwise the
   * promise resolves only after the backend answers, always with the same workerRunInfo object,
   * which may have been patched.
   */
  override fun patchDebugCommandLine(lifetime: Lifetime, workerRunInfo: WorkerRunInfo, processInfo: ProcessInfo?, project: Project): Promise<WorkerRunInfo> {
    if (DpaAvailabilityService.availability == IntegrationLevel.Disabled || disabledByUser(project)) {
      DpaStatistics.getInstance(project).dpaCancelled(RunType.Debug, DpaCancelReason.DpaDisabled)
      return Promises.resolvedPromise(workerRunInfo)
    }
    val dpaDebugInjector = pathToDpaDebugInjector.value
                           ?: return Promises.resolvedPromise(workerRunInfo)
    val debuggerDebugInjector = pathToDebuggerDebugInjector.value
                           ?: return Promises.resolvedPromise(workerRunInfo)

    val probingPaths = probingPathsEnvVar(project)
                       ?: return Promises.resolvedPromise(workerRunInfo)

    val promise = AsyncPromise<WorkerRunInfo>()
    val solutionConfigurationManager = SolutionConfigurationManager.getInstance(project)
    val buildConfigurationId = solutionConfigurationManager.activeConfigurationAndPlatform
    val dpaEnvVars = getDpaEnvVars(workerRunInfo.commandLine.environment)
    // Owns the backend session; it is terminated on fault, on cancellation, or when a listener
    // adapter reports that the process finished.
    val sessionLifetimeDefinition = project.lifetime.createNested()

    // No pid means the debugger starts a new process, so processStarting is used; a known pid
    // means attaching to a running process via processAttach.
    val pid = processInfo?.pid
    val result = if (pid == null) {
      project.solution.dpaModel.processStarting.start(
        sessionLifetimeDefinition.lifetime,
        StartingProcessArgs(buildConfigurationId, true, workerRunInfo.commandLine.exePath,
                            StartingEnvironmentVars(dpaEnvVars.dpaMode,
                                                    dpaEnvVars.dpaAgentEnable,
                                                    dpaEnvVars.clrEnableProfiling,
                                                    dpaEnvVars.enableProfiling)))
    } else {
      project.solution.dpaModel.processAttach.start(
        sessionLifetimeDefinition.lifetime,
        AttachProcessArgs (buildConfigurationId, true, false, pid, workerRunInfo.commandLine.exePath))
    }

    // The handler runs once, for the first result delivered while the caller's lifetime is alive.
    result.result.adviseOnce(lifetime) { taskResult ->
      val commandLine = workerRunInfo.commandLine
      when (taskResult) {
        is RdTaskResult.Success -> {
          // Arguments and environment are patched only for SessionResult.Success, but a listener
          // adapter is still installed for other session results.
          if (taskResult.value.sessionResult == SessionResult.Success) {
            val params = commandLine.parametersList
            // Joins the injector to an existing --plugins argument with ';', or adds a new one;
            // for example "--plugins=a.dll" becomes "--plugins=a.dll;<injector path>".
            params.parameters.firstOrNull { it.startsWith("--plugins") }?.let {
              params.replaceOrAppend(it, "$it;${dpaDebugInjector.absolutePath}")
            } ?: params.add("--plugins=${dpaDebugInjector.absolutePath}")
            // The search is repeated so the second injector joins the entry just written: with no
            // prior entry the result is "--plugins=X", then "--plugins=X;Y".
            params.parameters.firstOrNull { it.startsWith("--plugins") }?.let {
              params.replaceOrAppend(it, "$it;${debuggerDebugInjector.absolutePath}")
            } ?: params.add("--plugins=${debuggerDebugInjector.absolutePath}")
            taskResult.value.collectorSessionArgs?.let {collectorSessionArgs ->
              params.add("--dpa-flags=${collectorSessionArgs.flags}")
              collectorSessionArgs.refreshInterval?.let { params.add("--dpa-refresh-interval=$it") }
              // Counter and metric options are added only when their lists are non-empty; the
              // metric limits are sent only together with metrics.
              if (!collectorSessionArgs.counterProviders.isNullOrEmpty()) {
                params.add("--dpa-counters=${collectorSessionArgs.counterProviders}")
              }
              if (!collectorSessionArgs.metrics.isNullOrEmpty()) {
                params.add("--dpa-metrics=${collectorSessionArgs.metrics}")
                collectorSessionArgs.maxTimeSeries?.let { params.add("--dpa-max-time-series=${collectorSessionArgs.maxTimeSeries}") }
                collectorSessionArgs.maxHistograms?.let { params.add("--dpa-max-histograms=${collectorSessionArgs.maxHistograms}") }
              }
            }

            if (taskResult.value.ignoreProfiler)
              params.add("--dpa-ignore-profiling")

            taskResult.value.detachEventName?.let {
              params.add("--dpa-detach-event-name=${it}")
            }

            // A handle of 0 is taken to mean no backend handle, so neither the backend pid nor the
            // handle is passed.
            if (taskResult.value.handle != 0L) {
              params.add("--dpa-backend-pid=${taskResult.value.pid}")
              params.add("--dpa-handle=${taskResult.value.handle}")
            }
            // The collector mode is read at patch time; an unset value is rendered by the string
            // template as "null".
            params.add("--dpa-collector-mode=${project.solution.dpaModel.collectorMode.valueOrNull}")

            commandLine.withEnvironment(probingPaths.key, probingPaths.value)
          }
          // The start adapter waits for the debuggee pid from the debugger worker, while the
          // attach adapter already knows the pid.
          val processLister = if (pid == null) {
            DebuggerStartProcessListenerAdapter(sessionLifetimeDefinition.lifetime,
                                                taskResult.value.processListener,
                                                { processHandler ->
                                                  processHandler.putUserData (IS_PROCESSED_KEY, true)
                                                  processHandler.putUserData (MONITORING_MODEL_KEY, project.solution.monitoringToolModel.dotNetSessions[taskResult.value.sessionId])
                                                },
                                                {sessionLifetimeDefinition.terminate()})
          }
          else {
            DebuggerAttachProcessListenerAdapter(pid,
                                                 taskResult.value.processListener,
                                                 { processHandler ->
                                                   processHandler.putUserData (IS_PROCESSED_KEY, true)
                                                   processHandler.putUserData (MONITORING_MODEL_KEY, project.solution.monitoringToolModel.dotNetSessions[taskResult.value.sessionId])
                                                 },
                                                 {sessionLifetimeDefinition.terminate()})
          }
          // The listener is registered before the promise resolves, so it is in place before the
          // worker process can start.
          workerRunInfo.addProcessListener(processLister)
          promise.setResult(workerRunInfo)
        }
        is RdTaskResult.Fault -> {
          // On fault or cancellation the session lifetime ends and the launch goes ahead with
          // workerRunInfo unchanged.
          logger.warn(taskResult.error)
          sessionLifetimeDefinition.terminate()
          promise.setResult(workerRunInfo)
        }
        is RdTaskResult.Cancelled -> {
          logger.info("DPA prepare for debug was cancelled")
          sessionLifetimeDefinition.terminate()
          promise.setResult(workerRunInfo)
        }
      }
    }
    return promise
  }

  /**
   * Returns a listener that forwards process events to the backend, or null when DPA is disabled,
   * the runtime is Mono, or preparation failed.
   */
  override fun patchRunCommandLine(commandLine: GeneralCommandLine, dotNetRuntime: DotNetRuntime, project: Project): ProcessListener? {
    if (DpaAvailabilityService.availability == IntegrationLevel.Disabled || disabledByUser(project)) {
      DpaStatistics.getInstance(project).dpaCancelled(RunType.Run, DpaCancelReason.DpaDisabled)
      return null
    }

    if (dotNetRuntime.type == MonoRuntimeType) {
      DpaStatistics.getInstance(project).dpaCancelled(RunType.Run, DpaCancelReason.Mono)
      return null;
    }
    val solutionConfigurationManager = SolutionConfigurationManager.getInstance(project)
    val buildConfigurationId = solutionConfigurationManager.activeConfigurationAndPlatform
    val exePath = commandLine.exePath
    val dpaEnvVars = getDpaEnvVars(commandLine.environment)

    val sessionLifetimeDefinition = project.lifetime.createNested()

    // Blocks up to 3 s; if the backend succeeds only after the timeout, the run has already gone
    // ahead without DPA, so the late session is told the process did not start and its lifetime
    // ends.
    val prepareForRunResult =
      logger.runAndLogException {
        logger.doCalculation("getHandleFromBackend") {
          sync(sessionLifetimeDefinition.lifetime, project.solution.dpaModel.processStarting, StartingProcessArgs(buildConfigurationId,
                                                                                            false,
                                                                                            exePath,
                                                                                            StartingEnvironmentVars(
                                                                                                                    dpaEnvVars.dpaMode,
                                                                                                                    dpaEnvVars.dpaAgentEnable,
                                                                                                                    dpaEnvVars.clrEnableProfiling,
                                                                                                                    dpaEnvVars.enableProfiling)),
               prepareCommandTimeouts) {
              it.processListener?.processNotStarted?.fire(Unit)
              sessionLifetimeDefinition.terminate()
          }
        }
      } ?: run {
        // the failure has already been logged
        sessionLifetimeDefinition.terminate()
        // Any exception from sync, including a timeout, was caught and logged by
        // runAndLogException, so the run continues without DPA.
        return null
      }

    // The command line is rewritten only on success with collector arguments; the returned
    // listener is created whatever the session result.
    if (prepareForRunResult.sessionResult == SessionResult.Success) {
      prepareForRunResult.collectorSessionArgs?.let { collectorSessionArgs ->

        val runner = pathToRunner.value ?: return null
        val probingPaths = probingPathsEnvVar(project) ?: return null

        val workerLogDir = RiderDebugRunner.createLogSubDir(project, "DpaRunner", "JetBrains.DPA.Runner")

        // Builds runner options, then "--", then the original program and its arguments; "app.exe
        // -x" becomes "<runner> --handle=… --detach-event-name=… -- app.exe -x".
        val dpaParameters = ParametersList()
        dpaParameters.add("--handle=${prepareForRunResult.handle}")
        dpaParameters.add("--backend-pid=${prepareForRunResult.pid}")
        dpaParameters.add("--etw-collect-flags=${collectorSessionArgs.flags}")
        dpaParameters.add("--detach-event-name=${prepareForRunResult.detachEventName}")
        collectorSessionArgs.refreshInterval?.let { dpaParameters.add("--refresh-interval=$it") }
        if (!collectorSessionArgs.counterProviders.isNullOrEmpty()) {
          dpaParameters.add("--counters=${collectorSessionArgs.counterProviders}")
        }
        if (!collectorSessionArgs.metrics.isNullOrEmpty()) {
          dpaParameters.add("--metrics=${collectorSessionArgs.metrics}")
          collectorSessionArgs.maxTimeSeries?.let { dpaParameters.add("--max-time-series=$it") }
          collectorSessionArgs.maxHistograms?.let { dpaParameters.add("--max-histograms=$it") }
        }
        dpaParameters.add("--")

        dpaParameters.add(exePath)
        dpaParameters.addAll(commandLine.parametersList.parameters)
        // The original arguments are cleared because dpaParameters already holds copies of them
        // after the "--".
        commandLine.parametersList.clearAll()
        commandLine.withExePath(runner.absolutePath)

        // A RawCommandLine gets each argument through addRawParameter so it keeps its raw form;
        // any other command line uses addParameter.
        dpaParameters.parameters.forEach {
          when (commandLine) {
            is RawCommandLine -> commandLine.addRawParameter(it)
            else -> commandLine.addParameter(it)
          }
        }

        // Sends the runner's logs to the subdirectory created above and gives it the backend log
        // configuration.
        commandLine.withEnvironment("RESHARPER_HOST_LOG_DIR", workerLogDir.absolutePath)
        commandLine.withEnvironment("RESHARPER_LOG_CONF", RiderEnvironment.getLogBackendConf())
        commandLine.withEnvironment(probingPaths.key, probingPaths.value)
      }
    }

    // onStarted tags the handler with both companion keys; onFinished ends the session lifetime.
    return RunProcessListenerAdapter(
      prepareForRunResult.processListener,
      { processHandler ->
            processHandler.putUserData (IS_PROCESSED_KEY, true)
            processHandler.putUserData (MONITORING_MODEL_KEY, project.solution.monitoringToolModel.dotNetSessions[prepareForRunResult.sessionId])
      },
      {
        sessionLifetimeDefinition.terminate()
      })
  }

  /**
   * Forwards run-process events to the backend model; onFinished can run from both
   * processWillTerminate and processTerminated for a single exit.
   */
  private open class RunProcessListenerAdapter(val processListener: com.jetbrains.rider.model.ProcessListener, val onStarted: (ProcessHandler) -> Unit , val onFinished: () -> Unit) : ProcessAdapter() {
    override fun processWillTerminate(event: ProcessEvent, willBeDestroyed: Boolean) {
      // When the process will be destroyed, the session is ended later by processTerminated rather
      // than here.
      if (!willBeDestroyed) {
        onFinished()
      }
      processListener.processWillTerminate.fire(willBeDestroyed)
    }

    override fun processTerminated(event: ProcessEvent) {
      onFinished()
      processListener.processTerminated.fire(event.exitCode)
    }

    override fun startNotified(event: ProcessEvent) {
      // Relies on the handler reporting a process id; the !! throws if it is null.
      processListener.startNotified.fire(event.processHandler.processId!!)
      onStarted(event.processHandler)
    }

    override fun processNotStarted() {
      processListener.processNotStarted.fire(Unit)
      onFinished()
    }
  }

  /**
   * For attach sessions, startNotified reports the pid that was attached to, not the worker
   * process id.
   */
  private open class DebuggerAttachProcessListenerAdapter(val pid: Int, val processListener: com.jetbrains.rider.model.ProcessListener, val onStarted: (ProcessHandler) -> Unit, val onFinished: () -> Unit) : ProcessAdapter() {
    override fun processWillTerminate(event: ProcessEvent, willBeDestroyed: Boolean) {
      if (!willBeDestroyed) {
        onFinished()
      }
      processListener.processWillTerminate.fire(willBeDestroyed)
    }

    override fun processTerminated(event: ProcessEvent) {
      onFinished()
      processListener.processTerminated.fire(event.exitCode)
    }

    override fun startNotified(event: ProcessEvent) {
      processListener.startNotified.fire(pid)
      onStarted(event.processHandler)
    }

    override fun processNotStarted() {
      processListener.processNotStarted.fire(Unit)
      onFinished()
    }
  }

  /**
   * For debug launches, the ProcessHandler belongs to the debugger worker, so the debuggee pid has
   * to come from the worker's session model instead.
   */
  private open class DebuggerStartProcessListenerAdapter(val lifetime: Lifetime, val processListener: com.jetbrains.rider.model.ProcessListener, val onStarted: (ProcessHandler) -> Unit , val onFinished: () -> Unit) : ProcessAdapter() {
    override fun processWillTerminate(event: ProcessEvent, willBeDestroyed: Boolean) {
      if (!willBeDestroyed) {
        onFinished()
      }
      processListener.processWillTerminate.fire(willBeDestroyed)
    }

    override fun processTerminated(event: ProcessEvent) {
      onFinished()
      processListener.processTerminated.fire(event.exitCode)
    }

    override fun startNotified(event: ProcessEvent) {
      val pHandler = event.processHandler
      if (pHandler is DebuggerWorkerProcessHandler) {
        val model = pHandler.workerModel
        // Subscribes for the session's lifetime; each non-null active session reports the pid from
        // its first targetReady event.
        model.activeSession.advise(lifetime) { sessionModel ->
          if (sessionModel != null) {
            sessionModel.targetReady.adviseOnce(lifetime) { sessionInfo ->
              if (sessionInfo.processId != -1) {
                processListener.startNotified.fire(sessionInfo.processId)
              }
            }
          }
        }
      }

      // Runs right away, even though the pid may only be reported later; a handler that is not a
      // DebuggerWorkerProcessHandler never reports a pid at all.
      onStarted(event.processHandler)
    }
    override fun processNotStarted() {
      processListener.processNotStarted.fire(Unit)
      onFinished()
    }
  }

  // Waits for the call synchronously; a success that arrives after the timeout is still passed to onSuccessAfterTimeout.
  fun <TReq, TRes> sync(lifetime: Lifetime, call: RdCall<TReq, TRes>, request: TReq, timeouts: RpcTimeouts, onSuccessAfterTimeout: (TRes) -> Unit): TRes {
    // SynchronousScheduler delivers the result on whichever thread completes the call, so the
    // blocking wait below is not relying on the waiting thread to deliver it.
    val task = call.start(lifetime, request, SynchronousScheduler)

    // wait returns false when errorAwaitTimeMs passes without a result; the empty lambda is the
    // wait body.
    if (!task.wait(timeouts.errorAwaitTimeMs) {}) {
      task.result.adviseOnce(lifetime) {
        if (it is RdTaskResult.Success) onSuccessAfterTimeout(it.value)
      }
      throw TimeoutException("Sync execution of rpc `$call.location` is timed out in ${timeouts.errorAwaitTimeMs} ms")
    }
    // Unwraps a success; a fault or cancellation throws, and patchRunCommandLine catches that
    // through runAndLogException.
    return task.result.valueOrThrow.unwrap()
  }
}
