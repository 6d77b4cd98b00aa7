/*
 * Runs a .NET WebAssembly app under the debugger: the host process is started through the
 * inherited .NET Core debug profile, while a Chromium browser is launched and attached separately.
 * execute starts and attaches the browser first, then runs the host inside the temporary scope
 * from prohibitBrowserTemporary, then watches the browser's pages and, on each page, its Mono
 * runtimes, calling monoRuntimeSession for each runtime. createWorkerRunInfo adds hot reload
 * variables to the worker's environment. Lifetimes nest from session to page to runtime, so when
 * one ends, the watching below it stops too.
 */
package com.jetbrains.rider.debugger.wasm.host

import com.intellij.execution.CantRunException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.ide.browsers.StartBrowserSettings
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.debugger.DebuggerHelperHost
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.debugger.editAndContinue.web.BrowserRefreshAgentHost
import com.jetbrains.rider.debugger.wasm.BrowserHub
import com.jetbrains.rider.debugger.wasm.ConnectedChromiumBrowser
import com.jetbrains.rider.debugger.wasm.browser.ChromiumDebuggableBrowser
import com.jetbrains.rider.debugger.wasm.client.WasmAppEnvironmentInfo
import com.jetbrains.rider.debugger.wasm.util.BlazorWasmBrowserUtil
import com.jetbrains.rider.debugger.wasm.util.BlazorWasmCliOptionsProvider
import com.jetbrains.rider.model.RdMonoRuntimeInfo
import com.jetbrains.rider.model.RdPageInfo
import com.jetbrains.rider.run.WorkerRunInfo
import com.jetbrains.rider.run.configurations.HotReloadEnvironmentBuilder
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfiguration
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfigurationParameters
import com.jetbrains.rider.run.dotNetCore.DotNetCoreDebugProfile
import com.jetbrains.rider.run.environment.MSBuildEvaluator
import com.jetbrains.rider.runtime.DotNetExecutable
import com.jetbrains.rider.runtime.dotNetCore.DotNetCoreRuntime
import java.net.URI

/**
 * launchSettingsParams is kept as a property because it supplies the browser start settings and
 * the project file path later on; the other arguments are only passed on to the base profile.
 */
@Suppress("UnstableApiUsage")
internal class WasmHostDebugProfileState(
  private val launchSettingsParams: LaunchSettingsConfigurationParameters,
  dotNetRuntime: DotNetCoreRuntime,
  dotNetExecutable: DotNetExecutable,
  executionEnvironment: ExecutionEnvironment,
  currentDotNetCliExePath: String) : DotNetCoreDebugProfile(dotNetRuntime, dotNetExecutable, executionEnvironment, currentDotNetCliExePath) {

  companion object {
    private val logger = Logger.getInstance(WasmHostDebugProfileState::class.java)
  }

  /**
   * When this is set and both its wsUrls and serverKey are non-null, createWorkerRunInfo adds the
   * Blazor refresh client with those values; otherwise only the delta applier is added.
   */
  var browserRefreshHost: BrowserRefreshAgentHost? = null
  /**
   * execute throws NullPointerException if this is still null, because both execute and
   * startBrowserAndAttach dereference it with !!.
   */
  var browserHub: BrowserHub? = null
  /**
   * Nested in the project lifetime, so it ends no later than the project's lifetime does.
   */
  val browserHubLifetimeDef: LifetimeDefinition = executionEnvironment.project.lifetime.createNested()
  /**
   * lazy, so the project-level evaluator is looked up only on the first TargetPath evaluation.
   */
  private val msBuildEvaluator by lazy { resolveMsBuildEvaluator(this) }

  override suspend fun createWorkerRunInfo(lifetime: Lifetime, helper: DebuggerHelperHost,
                                           port: Int): WorkerRunInfo {

    // A null result from the base implementation throws NullPointerException here.
    val workerRunInfo = super.createWorkerRunInfo(lifetime, helper, port)!!
    val builder = HotReloadEnvironmentBuilder().addDeltaApplier()

    // Both values are read through safe calls, so with no refresh host they are both null and the
    // refresh client is skipped.
    val (urls, key) = browserRefreshHost?.wsUrls to browserRefreshHost?.serverKey
    if (urls != null && key != null) {
      builder.addBlazorRefreshClient().setBlazorRefreshServerUrls(urls, key)
    }

    val env = builder.build()
    // putAll replaces any variable of the same name already in the worker command line.
    workerRunInfo.commandLine.environment.putAll(env)

    return workerRunInfo
  }

  override suspend fun execute(executor: Executor, runner: ProgramRunner<*>,
                               workerProcessHandler: DebuggerWorkerProcessHandler,
                               lifetime: Lifetime): ExecutionResult? {

    logger.info("~~~ Starting .NET WebAssembly app execution ~~~")

    // Throws ClassCastException if the run profile is not a LaunchSettingsConfiguration.
    val launchSettings = executionEnvironment.runProfile as LaunchSettingsConfiguration
    val browserStartSettings = launchSettingsParams.getStartBrowserSettings()
    //start the browser and immediately attach the debugger
    val connectedBrowser = startBrowserAndAttach(browserStartSettings, lifetime)

    //when started, connect the host to the browser and launch the wasm client
    val executionResult = executeHost(launchSettings, executor, runner, workerProcessHandler, lifetime)

    // Runs only after the host execute has returned, so pages are watched only once the host has
    // started; it returns once the subscriptions are registered and does not wait for any page.
    executeClient(browserHub!!, connectedBrowser, browserStartSettings, lifetime)

    return executionResult
  }

  private suspend fun executeHost(launchSettings: LaunchSettingsConfiguration,
                                  executor: Executor, runner: ProgramRunner<*>,
                                  workerProcessHandler: DebuggerWorkerProcessHandler,
                                  sessionLifetime: Lifetime): ExecutionResult? {
    // use closes the returned object once the base execute returns or throws, so that scope covers
    // only the host launch, which starts after the browser from startBrowserAndAttach.
    return launchSettings.parameters.prohibitBrowserTemporary().use {
      super.execute(executor, runner, workerProcessHandler, sessionLifetime)
    }
  }

  private suspend fun executeClient(browserHub: BrowserHub,
                                     connectedBrowser: ConnectedChromiumBrowser,
                                     browserStartSettings: StartBrowserSettings?,
                                     sessionLifetime: Lifetime) {

    // A null settings object or URL gives CantRunException; startBrowser runs the same check
    // earlier, so under normal ordering it fails there first.
    val applicationUrl = browserStartSettings?.url ?: throw CantRunException(RiderDebuggerBundle
      .message("blazor.wasm.debug.exception.application.url"))
    // Suspends on MSBuild evaluation before any page subscription is made.
    val assemblyPath = extractProjectOutputAssemblyPath()
    val assemblyInfo = WasmAppEnvironmentInfo(applicationUrl, assemblyPath)

    //attach to every page that becomes available in the browser
    connectedBrowser.availablePages.view(sessionLifetime) { pageLifetime, pageId, page ->
      onPageAvailable(sessionLifetime, connectedBrowser, browserHub, assemblyInfo, this@WasmHostDebugProfileState, pageLifetime, pageId, page)
    }
  }

  private suspend fun startBrowserAndAttach(browserStartSettings: StartBrowserSettings?,
                                            sessionLifetime: Lifetime): ConnectedChromiumBrowser {

    val browser = startBrowser(browserStartSettings)
    val connectedBrowser = browserHub!!.attachToChrome(browser)
    // Closing is scheduled from the session lifetime's termination, so the browser session ends
    // with the debug session.
    sessionLifetime.onTermination {
      onSessionTerminated(this@WasmHostDebugProfileState, connectedBrowser)
    }
    return connectedBrowser
  }

  private suspend fun startBrowser(browserStartSettings: StartBrowserSettings?): ChromiumDebuggableBrowser {

    val browser = BlazorWasmCliOptionsProvider.resolveBrowser(browserStartSettings?.browser)
    BlazorWasmBrowserUtil.checkBrowserSupported(browser)
    val startUrl = browserStartSettings?.url ?: throw CantRunException(RiderDebuggerBundle
      .message("blazor.wasm.debug.exception.application.url"))

    // URI.create throws IllegalArgumentException if the configured URL is malformed.
    return ChromiumDebuggableBrowser.launch(browser, URI.create(startUrl), project)
  }

  private suspend fun extractProjectOutputAssemblyPath(): String {

    val targetPathPropertyName = "TargetPath"
    // tfm is null, so no target framework is passed to the evaluator.
    val propertyRequest = MSBuildEvaluator.PropertyRequest(launchSettingsParams.projectFilePath, tfm = null, propertyNames = listOf(targetPathPropertyName))
    val propertyValues = msBuildEvaluator.evaluatePropertiesSuspending(propertyRequest)

    // If the evaluation gives no TargetPath, the run fails with CantRunException.
    return propertyValues[targetPathPropertyName] ?: throw CantRunException(
      RiderDebuggerBundle.message("blazor.wasm.debug.exception.target.path.missing"))
  }

  private fun resolveMsBuildEvaluator(wasmDebugProfileState: WasmHostDebugProfileState): MSBuildEvaluator {

    return MSBuildEvaluator.getInstance(wasmDebugProfileState.project)
  }

  private fun onSessionTerminated(wasmDebugProfileState: WasmHostDebugProfileState,
                                  connectedBrowser: ConnectedChromiumBrowser) {
    // Launched on the project lifetime rather than the session lifetime, because this runs while
    // the session lifetime is terminating, so a coroutine bound to it would be cancelled.
    wasmDebugProfileState.project.lifetime.launchOnUi {
      closeBrowserSession(connectedBrowser, wasmDebugProfileState)
    }
  }

  private fun onPageAvailable(sessionLifetime: Lifetime, connectedBrowser: ConnectedChromiumBrowser, browserHub: BrowserHub, assemblyInfo: WasmAppEnvironmentInfo, wasmDebugProfileState: WasmHostDebugProfileState, pageLifetime: Lifetime, pageId: Int, page: RdPageInfo) {

    // Attachment is bound to the session lifetime, while the runtime view uses pageLifetime, so
    // runtimes stop being watched when the page goes away.
    sessionLifetime.launchOnUi {
      // Attaches using page.pageId from the page info, not the pageId key of the view.
      val connectedPage = connectedBrowser.attachToPage(page.pageId)
      connectedPage.availableMonoRuntimes.view(pageLifetime) { monoRuntimeLifetime, monoPageId, runtimeInfo ->
        onMonoRuntimeAvailable(browserHub, page, connectedBrowser, assemblyInfo, wasmDebugProfileState, monoRuntimeLifetime, monoPageId, runtimeInfo)
      }
    }
  }

  private fun onMonoRuntimeAvailable(browserHub: BrowserHub, page: RdPageInfo, connectedBrowser: ConnectedChromiumBrowser, assemblyInfo: WasmAppEnvironmentInfo, wasmDebugProfileState: WasmHostDebugProfileState, monoRuntimeLifetime: Lifetime, monoPageId: Int, runtimeInfo: RdMonoRuntimeInfo) {

    // Bound to the runtime's lifetime, so the session coroutine is cancelled when that Mono
    // runtime disappears.
    monoRuntimeLifetime.launchOnUi {
      monoRuntimeSession(browserHub, page, connectedBrowser, runtimeInfo, assemblyInfo, monoRuntimeLifetime, wasmDebugProfileState)
    }
  }
}
