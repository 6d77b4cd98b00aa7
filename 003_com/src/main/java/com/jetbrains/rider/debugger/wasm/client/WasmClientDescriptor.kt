/*
 * Builds a run tab from the worker descriptor's console, handler, component and activation
 * callback, using the browser's icon. While the runtime lifetime lasts, the tab's display name
 * follows each page title the profile reports.
 */
package com.jetbrains.rider.debugger.wasm.client

import com.intellij.execution.ui.RunContentDescriptor

class WasmClientDescriptor(profile: WasmClientRunProfile, debuggerWorkerDescriptor: RunContentDescriptor) : RunContentDescriptor(
  debuggerWorkerDescriptor.executionConsole,
  debuggerWorkerDescriptor.processHandler,
  debuggerWorkerDescriptor.component,
  null,
  profile.browser.icon,
  debuggerWorkerDescriptor.activationCallback
) {
  init {
    profile.pageTitleView.advise(profile.runtimeLifetime) {
      applyPageTitle(this, it)
    }
  }

  private fun applyPageTitle(descriptor: RunContentDescriptor, title: String) {
    descriptor.displayName = title
  }
}
