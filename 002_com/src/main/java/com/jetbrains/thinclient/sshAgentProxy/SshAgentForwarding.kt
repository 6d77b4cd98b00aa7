package com.jetbrains.thinclient.sshAgentProxy

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.messages.Topic
import com.intellij.util.text.nullize
import com.intellij.util.ui.UIUtil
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
import java.io.IOException
import java.net.UnixDomainSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.SocketChannel
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermissions

enum class ForwardingType { LocalAgent, SpecifiedKey }

enum class ProvideAccessType { AllowForThisRequest, AllowForSession }

class ConnectionParams(
  var forwardingType: ForwardingType = ForwardingType.LocalAgent,
  var keyPath: String = "",
  val autodetectedKeyPath: String? = defaultKeyPath(),
) {
  val filePath: String? get() = keyPath

  val resolvedKeyPath: String get() = keyPath.nullize(true) ?: autodetectedKeyPath ?: ""

  override fun toString(): String = "ConnectionParams($forwardingType, key=$resolvedKeyPath)"

  companion object {
    fun defaultKeyPath(): String? {
      val dir = Path.of(System.getProperty("user.home"), ".ssh")
      return listOf("id_ed25519", "id_ecdsa", "id_rsa").map { dir.resolve(it) }.firstOrNull { Files.exists(it) }?.toString()
    }
  }
}

fun interface SshAgentForwardingSettingsListener {
  fun forwardingChanged(enabled: Boolean)

  companion object {
    @JvmField val TOPIC: Topic<SshAgentForwardingSettingsListener> = Topic(SshAgentForwardingSettingsListener::class.java)
  }
}

object MsysSshAgentBinariesLocator {
  val msysSshAgentDirectory: Path get() = PathManager.getSystemDir().resolve("msys-ssh-agent")
}

class IsolatedSshAgentConnector private constructor(private val askPass: AskPassSupport, private val binaries: () -> File) : Connector {
  private val keys = java.util.concurrent.CopyOnWriteArrayList<File>()
  private var agent: Process? = null
  private var folder: Path? = null

  init {
    Runtime.getRuntime().addShutdownHook(Thread { stop() })
  }

  fun clearKeys() {
    keys.clear()
    stop()
  }

  fun addSshKey(key: File) {
    require(key.isFile) { "no key file $key" }
    keys += key
  }

  override fun getName(): String = "isolated-ssh-agent"
  override fun isAvailable(): Boolean = program("ssh-agent") != null && program("ssh-add") != null

  @Synchronized
  override fun query(buffer: Buffer) {
    val socket = (folder ?: start()).resolve("agent.sock")
    try {
      SocketChannel.open(UnixDomainSocketAddress.of(socket)).use { channel ->
        channel.write(ByteBuffer.wrap(buffer.buffer, 0, buffer.length))
        val length = readFully(channel, 4).int
        val reply = readFully(channel, length).array()
        buffer.reset()
        buffer.checkFreeSize(length)
        buffer.putByte(reply)
      }
    }
    catch (e: IOException) {
      throw AgentProxyException("the isolated ssh-agent does not answer: $e")
    }
  }

  private fun readFully(channel: SocketChannel, size: Int): ByteBuffer {
    val bytes = ByteBuffer.allocate(size)
    while (bytes.hasRemaining()) if (channel.read(bytes) < 0) throw IOException("the agent closed the connection")
    return bytes.flip()
  }

  private fun program(name: String): File? =
    (listOf(binaries()) + System.getenv("PATH").orEmpty().split(File.pathSeparator).map(::File))
      .map { File(it, if (SystemInfo.isWindows) "$name.exe" else name) }.firstOrNull { it.canExecute() }

  private fun start(): Path {
    val agentProgram = program("ssh-agent") ?: throw AgentProxyException("no ssh-agent in ${binaries()} or on the PATH")
    val dir = Files.createTempDirectory("isolated-ssh-agent")
    val socket = dir.resolve("agent.sock")
    val process = ProcessBuilder(agentProgram.path, "-D", "-a", socket.toString())
      .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    agent = process
    folder = dir
    val deadline = System.nanoTime() + 10_000_000_000L
    while (!Files.exists(socket)) {
      if (!process.isAlive || System.nanoTime() > deadline) {
        stop()
        throw AgentProxyException("the isolated ssh-agent did not start")
      }
      Thread.sleep(20)
    }
    try {
      keys.forEach { add(it, dir) }
    }
    catch (e: Exception) {
      stop()
      throw e
    }
    return dir
  }

  // ssh-add takes a passphrase only from a program; this one gives the one asked for, once, and then refuses.
  private fun add(key: File, dir: Path) {
    val askPassProgram = dir.resolve("askpass")
    val used = dir.resolve("askpass.used")
    Files.writeString(askPassProgram, "#!/bin/sh\n[ -e \"\$0.used\" ] && exit 1\n: > \"\$0.used\"\nprintf '%s\\n' \"\$ISOLATED_AGENT_PASSPHRASE\"\n")
    Files.setPosixFilePermissions(askPassProgram, PosixFilePermissions.fromString("rwx------"))
    fun sshAdd(passphrase: CharArray?): Boolean {
      if (passphrase == null) Files.writeString(used, "") else Files.deleteIfExists(used)
      val builder = ProcessBuilder(program("ssh-add")!!.path, key.path)
        .redirectInput(ProcessBuilder.Redirect.from(File("/dev/null"))).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
      builder.environment().apply {
        put("SSH_AUTH_SOCK", dir.resolve("agent.sock").toString())
        put("SSH_ASKPASS", askPassProgram.toString())
        put("SSH_ASKPASS_REQUIRE", "force")
        putIfAbsent("DISPLAY", ":0")
        if (passphrase != null) put("ISOLATED_AGENT_PASSPHRASE", String(passphrase))
      }
      return builder.start().waitFor() == 0
    }
    if (sshAdd(null)) return
    val passphrase = askPass.askPassphrase(key) ?: throw AgentProxyException("no passphrase was given for $key")
    try {
      if (!sshAdd(passphrase)) throw AgentProxyException("the isolated ssh-agent did not take $key")
    }
    finally {
      passphrase.fill(' ')
    }
  }

  private fun stop() {
    agent?.destroy()
    agent = null
    folder?.toFile()?.deleteRecursively()
    folder = null
  }

  fun interface AskPassSupport {
    fun askPassphrase(key: File): CharArray?
  }

  companion object {
    fun createConnector(askPass: AskPassSupport, binaries: () -> File): IsolatedSshAgentConnector = IsolatedSshAgentConnector(askPass, binaries)

    fun createIdeaAskPassSupport(): AskPassSupport = AskPassSupport { key ->
      var entered: String? = null
      UIUtil.invokeAndWaitIfNeeded { entered = Messages.showPasswordDialog("Passphrase for $key:", "SSH Key") }
      entered?.toCharArray()
    }
  }
}

class SshAgentConnectionOverProxy(private val proxy: AgentProxy) : SshAgentConnection {
  override fun requestIdentities(request: SshIdentitiesRequest): List<SshIdentity> =
    proxy.identities.map { SshIdentity(it.blob, String(it.comment, Charsets.UTF_8)) }

  override fun sign(request: SshSignRequest): SignRequestResult {
    val signature = proxy.sign(request.keyBlob, request.data) ?: return FailureSignRequestResult()
    return SuccessSignRequestResult(signature)
  }
}
