package com.jetbrains.rider.debugger.attach.remoting.machines

import com.intellij.remote.RemoteCredentials
import com.intellij.remote.RemoteProcess
import com.intellij.ssh.SshConnectionService
import com.intellij.ssh.SshSession
import com.intellij.ssh.channels.SftpChannel
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.PathInfo
import com.jetbrains.rider.debugger.attach.remoting.errors.RemoteDebuggerProcessException
import com.jetbrains.rider.debugger.attach.remoting.shellQuote
import com.jetbrains.rider.util.OSKind
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

open class RemoteMachine(val credentials: RemoteCredentials, val osKind: OSKind, val cpuKind: CPUKind) {
  fun openSshSession(): SshSession = SshConnectionService.getInstance().connect(credentials)

  fun openSftpChannel(): SftpChannel = openSshSession().openSftpChannel()

  fun execute(command: String): RemoteProcess = openSshSession().exec(command)

  open suspend fun getAppDataFolder(): PathInfo {
    val home = RemoteMachineUtil.execCmd(this, "echo \$HOME", RemoteMachineUtil.DEFAULT_TIMEOUT, "Home folder").trim()
    return PathInfo(home, osKind, cpuKind).appendPath(".local/share")
  }

  open suspend fun fileExists(path: PathInfo): Boolean =
    withContext(Dispatchers.IO) { openSftpChannel().use { it.file(path.sftpPath).exists() } }

  open suspend fun makePath(path: PathInfo) {
    RemoteMachineUtil.execCmd(this, "mkdir -p ${shellQuote(path.path, osKind)}", RemoteMachineUtil.DEFAULT_TIMEOUT, "Create folder")
  }

  companion object {
    /** Asks the machine what it runs (uname) and returns the matching kind of machine. */
    suspend fun guess(scope: CoroutineScope, credentials: RemoteCredentials): RemoteMachine {
      val probe = RemoteMachine(credentials, OSKind.Linux, CPUKind.LinuxX64)
      val uname = RemoteMachineUtil.execCmd(probe, "uname -sm", RemoteMachineUtil.DEFAULT_TIMEOUT, "Detect system").trim().split(' ')
      val os = if (uname.firstOrNull() == "Darwin") OSKind.MacOS else OSKind.Linux
      val cpu = CPUKind.of(os, uname.getOrElse(1) { "" })
      return if (os == OSKind.MacOS) RemoteMacMachine(credentials, cpu) else RemoteMachine(credentials, os, cpu)
    }
  }
}

/** A Mac reached over SSH: downloaded files there may carry the quarantine attribute. */
class RemoteMacMachine(credentials: RemoteCredentials, cpuKind: CPUKind) : RemoteMachine(credentials, OSKind.MacOS, cpuKind) {
  override suspend fun getAppDataFolder(): PathInfo {
    val home = RemoteMachineUtil.execCmd(this, "echo \$HOME", RemoteMachineUtil.DEFAULT_TIMEOUT, "Home folder").trim()
    return PathInfo(home, osKind, cpuKind).appendPath("Library/Application Support")
  }

  suspend fun hasQuarantineAttribute(path: PathInfo): Boolean =
    RemoteMachineUtil.execCmd(this, "xattr ${shellQuote(path.path, osKind)}", RemoteMachineUtil.DEFAULT_TIMEOUT, "Read attributes")
      .lines().any { it.trim() == QUARANTINE }

  suspend fun removeQuarantineAttribute(path: PathInfo) {
    RemoteMachineUtil.execCmd(this, "xattr -r -d $QUARANTINE ${shellQuote(path.path, osKind)}", RemoteMachineUtil.DEFAULT_TIMEOUT, "Remove quarantine")
  }

  companion object {
    const val QUARANTINE = "com.apple.quarantine"
  }
}

object RemoteMachineUtil {
  const val DEFAULT_TIMEOUT = 30_000L

  fun execute(machine: RemoteMachine, command: String): RemoteProcess = machine.execute(command)

  /** Runs [command] and returns what it wrote; a non-zero exit or a timeout throws. */
  suspend fun execCmd(machine: RemoteMachine, command: String, timeoutMillis: Long, title: String): String = withContext(Dispatchers.IO) {
    val process = machine.execute(command)
    val output = process.inputStream.bufferedReader().readText()
    if (!process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS)) {
      process.destroy()
      throw RemoteDebuggerProcessException(command, -1, "$title timed out")
    }
    val exitCode = process.exitValue()
    if (exitCode != 0) throw RemoteDebuggerProcessException(command, exitCode, output + process.errorStream.bufferedReader().readText())
    output
  }

  /** Whether .NET can use ICU on that machine (otherwise the tools run in invariant globalization mode). */
  suspend fun hasGlobalizationSupport(machine: RemoteMachine): Boolean =
    machine.osKind != OSKind.Linux ||
    runCatching { execCmd(machine, "ldconfig -p | grep libicu", DEFAULT_TIMEOUT, "Find ICU") }.getOrDefault("").isNotBlank()
}
