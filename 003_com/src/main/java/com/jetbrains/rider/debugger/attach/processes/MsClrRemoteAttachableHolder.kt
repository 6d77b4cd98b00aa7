/*
 * Starts a process enumerator on a remote machine over SSH and wires it back to the IDE through an
 * rd protocol. doRunWorker opens a local socket server, picks a remote port, checks that debugger
 * tools are present remotely, launches the enumerator there, logs its output and then tunnels the
 * remote port to the local server. Everything it creates is bound to one nested lifetime. When a
 * step fails, that lifetime is terminated and a fake worker carrying the upload status is returned
 * instead of an exception.
 */
package com.jetbrains.rider.debugger.attach.processes

import com.intellij.execution.CantRunException
import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteSdkException
import com.intellij.ssh.SshTunnelAlreadyRegisteredException
import com.intellij.util.ExceptionUtil
import com.intellij.util.application
import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.Identities
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.framework.serverPort
import com.jetbrains.rd.protocol.IdeRootMarshallersProvider
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.debugger.attach.processes.enumerators.EnumeratorWorker
import com.jetbrains.rider.debugger.attach.processes.enumerators.FakeEnumeratorWorker
import com.jetbrains.rider.debugger.attach.remoting.RemoteDebuggerToolsUploadStatus
import com.jetbrains.rider.debugger.attach.remoting.errors.RemoteDebuggerToolsErrorKind
import com.jetbrains.rider.debugger.attach.remoting.machines.RemoteMachineUtil
import com.jetbrains.rider.debugger.attach.remoting.tools.DebuggerTools
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * debuggerTools is mutable and is split into its local and remote parts on each run, so a
 * reassignment affects later runs.
 */
open class MsClrRemoteAttachableHolder(var debuggerTools: DebuggerTools, lifetime: Lifetime) :
  MsClrRemoteAttachableHolderBase(lifetime) {

  override suspend fun doRunWorker(calculationLifetime: Lifetime, project: Project): EnumeratorWorker {
    // Owns the socket server, the protocol and both log-reading coroutines; terminating it stops
    // all of them, and the real worker's callback terminates it.
    val subLifetimeDef = lifetime.createNested()
    val (localDebuggerTools, remoteDebuggerTools) = debuggerTools
    val remoteMachine = remoteDebuggerTools.machine

    try {
      // The wire's own listening port is read back below as localPort and becomes the target of
      // the remote tunnel.
      val server = SocketWire.Server(subLifetimeDef.lifetime, scheduler, null, "FrontendToProcessEnumerator")
      val model = Protocol("MsClrRemote", Serializers(IdeRootMarshallersProvider), Identities(IdKind.Client), scheduler, server, subLifetimeDef.lifetime)

      // Our local port
      val localPort = model.wire.serverPort

      // Allocate tunnel port for remote
      logger.info("Trying to establish connection...")
      val debuggerSshSession = remoteMachine.openSshSession()
      logger.info("Connection established")
      // The tunnel is opened and removed at once only to obtain a free remote port number, which
      // the enumerator command needs before the process exists; the real tunnel is added on the
      // process further down.
      val remotePort = debuggerSshSession.addRemoteTunnelWithRandomRemotePort("localhost", localPort)
      debuggerSshSession.removeRemoteTunnel(remotePort)

      logger.info("Checking upload status")

      val uploadStatus = remoteDebuggerTools.checkSync(subLifetimeDef)

      logger.info("Upload status is $uploadStatus")
      // Outside unit test mode, any status other than Ok ends the run with a fake worker; in tests
      // the tools are uploaded and startup continues.
      if (uploadStatus != RemoteDebuggerToolsUploadStatus.Ok) {
        remoteMachine.openSshSession().disconnect()
        if (application.isUnitTestMode) {
          remoteDebuggerTools.uploadSync(localDebuggerTools, subLifetimeDef)
        } else {
          subLifetimeDef.terminate()
          return createFakeEnumeratorWorker(project, uploadStatus)
        }
      }

      val toolsDir = remoteDebuggerTools.getDirectory()
      val command = createEnumeratorWorkerCmd(toolsDir, remotePort)
      val process = RemoteMachineUtil.execute(remoteMachine, command)
      // Drains stderr into warnings until read returns zero or -1 at end of stream.
      subLifetimeDef.launch(Dispatchers.Default) {
        val buffer = ByteArray(1024)
        var n = withContext(Dispatchers.IO) { process.errorStream.read(buffer) }
        while (n > 0) {
          val text = String(buffer, 0, n)
          logger.warn("MS CLR ENUMERATOR ERROR: $text")
          n = withContext(Dispatchers.IO) { process.errorStream.read(buffer) }
        }
      }

      // Check that the process is still running: if it exited within two seconds, it failed to start
      val exited = withContext(Dispatchers.IO) { process.waitFor(2, TimeUnit.SECONDS) }
      // An exit within the two-second wait counts as a failed start; the exception lands in the
      // catch below.
      if (exited) {
        throw CantRunException(RiderDebuggerBundle.message("rider.remote.debug.enumerator.exited.error.message"))
      }
      subLifetimeDef.launch(Dispatchers.Default) {
        val buffer = ByteArray(1024)
        var n = withContext(Dispatchers.IO) { process.inputStream.read(buffer) }
        while (n > 0) {
          val text = String(buffer, 0, n)
          logger.info("MS CLR ENUMERATOR OUTPUT: $text")
          n = withContext(Dispatchers.IO) { process.inputStream.read(buffer) }
        }
      }
      // The tunnel is added only after the process survived the wait.
      try {
        process.addRemoteTunnel(remotePort, "127.0.0.1", localPort)
      } catch (ex: RemoteSdkException) {
        // An already registered tunnel is not an error
        if (!ExceptionUtil.causedBy(ex, SshTunnelAlreadyRegisteredException::class.java)) throw ex
      }

      // The worker gets the nested lifetime and a callback that terminates it.
      return createEnumeratorWorker(subLifetimeDef.lifetime, model, server) { terminateLifetime(subLifetimeDef) }
    } catch (e: Exception) {
      // Any failure releases everything bound to the nested lifetime and disconnects an SSH
      // session before reporting UNKNOWN_ERROR with the machine's credentials.
      subLifetimeDef.terminate()
      remoteMachine.openSshSession().disconnect()
      logger.warn("Failed to run enumerator agent", e)
      return createFakeEnumeratorWorker(project, RemoteDebuggerToolsUploadStatus.ExceptionOccurred(
        e,
        RemoteDebuggerToolsErrorKind.UNKNOWN_ERROR,
        remoteMachine.credentials))
    }
  }

  /**
   * Open so subclasses can supply a different placeholder worker.
   */
  protected open fun createFakeEnumeratorWorker(project: Project, uploadStatus: RemoteDebuggerToolsUploadStatus): EnumeratorWorker =
    FakeEnumeratorWorker(project, uploadStatus)

  private fun terminateLifetime(subLifetimeDef: LifetimeDefinition) {
    subLifetimeDef.terminate()
  }
}
