/*
 * Finds and checks a local folder of debugger tools for one CPU kind, and obtains their download
 * URL. The folder path joins a per-user data directory, a fixed vendor and product subpath, the
 * wave marketing name read from the project's protocol model, and the CPU kind name. exist()
 * reports the tools as present only when that folder holds all four runtime-config and deps files.
 */
package com.jetbrains.rider.debugger.attach.remoting.tools.local

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.application
import com.jetbrains.rd.util.reactive.getValueOrThrow
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.debugger.attach.remoting.DebuggerFiles
import com.jetbrains.rider.debugger.attach.remoting.tools.url.RemoteDebuggerToolsUrl
import com.jetbrains.rider.debugger.attach.remoting.tools.url.providers.DebuggerToolsUrlProvider
import com.jetbrains.rider.model.rdShellModel
import com.jetbrains.rider.protocol.protocol
import java.io.File

class DefaultLocalDebuggerTools(
  private val project: Project,
  override val cpuKind: CPUKind
) : LocalDebuggerTools {

  override val directory: File
    get() {
      // getValueOrThrow throws if the protocol property has no value yet, so reading directory
      // before the shell model is filled in fails.
      val waveMarketingName = project.protocol.rdShellModel.waveMarketingName.getValueOrThrow()
      val localAppData = localDataDirectory
      return localAppData
        .resolve("JetBrains")
        .resolve("RiderRemoteDebugger")
        .resolve(waveMarketingName)
        .resolve(cpuKind.name)
    }

  override suspend fun exist(): Boolean {
    // Read once, because each access to the property rebuilds the path and queries the protocol
    // again.
    val directory = directory
    return directory.isDirectory
           && File(directory, DebuggerFiles.ENUMERATOR_RUNTIME_CONFIG_FILE_NAME).isFile
           && File(directory, DebuggerFiles.ENUMERATOR_DEPS_FILE_NAME).isFile
           && File(directory, DebuggerFiles.DEBUGGER_RUNTIME_CONFIG_FILE_NAME).isFile
           && File(directory, DebuggerFiles.DEBUGGER_DEPS_FILE_NAME).isFile
  }

  private val localDataDirectory: File
    get() =
      if (application.isUnitTestMode)
        /**
         * In unit test mode the temp directory is used, so test runs stay out of the real per-user
         * data folder.
         */
        File(FileUtil.getTempDirectory())
      else
        if (SystemInfo.isWindows)
          /**
           * On Windows this is LOCALAPPDATA. Elsewhere it is ~/.local/share, giving for example
           * ~/.local/share/JetBrains/RiderRemoteDebugger/<wave>/<cpu>.
           */
          File(System.getenv("LOCALAPPDATA"))
        else
          File(File(File(System.getProperty("user.home")), ".local"), "share")

  /**
   * Delegates to DebuggerToolsUrlProvider with this CPU kind. The result may be null.
   */
  override fun getDownloadUrl(indicator: ProgressIndicator?): RemoteDebuggerToolsUrl? =
    DebuggerToolsUrlProvider.get(cpuKind, indicator)
}
