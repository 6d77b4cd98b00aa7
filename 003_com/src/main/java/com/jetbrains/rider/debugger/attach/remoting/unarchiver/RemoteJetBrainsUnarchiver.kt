/*
 * Finds or places a CPU-specific unarchiver binary on a remote machine, then runs it through the
 * remote shell to extract a zip into a target folder. The `prepare` method resolves the local
 * binary for the remote CPU kind and probes two candidate remote paths. If neither exists, it
 * uploads the binary over SFTP and marks it executable. The returned instance keeps only the
 * remote path and machine, which `unarchive` later uses to build and run the command.
 */
package com.jetbrains.rider.debugger.attach.remoting.unarchiver

import com.intellij.execution.CantRunException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ssh.channels.SftpChannel
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.PathInfo
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.debugger.attach.remoting.errors.RemoteDebuggerProcessException
import com.jetbrains.rider.debugger.attach.remoting.machines.RemoteMachine
import com.jetbrains.rider.debugger.attach.remoting.machines.RemoteMachineUtil
import com.jetbrains.rider.debugger.attach.remoting.shellQuote
import com.jetbrains.rider.debugger.attach.remoting.ssh.addExecutionPermissionsToFile
import com.jetbrains.rider.debugger.attach.remoting.tools.remote.RemoteDebuggerTools
import com.jetbrains.rider.util.OSKind
import java.io.File
import java.util.concurrent.CancellationException

/**
 * Instances come only from `prepare`, so `location` always points at a binary that was found or
 * uploaded on `machine`.
 */
class RemoteJetBrainsUnarchiver private constructor(private val location: PathInfo, private val machine: RemoteMachine) {

    companion object {
        // Timeout for the remote extraction command, in milliseconds
        private const val EXTRACT_TIMEOUT = 5000L * 20

        private val logger: Logger = Logger.getInstance(RemoteJetBrainsUnarchiver::class.java)
        /**
         * The remote copy is reused when found; only a fresh upload gets execute permissions
         * added.
         */
        suspend fun prepare(debuggerTools: RemoteDebuggerTools, sftpChannel: SftpChannel): RemoteJetBrainsUnarchiver {
            val localUnarchiverFile = findLocalUnarchiver(debuggerTools.getCpuKind())
            val inMachine = getUnarchiverLocationOnRemoteMachine(debuggerTools, localUnarchiverFile)
            if (inMachine != null)
                return RemoteJetBrainsUnarchiver(inMachine, debuggerTools.machine)

            val location = uploadToRemoteMachine(debuggerTools, sftpChannel, localUnarchiverFile)
            addExecutionPermissionsToFile(sftpChannel, location.path)
            return RemoteJetBrainsUnarchiver(location, debuggerTools.machine)
        }

        private fun findLocalUnarchiver(cpuKind: CPUKind): File {
            // A null from `create` or a null `location` both end in `CantRunException`, naming the
            // CPU's directory name.
            val localiser = LocalJetBrainsUnarchiver.create(cpuKind)?.location
            if (localiser == null)
                throw CantRunException(RiderDebuggerBundle.message("rider.remote.debug.unarchiver.is.missing.message", cpuKind.directoryName))
            return localiser
        }

        private suspend fun uploadToRemoteMachine(debuggerTools: RemoteDebuggerTools, sftpChannel: SftpChannel, localUnarchiverFile: File): PathInfo {
            val remoteDir = debuggerTools.getDirectory()
            // This is the absolute remote path the file will have after upload.
            val absoluteSftpLocalUnarchiver = remoteDir.appendPath(localUnarchiverFile.name).sftpPath
            // This keeps the last `name.length` characters, e.g. "/opt/tools/unarch" with name
            // "unarch" yields "unarch", the path relative to `remoteDir`.
            val relativeSftpPathToUnarchiver = absoluteSftpLocalUnarchiver.substring(absoluteSftpLocalUnarchiver.length - localUnarchiverFile.name.length)
            sftpChannel.uploadFileOrDir(localUnarchiverFile, remoteDir.sftpPath, relativeSftpPathToUnarchiver)
            return remoteDir.appendPath(localUnarchiverFile.name)
        }

        private suspend fun getUnarchiverLocationOnRemoteMachine(debuggerTools: RemoteDebuggerTools, localUnarchiverFile: File): PathInfo? {
            val machine = debuggerTools.machine
            val possibleLocations = getPossibleLocations(debuggerTools, localUnarchiverFile)
            // Candidates are checked in list order and the first existing one wins, so the
            // parent/name layout takes priority.
            return possibleLocations.firstOrNull { machine.fileExists(it) }
        }

        private suspend fun getPossibleLocations(debuggerTools: RemoteDebuggerTools, localUnarchiverFile: File): List<PathInfo> {
            val cpuKind = debuggerTools.getCpuKind()
            val remoteDir = debuggerTools.getDirectory()
            // The first candidate mirrors the local parent folder and file name. The second is a
            // flat name built from the CPU directory name, with ".exe" for Windows.
            return listOf(
                remoteDir.appendPath(getParentAndName(localUnarchiverFile)),
                remoteDir.appendPath(getUnarchiverFileName(cpuKind))
            )
        }

        private fun getParentAndName(localUnarchiverFile: File): String {
            return "${localUnarchiverFile.parentFile.name}/${localUnarchiverFile.name}"
        }

        private fun getUnarchiverFileName(cpu: CPUKind): String =
            "jb_zip_unarchiver_${cpu.directoryName}${if (cpu.osKind == OSKind.Windows) ".exe" else ""}"
    }

    suspend fun unarchive(zipFile: File, targetFolder: PathInfo) {
        // Each argument is quoted for the remote OS kind, so paths with spaces or shell characters
        // stay single arguments.
        val shellTarget = shellQuote(targetFolder.path, machine.osKind)
        val shellUnarchiver = shellQuote(location.path, machine.osKind)
        val shellZip = shellQuote(zipFile.name, machine.osKind)

        // The zip is passed by bare name, so it is resolved relative to the target folder after
        // `cd`. Extraction runs only if `cd` succeeds.
        val cmd = "cd $shellTarget && $shellUnarchiver -src $shellZip"

        try {
            val result = RemoteMachineUtil.execCmd(machine, cmd, EXTRACT_TIMEOUT, "Extract '${zipFile.name}'")
            logger.info("Extract script output: '$result'")
        }
        catch (e: CancellationException) {
            // Cancellation is rethrown before the `Throwable` catch, so coroutine cancellation
            // still propagates instead of being logged and dropped.
            throw e
        }
        catch (e: Throwable) {
            // Other failures are only logged; process errors are rethrown
            logger.warn("SSH server throws $e while executing $cmd")
            if (e is RemoteDebuggerProcessException)
                throw e
        }
    }
}
