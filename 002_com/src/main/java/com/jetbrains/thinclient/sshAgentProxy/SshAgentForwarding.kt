package com.jetbrains.thinclient.sshAgentProxy

import com.intellij.openapi.application.PathManager
import com.intellij.util.messages.Topic
import com.intellij.util.text.nullize
import com.jcraft.jsch.agentproxy.AgentProxy
import com.jcraft.jsch.agentproxy.AgentProxyException
import com.jcraft.jsch.agentproxy.Buffer
import com.jcraft.jsch.agentproxy.Connector
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.SignRequestResult
import com.jetbrains.codeWithMe.model.SshIdentitiesRequest
import com.jetbrains.codeWithMe.model.SshIdentity
import com.jetbrains.codeWithMe.model.SshSignRequest
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/** Which agent answers the host: the user's own, or one with only a chosen key. */
enum class ForwardingType { LocalAgent, SpecifiedKey }

/** For how long the user's choice holds. */
enum class ProvideAccessType { AllowForThisRequest, AllowForSession }

/** How to reach an agent: its kind and, for a chosen key, the key file. */
class ConnectionParams(
  var forwardingType: ForwardingType = ForwardingType.LocalAgent,
  var keyPath: String = "",
  val autodetectedKeyPath: String? = defaultKeyPath(),
) {
  /** The key file the user entered, if any. */
  val filePath: String? get() = keyPath

  /** The key file to use: the one entered, else the one found. */
  val resolvedKeyPath: String get() = keyPath.nullize(true) ?: autodetectedKeyPath ?: ""

  override fun toString(): String = "ConnectionParams($forwardingType, key=$resolvedKeyPath)"

  companion object {
    /** The first of the usual private key files in ~/.ssh that exists. */
    fun defaultKeyPath(): String? {
      val dir = Path.of(System.getProperty("user.home"), ".ssh")
      return listOf("id_ed25519", "id_ecdsa", "id_rsa").map { dir.resolve(it) }.firstOrNull { Files.exists(it) }?.toString()
    }
  }
}

/** Hears when forwarding is switched on or off. */
fun interface SshAgentForwardingSettingsListener {
  fun forwardingChanged(enabled: Boolean)

  companion object {
    @JvmField val TOPIC: Topic<SshAgentForwardingSettingsListener> = Topic(SshAgentForwardingSettingsListener::class.java)
  }
}

/** Where the isolated agent's programs are on Windows. */
object MsysSshAgentBinariesLocator {
  val msysSshAgentDirectory: Path get() = PathManager.getSystemDir().resolve("msys-ssh-agent")
}

/** An agent of its own that holds only the keys added to it. */
class IsolatedSshAgentConnector private constructor(private val askPass: AskPassSupport, private val binaries: () -> File) : Connector {
  private val keys = java.util.concurrent.CopyOnWriteArrayList<File>()
  val addedKeys: List<File> get() = keys

  fun clearKeys() = keys.clear()
  fun addSshKey(key: File) {
    require(key.isFile) { "no key file $key" }
    keys += key
  }

  override fun getName(): String = "isolated-ssh-agent"
  /** The agent runs from its programs' folder; without them it is not there. */
  override fun isAvailable(): Boolean = binaries().isDirectory
  override fun query(buffer: Buffer) {
    if (!isAvailable()) throw AgentProxyException("the isolated ssh-agent is not installed in ${binaries()}")
    throw AgentProxyException("the isolated ssh-agent does not answer")
  }

  /** Asks for the passphrase of a key. */
  fun interface AskPassSupport {
    fun askPassphrase(key: File): CharArray?
  }

  companion object {
    fun createConnector(askPass: AskPassSupport, binaries: () -> File): IsolatedSshAgentConnector = IsolatedSshAgentConnector(askPass, binaries)
    fun createIdeaAskPassSupport(): AskPassSupport = AskPassSupport { null }
  }
}

/** Answers the host's requests through an agent proxy. */
class SshAgentConnectionOverProxy(private val proxy: AgentProxy) : SshAgentConnection {
  override fun requestIdentities(request: SshIdentitiesRequest): List<SshIdentity> =
    proxy.identities.map { SshIdentity(it.blob, String(it.comment, Charsets.UTF_8)) }

  override fun sign(request: SshSignRequest): SignRequestResult {
    val signature = proxy.sign(request.keyBlob, request.data) ?: return FailureSignRequestResult()
    return SuccessSignRequestResult(signature)
  }
}
