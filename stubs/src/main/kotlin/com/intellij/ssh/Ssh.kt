// Stand-in for the platform's SSH sessions: commands, SFTP and port forwarding on a machine reached over SSH.
package com.intellij.ssh

import com.intellij.remote.RemoteProcess
import com.intellij.ssh.channels.SftpChannel
import java.io.File

/** An open SSH connection. */
interface SshSession {
  fun exec(command: String): RemoteProcess
  fun openSftpChannel(): SftpChannel
  /** Forwards a free port of the remote machine to [host]:[localPort] here; returns the remote port. */
  fun addRemoteTunnelWithRandomRemotePort(host: String, localPort: Int): Int
  fun removeRemoteTunnel(remotePort: Int)
  fun disconnect()
}

class SshTunnelAlreadyRegisteredException(message: String) : Exception(message)

/** Told how much of an upload went. */
interface SftpProgressTracker {
  fun isCanceled(): Boolean
  fun onFileCopied(file: File)
  fun onBytesTransferred(count: Long)
}
