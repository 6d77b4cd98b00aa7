// Stand-in for the backend's shell: initialised when the solution loads, it names its release, writes its report of this machine's .NET environment and tells the runtime id of this system.
package standin

import com.intellij.openapi.application.ex.ApplicationInfoEx
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rider.model.installSdkModel
import com.jetbrains.rider.model.rdShellModel
import java.io.File
import java.util.concurrent.TimeUnit

object BackendShell {
  fun protocol(project: Project): IProtocol {
    val host = project.getService(Instances.loadClass("com.jetbrains.rider.protocol.ProtocolHost"))
    return host.javaClass.getMethod("getProtocol").invoke(host) as IProtocol
  }

  fun serve(project: Project) {
    val protocol = protocol(project)
    val shell = protocol.rdShellModel
    if (shell.initialized.value) return
    val info = ApplicationInfoEx.getInstanceEx()
    shell.waveMarketingName.set("${info.majorVersion}.${info.minorVersion}")
    shell.analyzeEnvironment.set { _, path -> File(path).writeText(report()) }
    protocol.installSdkModel.getRuntimeId.set { _, _ -> runtimeId() }
    shell.initialized.set(true)
  }

  /** The .NET runtime id of this system: os-architecture, as linux-x64 or osx-arm64. */
  fun runtimeId(): String {
    val name = System.getProperty("os.name").lowercase()
    val os = when {
      name.startsWith("windows") -> "win"
      name.startsWith("mac") -> "osx"
      File("/etc/alpine-release").exists() -> "linux-musl"
      else -> "linux"
    }
    val arch = when (val a = System.getProperty("os.arch")) {
      "amd64", "x86_64" -> "x64"
      "aarch64" -> "arm64"
      "x86", "i386", "i686" -> "x86"
      else -> a
    }
    return "$os-$arch"
  }

  /** The components found on this machine: the .NET SDK and Mono on the PATH (or in ~/.dotnet), with their versions. */
  private fun report(): String {
    fun run(vararg command: String): String? = runCatching {
      val process = ProcessBuilder(*command).redirectErrorStream(true).start()
      val output = process.inputStream.bufferedReader().readText()
      if (process.waitFor(30, TimeUnit.SECONDS) && process.exitValue() == 0) output else null
    }.getOrNull()
    fun onPath(name: String): File? = System.getenv("PATH").orEmpty().split(File.pathSeparator).map { File(it, name) }.firstOrNull { it.canExecute() }
    val dotnet = onPath("dotnet") ?: File(System.getProperty("user.home"), ".dotnet/dotnet").takeIf { it.canExecute() }
    val components = listOfNotNull(
      dotnet?.let { d -> run(d.path, "--version")?.trim()?.let { Triple("DotNetCore", it, d) } },
      onPath("mono")?.let { m -> run(m.path, "--version")?.let { Regex("version (\\S+)").find(it)?.groupValues?.get(1) }?.let { Triple("Mono", it, m) } })
    return "<Components>\n" + components.joinToString("") { (id, version, file) -> "  <Component Id=\"$id\" Version=\"$version\" Path=\"${file.path}\"/>\n" } + "</Components>\n"
  }
}
