/*
 * An attach debugger bound to one process runtime, which decides everything else. The runtime
 * picks the run profile for a local or SSH-remote attach, the display name, and the key the class
 * exposes as a RiderJitDebuggerKeyProvider. A runtime other than Desktop CLR, UWP or generic
 * CoreCLR makes the profile factories throw CantRunException, and makes the name and key getters
 * throw IllegalStateException.
 */
package com.jetbrains.rider.debugger.attach.dotnet

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.process.ProcessInfo
import com.intellij.xdebugger.attach.LocalAttachHost
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.debugger.attach.RiderAttachDebuggerBase
import com.jetbrains.rider.debugger.attach.RiderJitDebuggerKeyProvider
import com.jetbrains.rider.debugger.attach.remoting.RiderSshAttachHostBase
import com.jetbrains.rider.model.DesktopClrRuntime
import com.jetbrains.rider.model.GenericCoreClrRuntime
import com.jetbrains.rider.model.GenericProcessInfoBase
import com.jetbrains.rider.model.ProcessRuntimeInformation
import com.jetbrains.rider.model.RdProcessInfoBase
import com.jetbrains.rider.model.UwpCoreClrRuntime
import com.jetbrains.rider.model.WindowsProcessInfo
import com.jetbrains.rider.model.debuggerHelper.PlatformArchitecture
import com.jetbrains.rider.run.dotNetCore.DotNetCoreAttachProfile
import com.jetbrains.rider.run.dotNetCore.DotNetCoreRemoteAttachProfile
import com.jetbrains.rider.run.dotNetCore.toWindowsCPUKind
import com.jetbrains.rider.run.msNet.MsNetAttachRunProfile
import com.jetbrains.rider.run.msNet.MsNetRemoteAttachRunProfile
import com.jetbrains.rider.run.uwp.UwpAttachRunProfile

class MsNetAttachDebugger(
  processInfo: RdProcessInfoBase,
  val runtime: ProcessRuntimeInformation
) : RiderAttachDebuggerBase<RdProcessInfoBase>(processInfo), RiderJitDebuggerKeyProvider {

  override fun createLocalAttachProfile(
    processInfo: ProcessInfo,
    rdProcessInfo: RdProcessInfoBase,
    localAttachHost: LocalAttachHost
  ): RunProfile =
    when {
      // Checked before the runtime branches, so every local profile below can read platform from
      // GenericProcessInfoBase. A non-generic info fails here even for a supported runtime.
      rdProcessInfo !is GenericProcessInfoBase -> {
        throw IllegalStateException("Process info is expected to be ${GenericProcessInfoBase::class.java.simpleName}")
      }

      runtime is DesktopClrRuntime -> {
        // Desktop CLR and UWP profiles take the platform converted by toWindowsCPUKind, while the
        // CoreCLR profile at the next branches receives the raw PlatformArchitecture.
        MsNetAttachRunProfile(processInfo, rdProcessInfo.platform.toWindowsCPUKind(), runtime, debuggerDisplayName)
      }

      runtime is UwpCoreClrRuntime -> {
        UwpAttachRunProfile(processInfo, rdProcessInfo.platform.toWindowsCPUKind(), null, debuggerDisplayName)
      }

      runtime is GenericCoreClrRuntime -> {
        DotNetCoreAttachProfile(processInfo, rdProcessInfo.platform, debuggerDisplayName)
      }

      else -> {
        // CantRunException carries a localized message naming the runtime class, unlike the
        // IllegalStateException used for malformed process info.
        throw CantRunException(RiderDebuggerBundle.message("rider.debug.attach.unknown.runtime.message", runtime::class.java.simpleName))
      }
    }

  override fun createRemoteAttachProfile(
    processInfo: ProcessInfo,
    rdProcessInfo: RdProcessInfoBase,
    remoteAttachHost: RiderSshAttachHostBase
  ): RunProfile =
    when {
      // Unlike the local path, the generic-info check is not done up front. Only the Desktop CLR
      // branch requires the process info to be Windows-specific.
      runtime is DesktopClrRuntime -> {
        if (rdProcessInfo !is WindowsProcessInfo) {
          throw IllegalStateException("Process info is expected to be ${WindowsProcessInfo::class.java.simpleName}")
        }
        MsNetRemoteAttachRunProfile(processInfo, rdProcessInfo.platform, runtime, remoteAttachHost)
      }

      runtime is UwpCoreClrRuntime -> {
        // UWP runtimes can be attached locally but never over an SSH host, so choosing one
        // remotely fails with a user-facing message.
        throw CantRunException(RiderDebuggerBundle.message("dialog.message.remote.debugging.uwp.not.supported"))
      }

      runtime is GenericCoreClrRuntime -> {
        // Remote CoreCLR tolerates process info that is not GenericProcessInfoBase and passes
        // PlatformArchitecture.Unknown instead of failing.
        DotNetCoreRemoteAttachProfile(processInfo, (rdProcessInfo as? GenericProcessInfoBase)?.platform ?: PlatformArchitecture.Unknown, remoteAttachHost)
      }

      else -> {
        throw CantRunException(RiderDebuggerBundle.message("rider.debug.attach.unknown.runtime.message", runtime::class.java.simpleName))
      }
    }

  /**
   * Desktop CLR and generic CoreCLR share one display name, and only UWP gets its own. The local
   * profiles also receive this name.
   */
  override val debuggerDisplayName: String
    get() = when (runtime) {
      is DesktopClrRuntime -> RiderDebuggerBundle.message("MsNetAttachProvider.display.name")
      is GenericCoreClrRuntime -> RiderDebuggerBundle.message("MsNetAttachProvider.display.name")
      is UwpCoreClrRuntime -> RiderDebuggerBundle.message("MsNetUwpAttachDebugger.display.name")
      else -> throw IllegalStateException("Unexpected type of runtime: ${runtime::class.java.simpleName}")
    }

  /**
   * UWP and generic CoreCLR both map to "netcore", so the key tells apart only .NET Framework from
   * everything else.
   */
  override val debuggerKey: String
    get() = when (runtime) {
      is DesktopClrRuntime -> "netframework"
      is GenericCoreClrRuntime -> "netcore"
      is UwpCoreClrRuntime -> "netcore"
      else -> throw IllegalStateException("Unexpected type of runtime: ${runtime::class.java.simpleName}")
    }
}
