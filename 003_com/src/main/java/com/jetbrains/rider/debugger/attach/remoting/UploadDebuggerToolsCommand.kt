/*
 * Installs debugger tools on a remote machine over SFTP. The tools archive is downloaded to a
 * local temp file, and a callback uploads it and unpacks it into the remote tools directory. When
 * the downloaded version differs from the expected build version, the bundled enumerator and
 * debugger worker files are zipped, uploaded and unpacked into the same directory. On machines
 * without globalization support, patched runtime config files are uploaded as well. Each archive
 * upload goes through a private tracker that moves the shared progress indicator forward and shows
 * the bytes sent and an estimated time left.
 */
package com.jetbrains.rider.debugger.attach.remoting

import com.intellij.execution.CantRunException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.ssh.SftpProgressTracker
import com.intellij.ssh.channels.SftpChannel
import com.jetbrains.rider.PathInfo
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.debugger.attach.remoting.errors.RemoteDebuggerToolsErrorKind
import com.jetbrains.rider.debugger.attach.remoting.machines.RemoteMachine
import com.jetbrains.rider.debugger.attach.remoting.machines.RemoteMachineUtil
import com.jetbrains.rider.debugger.attach.remoting.tools.local.LocalDebuggerTools
import com.jetbrains.rider.debugger.attach.remoting.tools.remote.RemoteDebuggerTools
import com.jetbrains.rider.debugger.attach.remoting.unarchiver.RemoteJetBrainsUnarchiver
import com.jetbrains.rider.debugger.modulesView.AssemblyVersion
import java.io.File
import kotlin.math.roundToLong

class UploadDebuggerToolsCommand(
  internal val project: Project,
  private val localDebuggerTools: LocalDebuggerTools,
  private val remoteDebuggerTools: RemoteDebuggerTools
) : DebuggerToolsCommand(remoteDebuggerTools)
{
  /**
   * Steps run in a fixed order: find the remote directory, then upload and unpack the archive,
   * then add the extra files, then set execute permissions and remove quarantine. Each later step
   * needs the files written by the earlier ones. Failures in the first two steps run under
   * GET_REMOTE_DIR and UPLOAD_ZIP respectively.
   */
  override suspend fun doExecute(sftpChannel: SftpChannel, remoteMachine: RemoteMachine, indicator: ProgressIndicator): RemoteDebuggerToolsUploadStatus
  {
    val remoteDir = withErrorKind(RemoteDebuggerToolsErrorKind.GET_REMOTE_DIR) { remoteDebuggerTools.getDirectory() }

    withErrorKind(RemoteDebuggerToolsErrorKind.UPLOAD_ZIP) {
      // The upload happens inside downloadArtifacts through the processor lambda, so the archive
      // is sent while the local temp archive still exists.
      val version = downloadArtifacts(indicator) { zipFile -> uploadArtifacts(zipFile, sftpChannel, indicator, remoteDir) }

      // if the downloaded version differs from the IDE's one, upload the actual DebuggerWorker and DebuggerEnumerator
      val expectedBuildArtifactVersion = RiderVersions.getExpectedBuildArtifactVersion()
      if (version != expectedBuildArtifactVersion)
      {
        logger.warn("Downloaded tools version ($version) and IDE version ($expectedBuildArtifactVersion) are not equal, copying extra files")
        uploadActualEnumeratorAndDebuggerWorker(sftpChannel, indicator, remoteDir, project)
      }

      // The patched config files are uploaded after both unpack steps so that they overwrite the
      // unpacked copies of the same names.
      if (!RemoteMachineUtil.hasGlobalizationSupport(remoteMachine))
      {
        patchWithGlobalizationInvariantAndUpload(DebuggerFiles.ENUMERATOR_RUNTIME_CONFIG_FILE_NAME, sftpChannel, remoteDir)
        patchWithGlobalizationInvariantAndUpload(DebuggerFiles.DEBUGGER_RUNTIME_CONFIG_FILE_NAME, sftpChannel, remoteDir)
      }
    }

    val filesForChmod = remoteDebuggerTools.getFilesForChmod()
    addExecutionPermissions(sftpChannel, filesForChmod, indicator)
    removeQuarantineAttribute(remoteDebuggerTools)
    return RemoteDebuggerToolsUploadStatus.Ok
  }

  /**
   * Reads the bundled config file, rewrites it for invariant culture, and uploads it under its
   * original name. The remote name comes from configFileName, not from the temp file's random
   * name.
   */
  private fun patchWithGlobalizationInvariantAndUpload(
    configFileName: String,
    sftpChannel: SftpChannel,
    debuggerDir: PathInfo)
  {
    val file = RiderEnvironment.getBundledFile(configFileName)
    val patchedContent = RuntimeConfigGlobalizationPatcher.patchWithInvariantCulture(file)
    val tempConfigFile = File.createTempFile("runtimeConfig", ".json")
    tempConfigFile.writeText(patchedContent)
    sftpChannel.uploadFileOrDir(tempConfigFile,
                                debuggerDir.sftpPath,
                                configFileName,
                                null) { true }
  }

  private suspend fun uploadActualEnumeratorAndDebuggerWorker(sftpChannel: SftpChannel, indicator: ProgressIndicator, remoteDir: PathInfo, project: Project)
  {
    val dllFiles = DebuggerFiles.collectActualEnumeratorAndDebuggerWorkerFiles(project)
    logger.info("Zipping file list")

    val rootDir = RiderEnvironment.getBundledBinDir()
    // The lambda formats the compressing message from the current item index and the total count.
    zipFilesToTempArchive(dllFiles, rootDir, indicator, { i, fullSize -> RiderDebuggerBundle.message("RemoteDebuggerUtils.progress.text.compressing", i, fullSize) }) { archiveFile ->
      indicator.text = RiderDebuggerBundle.message("RemoteDebuggerUtils.progress.text.upload.enumerator.and.debugger.workers")
      // This upload gets a progress share of 1.0, against 0.2 for the main archive.
      uploadArchive(sftpChannel, archiveFile, indicator, remoteDir, 1.0)
      indicator.text = RiderDebuggerBundle.message("RemoteDebuggerUtils.progress.text.extracting")
      extractArchive(sftpChannel, archiveFile, indicator, remoteDir)
    }
  }

  /**
   * Downloads artifacts to local temp file and execute provided processor on it
   * Returns version of downloaded debugger tools
   */
  private suspend fun downloadArtifacts(indicator: ProgressIndicator, processor: suspend (File) -> Unit): AssemblyVersion
  {
    indicator.checkCanceled()
    // A null version is the only failure case checked here. It is turned into a CantRunException
    // that names the CPU kind's directory.
    val version = RemoteDebuggerToolsDownloadHelper.downloadToTempArchive(localDebuggerTools, indicator, processor)
    if (version == null)
    {
      val cpuKind = localDebuggerTools.cpuKind
      throw CantRunException(RiderDebuggerBundle.message("rider.remote.debug.unknown.os.and.cpu.message", cpuKind.directoryName))
    }

    return version
  }

  private suspend fun uploadArtifacts(zipFile: File, sftpChannel: SftpChannel, indicator: ProgressIndicator, remoteDir: PathInfo)
  {
    // the upload takes 0.2 of the indicator's progress
    indicator.text = RiderDebuggerBundle.message("RemoteDebuggerUtils.progress.text.tools.uploading")
    // With a 0.2 share, a fully sent archive adds 0.2 to the indicator fraction.
    uploadArchive(sftpChannel, zipFile, indicator, remoteDir, 0.2)
    indicator.text = RiderDebuggerBundle.message("RemoteDebuggerUtils.progress.text.extracting")
    extractArchive(sftpChannel, zipFile, indicator, remoteDir)
  }

  private fun uploadArchive(sftpChannel: SftpChannel, zipFile: File, indicator: ProgressIndicator, remoteDir: PathInfo, progressAmount: Double)
  {
    indicator.checkCanceled()
    val tracker = RemoteDebugToolsProgressTracker(indicator, zipFile.length(), progressAmount)
    // The trailing lambda checks for cancellation before returning true, so a cancelled indicator
    // can stop the transfer through checkCanceled.
    sftpChannel.uploadFileOrDir(zipFile,
                                remoteDir.sftpPath,
                                zipFile.name,
                                tracker) { indicator.checkCanceled(); true }
  }

  private suspend fun extractArchive(sftpChannel: SftpChannel, zipFile: File, indicator: ProgressIndicator, remoteDir: PathInfo)
  {
    indicator.checkCanceled()

    logger.info("Remote directory: ${remoteDir.path}")
    // The unarchiver is prepared per call from the remote tools and the open channel. It then
    // unpacks the archive, matched by its local file name, into remoteDir.
    val unarchiver = RemoteJetBrainsUnarchiver.prepare(remoteDebuggerTools, sftpChannel)
    unarchiver.unarchive(zipFile, remoteDir)
  }

  companion object
  {
    private val logger = Logger.getInstance(UploadDebuggerToolsCommand::class.java)
  }

  /**
   * Converts SFTP byte counts into indicator progress. indicatorPart scales the whole transfer to
   * this upload's share of the progress bar.
   */
  private class RemoteDebugToolsProgressTracker(
    private val indicator: ProgressIndicator,
    private val totalSize: Long,
    private val indicatorPart: Double) : SftpProgressTracker
  {
    private var totalTransferred: Long = 0
    private val startTime = System.currentTimeMillis()

    private fun divideOrZero(value: Long, other: Long) :Long {
      // integer division by 0L would throw, so 0 is returned instead
      return if (other == 0L) 0L else value / other
    }

    override fun isCanceled() = indicator.isCanceled

    override fun onFileCopied(file: File) { }

    override fun onBytesTransferred(count: Long)
    {
      // For example, with totalSize 1000, count 100 and indicatorPart 0.2, the fraction grows by
      // 0.1 × 0.2 = 0.02.
      indicator.fraction += (count.toDouble() / totalSize) * indicatorPart

      totalTransferred += count

      val currentTime = System.currentTimeMillis()
      // This is integer division, so a rate below one byte per millisecond becomes 0. The same
      // happens when no time has passed yet.
      val speedBytesPerMillisecond = divideOrZero(totalTransferred, currentTime - startTime)
      val remainingSizeBytes = totalSize - totalTransferred
      // With 12000 bytes left at 10 bytes/ms, this gives 1200 ms, then 1.2 s, which rounds to 1. A
      // zero speed gives 0 seconds instead of a division error.
      val remainingSeconds = (divideOrZero(remainingSizeBytes, speedBytesPerMillisecond) / 1000.0).roundToLong()

      val totalTransferredString = formatBytes(totalTransferred)
      val totalSizeString = formatBytes(totalSize)
      indicator.checkCanceled()
      indicator.text = RiderDebuggerBundle.message("RemoteDebuggerUtils.progress.text.uploaded.remaining.time", totalTransferredString, totalSizeString, remainingSeconds)
    }

    // Uses binary units. For example, 500 gives "500 B", 1536 gives "1.5 Kb", and 3145728 gives
    // "3.0 Mb".
    private fun formatBytes(bytes: Long): String = when
    {
        bytes < 1024 -> "%d B".format(bytes)
        bytes < 1024 * 1024 -> "%.1f Kb".format(bytes / 1024.0)
        else -> "%.1f Mb".format(bytes / (1024.0 * 1024.0))
    }
  }
}
