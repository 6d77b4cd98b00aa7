// Stand-in host: the IDE's bundled folder of outside programs, as the start script names it (rider.bundled.dir): a launcher for each stand-in program of standin.outside, written beside the stand-ins' classes.
package standin

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/** A run that names its own folder (-Drider.bundled.dir) keeps it. */
object OutsidePrograms {
  private val programs = mapOf(
    "JetBrains.Debugger.Worker.exe" to "standin.outside.DebuggerWorker",
    "JetBrains.BrowserRefresh.Agent.Host.exe" to "standin.outside.BrowserRefreshAgent",
    "dotnet" to "standin.outside.DotNetHost",
    "mlaunch" to "standin.outside.MLaunch",
    "JetBrains.Debugger.BrowserHub.exe" to "standin.outside.BrowserHub",
  )

  /** Plain programs written as shell scripts. */
  private val scripts = mapOf(
    // the thread-dump program: the threads of the process it is given, by id and name
    "JetBrains.Rider.ThreadDump.exe" to "[ -d \"/proc/\$1/task\" ] || { echo \"no process \$1\" >&2; exit 1; }\n" +
      "for t in /proc/\"\$1\"/task/*; do echo \"thread \${t##*/}: \$(cat \"\$t/comm\")\"; done\n",
  )

  /** The assemblies that runs with hot reload hand to their apps as startup hooks: no .NET runtime loads them here, so each is a placeholder. */
  private val hooks = listOf("JetBrains.Microsoft.Extensions.DotNetDeltaApplier.dll", "JetBrains.Microsoft.AspNetCore.Watch.BrowserRefresh.dll")

  /** stubs/<build folder>/bundled. */
  val folder: File by lazy {
    val classes = File(OutsidePrograms::class.java.protectionDomain.codeSource.location.toURI())
    classes.parentFile.resolve("bundled").also { dir ->
      dir.mkdirs()
      val java = File(System.getProperty("java.home"), "bin/java").path
      for ((name, main) in programs) write(dir.resolve(name), "#!/bin/sh\nexec '$java' -cp '${System.getProperty("java.class.path")}' $main \"\$@\"\n")
      for ((name, script) in scripts) write(dir.resolve(name), "#!/bin/sh\n$script")
      for (name in hooks) write(dir.resolve(name), "placeholder of the startup hook $name\n")
    }
  }

  /** The environment variable that hands the run's simulators (standin.ios.simulators) on to the stand-in mlaunch. */
  const val SIMULATORS = "STANDIN_IOS_SIMULATORS"

  /** What a process started from the bundled folder is told of the run's settings: a stand-in program there reads them from its environment. */
  @JvmStatic
  fun environment(executable: String): Map<String, String> {
    if (File(executable).absoluteFile.parentFile != folder.absoluteFile) return emptyMap()
    return System.getProperty("standin.ios.simulators")?.let { mapOf(SIMULATORS to it) } ?: emptyMap()
  }

  fun install() {
    if (System.getProperty("rider.bundled.dir") == null) System.setProperty("rider.bundled.dir", folder.path)
  }

  private fun write(file: File, text: String) {
    if (file.isFile && file.readText() == text) return
    val temp = File.createTempFile(file.name, ".tmp", file.parentFile)
    temp.writeText(text)
    temp.setExecutable(true)
    Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
  }
}
