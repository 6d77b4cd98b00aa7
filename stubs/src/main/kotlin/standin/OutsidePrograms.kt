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
    "appcmd" to "standin.outside.IisAppCmd",
    // the assemblies of the remote debugger tools, which the tools' dotnet host runs
    "JetBrains.Debugger.Worker.dll" to "standin.outside.DebuggerWorker",
    "JetBrains.ProcessEnumerator.Worker.dll" to "standin.outside.ProcessEnumerator",
  )

  /** The processor folder of the tools built for this machine, e.g. linux-x64. */
  private val cpu = (if (System.getProperty("os.name").startsWith("Mac")) "macos-" else "linux-") +
                    (if (System.getProperty("os.arch").let { it.contains("aarch64") || it.contains("arm64") }) "arm64" else "x64")

  /** The runtime settings and dependencies of the workers, which the tools hold beside them. */
  private val workerFiles = listOf("JetBrains.Debugger.Worker", "JetBrains.ProcessEnumerator.Worker").flatMap { name ->
    listOf("$name.runtimeconfig.json" to """{"runtimeOptions": {"tfm": "net8.0", "configProperties": {}}}""" + "\n",
           "$name.deps.json" to """{"runtimeTarget": {"name": ".NETCoreApp,Version=v8.0"}, "targets": {}, "libraries": {}}""" + "\n")
  }

  /** Plain programs written as shell scripts. */
  private val scripts = mapOf(
    // the thread-dump program: the threads of the process it is given, by id and name
    "JetBrains.Rider.ThreadDump.exe" to "[ -d \"/proc/\$1/task\" ] || { echo \"no process \$1\" >&2; exit 1; }\n" +
      "for t in /proc/\"\$1\"/task/*; do echo \"thread \${t##*/}: \$(cat \"\$t/comm\")\"; done\n",
    // the zip unarchiver that the remote debugger tools are unpacked with (Python's zipfile), which notes the time of each unpacking in upload_stat
    "jb_zip_unarchiver_$cpu" to "[ \"\$1\" = -src ] || { echo \"usage: \$0 -src <archive>\" >&2; exit 2; }\n" +
      "python3 -m zipfile -e \"\$2\" . && date +%s >> upload_stat\n",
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
      for ((name, text) in workerFiles) write(dir.resolve(name), text)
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

  /**
   * The remote debugger tools of [version] for this machine's processor, as their server serves them:
   * debugger-tools/<version>/<processor>/DebuggerTools.zip in the bundled folder, holding the workers, their files and a dotnet host.
   */
  fun debuggerTools(version: String): File {
    val zip = folder.resolve("debugger-tools/$version/$cpu/DebuggerTools.zip")
    val entries = listOf("JetBrains.Debugger.Worker.dll", "JetBrains.ProcessEnumerator.Worker.dll").map { it to folder.resolve(it) } +
                  workerFiles.map { it.first to folder.resolve(it.first) } + ("$cpu/dotnet/dotnet" to folder.resolve("dotnet"))
    zip.parentFile.mkdirs()
    java.util.zip.ZipOutputStream(zip.outputStream()).use { out ->
      for ((name, file) in entries) {
        out.putNextEntry(java.util.zip.ZipEntry(name))
        file.inputStream().use { it.copyTo(out) }
      }
    }
    return zip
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
