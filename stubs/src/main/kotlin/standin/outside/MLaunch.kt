// Stand-in for mlaunch, the Mac's tool that lists simulators and installs and starts apps on them (an outside program): its one simulator is a folder beside the bundled folder; installing copies the app bundle there, and starting runs the bundle's executable as a local process.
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
  private const val runtime = "com.apple.CoreSimulator.SimRuntime.iOS-17-2"
  private const val type = "com.apple.CoreSimulator.SimDeviceType.iPhone-15"
  private val udid = UUID.nameUUIDFromBytes("simulator iPhone 15 $arch".toByteArray()).toString().uppercase()
  private val data: File by lazy { standin.OutsidePrograms.folder.resolveSibling("simulator/$udid") }

  @JvmStatic
  fun main(args: Array<String>) {
    val options = args.filter { it.startsWith("--") }.groupBy({ it.removePrefix("--").substringBefore('=') }, { it.substringAfter('=', "") })
    fun one(name: String) = options[name]?.lastOrNull()
    one("listsim")?.let { File(it).writeText(simulators()); exitProcess(0) }
    one("launchdev")?.let { fail("no device is connected to this Mac") }
    val app = one("launchsim") ?: fail("no command: --listsim or --launchsim")
    val device = one("device")?.substringAfter("udid=") ?: fail("no simulator named: --device=:v2:udid=<udid>")
    if (device != udid) fail("no simulator $device: the simulators are listed by --listsim")
    val installed = install(File(app))
    println("installed ${File(app).name} on the simulator iPhone 15 ($udid): $installed")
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

  private fun simulators() = """
    |<MTouch>
    |  <Simulator>
    |    <SupportedRuntimes><SimRuntime><Name>iOS 17.2</Name><Identifier>$runtime</Identifier><Version>17.2</Version></SimRuntime></SupportedRuntimes>
    |    <SupportedDeviceTypes><SimDeviceType><Name>iPhone 15</Name><Identifier>$type</Identifier><ProductFamilyId>IPhone</ProductFamilyId><ModelIdentifier>iPhone15,4</ModelIdentifier><Architecture>$arch</Architecture></SimDeviceType></SupportedDeviceTypes>
    |    <AvailableDevices><SimDevice UDID="$udid" Name="iPhone 15"><SimRuntime>$runtime</SimRuntime><SimDeviceType>$type</SimDeviceType><DataPath>${data.path}</DataPath></SimDevice></AvailableDevices>
    |  </Simulator>
    |</MTouch>
    |""".trimMargin()

  /** Copies the bundle to the simulator's applications, under its bundle identifier. */
  private fun install(app: File): File {
    if (!app.isDirectory || app.extension != "app") fail("$app is not an app bundle")
    val id = plist(app.resolve("Info.plist"))["CFBundleIdentifier"] ?: app.nameWithoutExtension
    val target = data.resolve("Containers/Bundle/Application/$id/${app.name}")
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
