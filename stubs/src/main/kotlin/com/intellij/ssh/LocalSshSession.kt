// Stand-in for an SSH server: a session on this machine that runs commands with `sh -c` in the home of the user (user.home), copies files for SFTP and forwards ports over TCP.
package com.intellij.ssh

import com.intellij.remote.RemoteProcess
import com.intellij.ssh.channels.SftpChannel
import com.intellij.ssh.channels.SftpFile
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermission
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class LocalSshSession : SshSession {
  override fun exec(command: String): RemoteProcess {
    val home = System.getProperty("user.home")
    return LocalProcess(ProcessBuilder("sh", "-c", command).directory(java.io.File(home)).apply { environment()["HOME"] = home }.start())
  }

  override fun openSftpChannel(): SftpChannel = LocalSftpChannel()

  override fun addRemoteTunnelWithRandomRemotePort(host: String, localPort: Int): Int = forward(0, host, localPort)

  override fun removeRemoteTunnel(remotePort: Int) {
    tunnels.remove(remotePort)?.close()
  }

  override fun disconnect() {}

  private class LocalProcess(private val process: Process) : RemoteProcess() {
    override fun addRemoteTunnel(remotePort: Int, host: String, localPort: Int) {
      if (tunnels.containsKey(remotePort)) throw SshTunnelAlreadyRegisteredException("port $remotePort is forwarded already")
      forward(remotePort, host, localPort)
      process.onExit().thenRun { tunnels.remove(remotePort)?.close() }
    }

    override fun getOutputStream(): OutputStream = process.outputStream
    override fun getInputStream(): InputStream = process.inputStream
    override fun getErrorStream(): InputStream = process.errorStream
    override fun waitFor(): Int = process.waitFor()
    override fun waitFor(timeout: Long, unit: TimeUnit): Boolean = process.waitFor(timeout, unit)
    override fun exitValue(): Int = process.exitValue()
    override fun destroy() = process.destroy()
    override fun isAlive(): Boolean = process.isAlive
  }

  private class LocalSftpChannel : SftpChannel {
    override fun file(path: String): SftpFile = object : SftpFile {
      private val file = File(path)
      override fun exists(): Boolean = file.exists()
      override fun inputStream(): InputStream = file.inputStream()
      override fun setPosixFilePermissions(mode: Int) {
        val bits = PosixFilePermission.values() // OWNER_READ ... OTHERS_EXECUTE, highest bit first
        Files.setPosixFilePermissions(file.toPath(), bits.filterIndexed { i, _ -> mode and (1 shl (8 - i)) != 0 }.toSet())
      }
    }

    override fun uploadFileOrDir(file: File, remoteDir: String, relativePath: String, tracker: SftpProgressTracker?, filter: (File) -> Boolean) {
      val target = File(remoteDir, relativePath)
      for (source in file.walkTopDown().filter { it.isFile && filter(it) }) {
        if (tracker?.isCanceled() == true) return
        val to = if (file.isFile) target else target.resolve(source.relativeTo(file).path)
        source.copyTo(to, overwrite = true)
        tracker?.onBytesTransferred(source.length())
        tracker?.onFileCopied(source)
      }
    }

    override fun close() {}
  }

  companion object {
    /** The ports forwarded, by the port listened on. */
    private val tunnels = ConcurrentHashMap<Int, ServerSocket>()

    /** Listens on [port] (0: a free one) and connects each caller to [host]:[targetPort]; answers the port listened on. */
    private fun forward(port: Int, host: String, targetPort: Int): Int {
      val server = ServerSocket(port)
      tunnels[server.localPort] = server
      thread(isDaemon = true, name = "ssh tunnel ${server.localPort}") {
        while (!server.isClosed) {
          val caller = runCatching { server.accept() }.getOrNull() ?: break
          val target = runCatching { Socket(host, targetPort) }.getOrElse { caller.close(); continue }
          for ((from, to) in listOf(caller to target, target to caller)) {
            thread(isDaemon = true) { runCatching { from.getInputStream().copyTo(to.getOutputStream()) }; runCatching { to.shutdownOutput() } }
          }
        }
      }
      return server.localPort
    }
  }
}
