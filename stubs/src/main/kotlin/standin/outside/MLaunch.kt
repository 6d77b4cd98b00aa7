// Stand-in for mlaunch, the Mac's tool that lists simulators and installs and starts apps on them (an outside program): its simulators are those the run names, each a folder beside the bundled folder; installing copies the app bundle there, and starting runs the bundle's executable as a local process.
package standin.outside

import java.io.File
import java.net.Socket
import java.util.UUID
import kotlin.system.exitProcess

/**
 * `--listsim=<file>` writes the simulator list (the XML the IDE reads). `--launchsim=<app> --device=:v2:udid=<udid>` installs the app and
 * starts it with `--setenv=K=V` and `--argument=<arg>`, and with `--wait-for-exit` exits with its exit code; no device is connected.
 * With `__XAMARIN_DEBUG_PORT__` set, the simulator plays the app's debugger agent: it connects to `__XAMARIN_DEBUG_HOSTS__` on that port,
 * exchanges `DWP-Handshake`, then sends the app's pid and, when it ends, its exit code, each on a line.
 */
object MLaunch {
  private val arch = if (System.getProperty("os.arch").let { it.contains("aarch64") || it.contains("arm64") }) "arm64" else "x86_64"

  /** One of the Mac's simulators: a device of a product family (iPhone, iPad, Watch ...) with an OS runtime, e.g. "iOS 17.2". */
  private class Simulator(val name: String, val family: String, val os: String) {
    val runtime = "com.apple.CoreSimulator.SimRuntime." + os.replace(' ', '-').replace('.', '-')
    val type = "com.apple.CoreSimulator.SimDeviceType." + name.replace(' ', '-')
    val udid = UUID.nameUUIDFromBytes("simulator $name $os $arch".toByteArray()).toString().uppercase()
    val data: File get() = standin.OutsidePrograms.folder.resolveSibling("simulator/$udid")
  }

  /** The simulators the run names (`standin.ios.simulators=<name>:<family>:<OS> <version>,...`, handed on by the host); none when it names none. */
  private val simulators = System.getenv(standin.OutsidePrograms.SIMULATORS).orEmpty().split(',').filter { it.isNotBlank() }.map { entry ->
    val (name, family, os) = entry.split(':').map { it.trim() }.takeIf { it.size == 3 } ?: fail("a simulator is named <name>:<family>:<OS> <version>, not '$entry'")
    Simulator(name, family, os)
  }

  @JvmStatic
  fun main(args: Array<String>) {
    val options = args.filter { it.startsWith("--") }.groupBy({ it.removePrefix("--").substringBefore('=') }, { it.substringAfter('=', "") })
    fun one(name: String) = options[name]?.lastOrNull()
    one("listsim")?.let { File(it).writeText(simulators()); exitProcess(0) }
    one("launchdev")?.let { fail("no device is connected to this Mac") }
    val app = one("launchsim") ?: fail("no command: --listsim or --launchsim")
    val device = one("device")?.substringAfter("udid=") ?: fail("no simulator named: --device=:v2:udid=<udid>")
    val simulator = simulators.firstOrNull { it.udid == device } ?: fail("no simulator $device: the simulators are listed by --listsim")
    val installed = install(File(app), simulator)
    println("installed ${File(app).name} on the simulator ${simulator.name} ($device): $installed")
    val executable = installed.resolve(plist(installed.resolve("Info.plist"))["CFBundleExecutable"] ?: installed.nameWithoutExtension)
    if (!executable.canExecute()) fail("the app's executable $executable cannot be started on this simulator")
    val builder = ProcessBuilder(listOf(executable.path) + options["argument"].orEmpty()).directory(installed).inheritIO()
    options["setenv"].orEmpty().forEach { builder.environment()[it.substringBefore('=')] = it.substringAfter('=', "") }
    val process = builder.start()
    val agent = builder.environment()["__XAMARIN_DEBUG_PORT__"]?.toIntOrNull()?.let { debuggerAgent(it, builder.environment()["__XAMARIN_DEBUG_HOSTS__"], process) }
    val code = process.waitFor()
    agent?.runCatching { getOutputStream().write("$code\n".toByteArray()); close() }
    exitProcess(if ("wait-for-exit" in options) code else 0)
  }

  private fun simulators(): String {
    val runtimes = simulators.distinctBy { it.runtime }.joinToString("") {
      "<SimRuntime><Name>${it.os}</Name><Identifier>${it.runtime}</Identifier><Version>${it.os.substringAfterLast(' ')}</Version></SimRuntime>"
    }
    val types = simulators.distinctBy { it.type }.joinToString("") {
      "<SimDeviceType><Name>${it.name}</Name><Identifier>${it.type}</Identifier><ProductFamilyId>${it.family}</ProductFamilyId><Architecture>$arch</Architecture></SimDeviceType>"
    }
    val devices = simulators.joinToString("") {
      "<SimDevice UDID=\"${it.udid}\" Name=\"${it.name}\"><SimRuntime>${it.runtime}</SimRuntime><SimDeviceType>${it.type}</SimDeviceType><DataPath>${it.data.path}</DataPath></SimDevice>"
    }
    return "<MTouch><Simulator><SupportedRuntimes>$runtimes</SupportedRuntimes><SupportedDeviceTypes>$types</SupportedDeviceTypes>" +
           "<AvailableDevices>$devices</AvailableDevices></Simulator></MTouch>\n"
  }

  /** Copies the bundle to the simulator's applications, under its bundle identifier. */
  private fun install(app: File, simulator: Simulator): File {
    if (!app.isDirectory || app.extension != "app") fail("$app is not an app bundle")
    val id = plist(app.resolve("Info.plist"))["CFBundleIdentifier"] ?: app.nameWithoutExtension
    val target = simulator.data.resolve("Containers/Bundle/Application/$id/${app.name}")
    target.deleteRecursively()
    app.copyRecursively(target)
    app.walk().filter { it.canExecute() }.forEach { target.resolve(it.relativeTo(app)).setExecutable(true) }
    return target
  }

  private fun plist(file: File): Map<String, String> =
    if (!file.isFile) emptyMap() else Regex("<key>([^<]*)</key>\\s*<string>([^<]*)</string>").findAll(file.readText()).associate { it.groupValues[1] to it.groupValues[2] }

  private fun debuggerAgent(port: Int, hosts: String?, app: Process): Socket? {
    val socket = runCatching { connect(hosts.orEmpty().split(';').filter { it.isNotBlank() }, port) }.getOrElse { System.err.println("the debugger did not connect on port $port: ${it.message}"); return null }
    socket.getOutputStream().write("DWP-Handshake".toByteArray())
    val answer = String(socket.getInputStream().readNBytes(13))
    if (answer != "DWP-Handshake") { System.err.println("the debugger answered '$answer'"); socket.close(); return null }
    socket.getOutputStream().write("${app.pid()}\n".toByteArray())
    return socket
  }

  private fun connect(hosts: List<String>, port: Int): Socket {
    val deadline = System.currentTimeMillis() + 30_000
    while (true) {
      for (host in hosts) runCatching { return Socket(host, port) }
      if (System.currentTimeMillis() > deadline) error("nothing listens on ${hosts.joinToString()}")
      Thread.sleep(100)
    }
  }

  private fun fail(message: String): Nothing {
    System.err.println("mlaunch: $message")
    exitProcess(1)
  }
}
