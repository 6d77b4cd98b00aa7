package com.jetbrains.rider.debugger.wasm.host

import com.intellij.execution.ExecutionManager
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.wasm.BrowserHub
import com.jetbrains.rider.debugger.wasm.ConnectedChromiumBrowser
import com.jetbrains.rider.debugger.wasm.client.WasmAppEnvironmentInfo
import com.jetbrains.rider.debugger.wasm.client.WasmClientRunProfile
import com.jetbrains.rider.model.RdMonoRuntimeInfo
import com.jetbrains.rider.model.RdPageInfo

internal fun monoRuntimeSession(browserHub: BrowserHub, page: RdPageInfo, connectedBrowser: ConnectedChromiumBrowser, runtimeInfo: RdMonoRuntimeInfo,
                                assemblyInfo: WasmAppEnvironmentInfo, runtimeLifetime: Lifetime, state: WasmHostDebugProfileState) {
  val profile = WasmClientRunProfile(
    connectedBrowser.browserInfo.webBrowser,
    connectedBrowser,
    page.pageId,
    runtimeInfo,
    assemblyInfo,
    browserHub.debuggerWorkerHubPort,
    page.title,
    runtimeLifetime)
  val environment = ExecutionEnvironmentBuilder.create(state.project, DefaultDebugExecutor.getDebugExecutorInstance(), profile).build()
  ExecutionManager.getInstance(state.project).restartRunProfile(environment)
}

internal suspend fun closeBrowserSession(connectedBrowser: ConnectedChromiumBrowser, state: WasmHostDebugProfileState) {
  if (connectedBrowser.lifetime.isAlive) connectedBrowser.closeBrowser()
  state.browserHubLifetimeDef.terminate()
}
