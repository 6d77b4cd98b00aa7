/*
 * Fetches the remote debugger tools archive into a local tools directory, unpacks it, and prepares
 * the unpacked files for use. download either reuses an existing DebuggerTools.zip or fetches one
 * from the URL the tools object supplies. downloadAndUnarchive builds on download: it extracts the
 * archive, marks the bundled dotnet executable as runnable on Unix hosts, and copies enumerator
 * and debugger worker files from the IDE bundle when the downloaded version differs from the
 * expected one. downloadToTempArchive skips the fixed archive path and hands the temporary
 * download to a caller-supplied processor, reporting progress through a wrapper that merges both
 * progress text lines into one.
 */
package com.jetbrains.rider.debugger.attach.remoting

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.io.ZipUtil
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.debugger.attach.remoting.tools.local.LocalDebuggerTools
import com.jetbrains.rider.debugger.attach.remoting.tools.url.RemoteDebuggerToolsUrl
import com.jetbrains.rider.debugger.attach.remoting.unarchiver.LocalJetBrainsUnarchiver
import com.jetbrains.rider.debugger.modulesView.AssemblyVersion
import com.jetbrains.rider.environmentSetup.impl.EnvironmentSetupUtils
import com.jetbrains.rider.util.OSKind
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermission
import java.util.concurrent.CancellationException

object RemoteDebuggerToolsDownloadHelper {
  private val logger = Logger.getInstance(RemoteDebuggerToolsDownloadHelper::class.java)

  private const val ARCHIVE_NAME = "DebuggerTools.zip"

  /**
   * Returns the archive together with the version from its download URL, or null when no URL is
   * available or the download fails; a failure is logged as an error rather than thrown.
   */
  suspend fun download(debuggerTools: LocalDebuggerTools): Pair<File, AssemblyVersion?>? {
    logger.info("Downloading debugger tools locally...")

    val debuggerDir = debuggerTools.getDirectory()
    val archive = File(debuggerDir, ARCHIVE_NAME)

    logger.trace("Debugger tools directory: ${debuggerDir.canonicalPath}")

    // A previously saved archive is reused without contacting the server, so its version is
    // unknown and null is returned in its place.
    if (archive.exists()) {
      logger.info("Debugger tools already exists")
      return Pair(archive, null)
    }

    val downloadUrl = tryGetUrlForDownloading(debuggerTools) ?: return null
    logger.trace("Debugger download url: ${downloadUrl.getDownloadUrl()}")

    try {
      EnvironmentSetupUtils.download(downloadUrl.getDownloadUrl()) { tempFile ->
        debuggerDir.mkdirs()
        tempFile.copyTo(archive, overwrite = true)
      }
      return Pair(archive, downloadUrl.getVersion())
    }
    catch (e: CancellationException) {
      logger.trace("Operation was cancelled")
      throw e
    }
    catch (e: Throwable) {
      logger.error(e)
      return null
    }
  }

  /**
   * Returns the unpacked tools directory, or null if downloading or unarchiving fails; an already
   * present tools set is returned unchanged.
   */
  suspend fun downloadAndUnarchive(debuggerTools: LocalDebuggerTools, project: Project): File? {
    logger.info("Downloading debugger tools...")

    val debuggerCpu = debuggerTools.getCpuKind()
    val debuggerDir = debuggerTools.getDirectory()

    if (debuggerTools.exist()) {
      logger.info("Debugger directory ($debuggerDir) exists, no need in downloading")
      return debuggerDir
    }

    debuggerDir.mkdirs()

    val (archive, version) = download(debuggerTools) ?: return null
    // The unarchiver is picked for the host CPU kind, not for the CPU kind of the tools, since it
    // runs locally.
    val unarchiver = LocalJetBrainsUnarchiver.create(CPUKind.SYSTEM_CPU_KIND)
    if (unarchiver != null) {
      if (!unarchiver.unarchive(archive, debuggerDir)) {
        return null
      }
    }
    else {
      logger.error("JB unarchiver is not expected to be null")
      // Fallback path when no unarchiver is available, extracting the zip directly into the tools
      // directory.
      ZipUtil.extract(archive.toPath(), debuggerDir.toPath(), null, true)
    }

    if (SystemInfo.isUnix) {
      // Builds the path <tools dir>/<CPU directory>/dotnet/dotnet, using dotnet.exe only when the
      // tools target Windows.
      val dotnetLocation =
        Path.of(debuggerDir.absolutePath, debuggerCpu.directoryName, "dotnet", if (debuggerCpu.osKind == OSKind.Windows) "dotnet.exe" else "dotnet")
      val dotnetPermissions = mutableSetOf<PosixFilePermission>()
      dotnetPermissions.add(PosixFilePermission.OWNER_EXECUTE)
      dotnetPermissions.add(PosixFilePermission.OWNER_READ)
      dotnetPermissions.add(PosixFilePermission.OWNER_WRITE)
      dotnetPermissions.add(PosixFilePermission.GROUP_READ)
      dotnetPermissions.add(PosixFilePermission.GROUP_EXECUTE)
      dotnetPermissions.add(PosixFilePermission.OTHERS_READ)
      dotnetPermissions.add(PosixFilePermission.OTHERS_EXECUTE)
      // The permissions collected above amount to mode 755 (rwxr-xr-x), so the extracted runtime
      // can be executed.
      Files.setPosixFilePermissions(dotnetLocation, dotnetPermissions)
    }

    val expectedBuildArtifactVersion = RiderVersions.getExpectedBuildArtifactVersion()
    // A reused archive yields a null version, so no files are copied in that case.
    if (version != null && version != expectedBuildArtifactVersion) {
      // On a version mismatch, take the enumerator and debugger worker files from the IDE bundle
      logger.warn("Downloaded tools version ($version) and IDE version ($expectedBuildArtifactVersion) are not equal, copying extra files")
      copyEnumeratorAndDebuggerFiles(project, debuggerDir)
    }

    return debuggerDir
  }

  /**
   * Runs processor on the temporary downloaded file and returns the version from the URL, or null
   * if no URL exists. The processor is driven with runBlocking inside the download callback, so it
   * finishes before the callback returns.
   */
  suspend fun downloadToTempArchive(debuggerTools: LocalDebuggerTools, indicator: ProgressIndicator, processor: suspend (File) -> Unit): AssemblyVersion? {
    val downloadUrl = tryGetUrlForDownloading(debuggerTools, indicator) ?: return null
    EnvironmentSetupUtils.download(downloadUrl.getDownloadUrl(), RemoteDebuggerProgressIndicator(wrapped = indicator)) { tempFile ->
      kotlinx.coroutines.runBlocking { processor.invoke(tempFile) }
    }
    return downloadUrl.getVersion()
  }

  /**
   * progressIndicator is passed through to the URL lookup; a null result is only logged here and
   * returned as is.
   */
  private fun tryGetUrlForDownloading(debuggerTools: LocalDebuggerTools, progressIndicator: ProgressIndicator? = null): RemoteDebuggerToolsUrl? {
    val downloadUrl = debuggerTools.getDownloadUrl(progressIndicator)
    if (downloadUrl == null) {
      logger.warn("Remote debugger tools url is null (CPU kind ${debuggerTools.getCpuKind()})")
    }

    return downloadUrl
  }

  private suspend fun copyEnumeratorAndDebuggerFiles(project: Project, debuggerDir: File) {
    val files = DebuggerFiles.collectActualEnumeratorAndDebuggerWorkerFiles(project)
    // Copies the collected files from the IDE's bundled bin directory into the tools directory.
    copyFiles(files, RiderEnvironment.bundledBinDir, debuggerDir)
  }

  /**
   * Delegates every call to wrapped, except that text and text2 are stored locally and shown on
   * wrapped as one combined primary text.
   */
  private class RemoteDebuggerProgressIndicator(
    private val wrapped: ProgressIndicator
  ) : ProgressIndicator {
    /**
     * Seeded from the wrapped indicator, so the existing text survives until the first set call.
     */
    private var _text: String? = wrapped.text
    private var _text2: String? = wrapped.text2

    /**
     * For example, text "Downloading" and text2 "45%" show as "Downloading: 45%"; with text2 null
     * only "Downloading" is shown, and a null text with text2 "x" shows ": x".
     */
    private fun applyText() {
      if (_text2 != null) {
        wrapped.text = "${_text.orEmpty()}: $_text2"
      }
      else {
        wrapped.text = _text.orEmpty()
      }
    }

    override fun setText(text: String?) {
      _text = text
      applyText()
    }

    override fun getText(): String? = _text

    override fun setText2(text: String?) {
      _text2 = text
      applyText()
    }

    override fun getText2(): String? = _text2

    override fun start() = wrapped.start()
    override fun stop() = wrapped.stop()
    override fun isRunning(): Boolean = wrapped.isRunning
    override fun cancel() = wrapped.cancel()
    override fun isCanceled(): Boolean = wrapped.isCanceled
    override fun getFraction(): Double = wrapped.fraction
    override fun setFraction(fraction: Double) {
      wrapped.fraction = fraction
    }

    override fun pushState() = wrapped.pushState()
    override fun popState() = wrapped.popState()
    override fun isModal(): Boolean = wrapped.isModal
    override fun getModalityState(): ModalityState = wrapped.modalityState

    override fun setModalityProgress(modalityProgress: ProgressIndicator?) =
      wrapped.setModalityProgress(modalityProgress)

    override fun isIndeterminate(): Boolean = wrapped.isIndeterminate
    override fun setIndeterminate(indeterminate: Boolean) {
      wrapped.isIndeterminate = indeterminate
    }

    override fun checkCanceled() = wrapped.checkCanceled()

    override fun isPopupWasShown(): Boolean = wrapped.isPopupWasShown

    override fun isShowing(): Boolean = wrapped.isShowing
  }
}
