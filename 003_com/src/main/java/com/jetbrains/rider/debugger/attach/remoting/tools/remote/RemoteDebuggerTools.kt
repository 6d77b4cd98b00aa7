package com.jetbrains.rider.debugger.attach.remoting.tools.remote

import com.intellij.openapi.project.Project
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.PathInfo
import com.jetbrains.rider.debugger.attach.remoting.DebuggerFiles
import com.jetbrains.rider.debugger.attach.remoting.RemoteDebuggerToolsChecker
import com.jetbrains.rider.debugger.attach.remoting.RemoteDebuggerToolsUploadStatus
import com.jetbrains.rider.debugger.attach.remoting.RiderVersions
import com.jetbrains.rider.debugger.attach.remoting.UploadDebuggerToolsCommand
import com.jetbrains.rider.debugger.attach.remoting.machines.RemoteMachine
import com.jetbrains.rider.debugger.attach.remoting.tools.local.LocalDebuggerTools
import com.jetbrains.rider.util.OSKind

interface RemoteDebuggerTools {
  val machine: RemoteMachine

  suspend fun getCpuKind(): CPUKind
  suspend fun getDirectory(): PathInfo
  suspend fun exist(): Boolean
  /** The files that must be executable there: the dotnet host and the apphosts. */
  suspend fun getFilesForChmod(): List<PathInfo>
  suspend fun getDotNetPath(): PathInfo

  fun checkSync(lifetime: Lifetime): RemoteDebuggerToolsUploadStatus

  fun uploadSync(local: LocalDebuggerTools, lifetime: Lifetime): RemoteDebuggerToolsUploadStatus
}

/** Tools kept under [getBaseDirectory] of the remote machine, in a folder per IDE version and processor. */
abstract class RemoteDebuggerToolsBase(val remoteMachine: RemoteMachine, protected val project: Project) : RemoteDebuggerTools {
  override val machine: RemoteMachine get() = remoteMachine

  abstract suspend fun getBaseDirectory(): PathInfo

  override suspend fun getCpuKind(): CPUKind = remoteMachine.cpuKind

  override suspend fun getDirectory(): PathInfo =
    getBaseDirectory().appendPath("JetBrains/RiderRemoteDebugger/${RiderVersions.getBuildNumber()}/${getCpuKind().name}")

  override suspend fun exist(): Boolean {
    val dir = getDirectory()
    return remoteMachine.fileExists(dir) &&
           remoteMachine.fileExists(dir.appendPath(DebuggerFiles.ENUMERATOR_RUNTIME_CONFIG_FILE_NAME)) &&
           remoteMachine.fileExists(dir.appendPath(DebuggerFiles.DEBUGGER_RUNTIME_CONFIG_FILE_NAME))
  }

  override suspend fun getDotNetPath(): PathInfo {
    val cpu = getCpuKind()
    return getDirectory().appendPath("${cpu.directoryName}/dotnet/" + if (cpu.osKind == OSKind.Windows) "dotnet.exe" else "dotnet")
  }

  override suspend fun getFilesForChmod(): List<PathInfo> = listOf(getDotNetPath())

  override fun checkSync(lifetime: Lifetime): RemoteDebuggerToolsUploadStatus =
    RemoteDebuggerToolsChecker.checkRemoteDebuggerUtilsSync(project, this, lifetime)

  override fun uploadSync(local: LocalDebuggerTools, lifetime: Lifetime): RemoteDebuggerToolsUploadStatus =
    kotlinx.coroutines.runBlocking { UploadDebuggerToolsCommand(project, local, this@RemoteDebuggerToolsBase).execute(EmptyProgressIndicator()) }
}
