// Stand-in for the platform's remote machine access: credentials of a machine and a process run on it.
package com.intellij.remote

/** How to reach a machine over SSH. */
interface RemoteCredentials {
  val host: String
  val port: Int
  val userName: String?
}

data class SimpleRemoteCredentials(override val host: String, override val port: Int, override val userName: String?) : RemoteCredentials

/** A process that runs on a remote machine; it can forward a port of that machine to one of this machine. */
abstract class RemoteProcess : Process() {
  abstract fun addRemoteTunnel(remotePort: Int, host: String, localPort: Int)
}

class RemoteSdkException(message: String, cause: Throwable? = null) : Exception(message, cause)
