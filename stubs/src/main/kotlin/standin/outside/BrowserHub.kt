// Stand-in for the browser hub (an outside program): connects back on the port it is given, reaches browsers through their remote debugging port (the DevTools HTTP and WebSocket endpoints), reports their pages and the .NET WebAssembly runtimes in them, lets a debugger worker meet a runtime, and closes them when the IDE goes; it does not debug.
package standin.outside

import java.io.File
import java.io.PrintWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.WebSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.system.exitProcess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * `--port=<port>`; the lines it exchanges with the IDE are described in the browser hub model's stand-in transport. A splash page shown while
 * the app starts is taken to the app's address once that answers. A page holds a runtime
 * once its document loads the runtime's script (`_framework/blazor.webassembly.js` or `_framework/dotnet.js`). A debugger worker connects to
 * the worker port, sends `debug <browserId> <pageId> <runtimeId>`, and is answered `attached <pid of the browser>` (or `failed <why>`),
 * then `ended` when the page goes away.
 */
object BrowserHub {
  private val http = HttpClient.newHttpClient()
  private const val runtimeScript = "Array.from(document.scripts).some(s => /\\/_framework\\/(blazor\\.webassembly|dotnet)(\\.[^/]*)?\\.js/.test(s.src))"
  private lateinit var ide: PrintWriter
  private val attached = ConcurrentHashMap.newKeySet<String>()
  private val runtimes = ConcurrentHashMap<String, String>()
  private val workers = ConcurrentHashMap<String, CopyOnWriteArrayList<PrintWriter>>()
  private val ports = ConcurrentHashMap<String, Int>()

  @JvmStatic
  fun main(args: Array<String>) {
    val port = portArgument(args, "--port=", "usage: --port=<port>")
    val socket = Socket(InetAddress.getLoopbackAddress(), port)
    ide = PrintWriter(socket.getOutputStream(), true)
    val workerPort = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    thread(isDaemon = true) { while (true) workerPort.accept().let { w -> thread(isDaemon = true) { worker(w) } } }
    send("workerPort ${workerPort.localPort}")
    socket.getInputStream().bufferedReader().forEachLine { line ->
      val words = line.split(' ')
      if (words[0] == "call") thread(isDaemon = true) {
        try {
          send("reply ${words[1]} ${call(words.drop(2))}")
        } catch (e: Exception) {
          send("fault ${words[1]} ${e.message ?: e.javaClass.simpleName}")
        }
      }
    }
    // the IDE is gone: the browsers it attached are closed
    ports.values.forEach { runCatching { close(it) } }
    exitProcess(0)
  }

  private fun send(line: String) = synchronized(ide) { ide.println(line) }

  private fun call(request: List<String>): String = when (request[0]) {
    "attach" -> {
      val port = request[1].toInt()
      val version = Json.parseToJsonElement(get(port, "/json/version")).jsonObject
      val id = "browser-$port"
      ports[id] = port
      println("attached to ${version["Browser"]?.jsonPrimitive?.content} on port $port")
      thread(isDaemon = true) { watch(id, port) }
      id
    }
    "attachPage" -> { attached += request[2]; "" }
    "closePage" -> get(ports.getValue(request[1]), "/json/close/${request[2]}")
    "closeBrowser" -> { close(ports.getValue(request[1])); "" }
    else -> error("unknown call ${request[0]}")
  }

  private fun close(port: Int) {
    val version = Json.parseToJsonElement(get(port, "/json/version")).jsonObject
    devTools(version.getValue("webSocketDebuggerUrl").jsonPrimitive.content, "Browser.close", "{}")
  }

  /** Reports the browser's pages while it answers, and the runtimes of the attached ones. */
  private fun watch(browser: String, port: Int) {
    val known = HashMap<String, String>()
    while (true) {
      val pages = runCatching { Json.parseToJsonElement(get(port, "/json/list")).jsonArray.map { it.jsonObject } }.getOrNull() ?: break
      val shown = pages.filter { it["type"]?.jsonPrimitive?.content == "page" }.associateBy { it.getValue("id").jsonPrimitive.content }
      for ((id, page) in shown) {
        val title = page["title"]?.jsonPrimitive?.content.orEmpty()
        splashTarget(page["url"]?.jsonPrimitive?.content.orEmpty())?.takeIf { answers(it) }?.let { real ->
          runCatching { devTools(page.getValue("webSocketDebuggerUrl").jsonPrimitive.content, "Page.navigate", """{"url":${JsonPrimitive(real)}}""") }
        }
        if (known.put(id, title) != title) send("page $browser $id ${page["url"]?.jsonPrimitive?.content?.replace(" ", "%20")} $title")
        if (id in attached && !runtimes.containsKey(id) && runCatching { devTools(page.getValue("webSocketDebuggerUrl").jsonPrimitive.content, "Runtime.evaluate",
              """{"expression":${JsonPrimitive(runtimeScript)},"returnByValue":true}""")?.get("value")?.jsonPrimitive?.content == "true" }.getOrDefault(false)) {
          runtimes[id] = "$id-runtime"
          send("runtime $id $id-runtime 0")
        }
      }
      for (gone in known.keys - shown.keys) {
        known.remove(gone)
        runtimes.remove(gone)
        workers.remove(gone)?.forEach { it.println("ended") }
        send("pageGone $browser $gone")
      }
      Thread.sleep(300)
    }
    workers.values.flatten().forEach { it.println("ended") }
    send("closed $browser")
  }

  private fun worker(socket: Socket) {
    val out = PrintWriter(socket.getOutputStream(), true)
    val words = socket.getInputStream().bufferedReader().readLine()?.split(' ') ?: return
    val port = ports[words.getOrNull(1)]
    when {
      words[0] != "debug" || port == null -> out.println("failed no browser ${words.getOrNull(1)} is attached")
      runtimes[words.getOrNull(2)] != words.getOrNull(3) -> out.println("failed no runtime ${words.getOrNull(3)} in page ${words.getOrNull(2)}")
      else -> {
        workers.getOrPut(words[2]) { CopyOnWriteArrayList() } += out
        out.println("attached ${owner(port)}")
      }
    }
  }

  /** The app's address that a splash page (the built-in server's, or the blank one) stands for while the app starts. */
  private fun splashTarget(url: String): String? =
    Regex("[?&]oncomplete=([^&]+)").find(url)?.let { java.net.URLDecoder.decode(it.groupValues[1], Charsets.UTF_8) }
    ?: Regex("^about:blank\\?realUrl=(.+)$").find(url)?.groupValues?.get(1)

  private fun answers(url: String): Boolean =
    runCatching { http.send(HttpRequest.newBuilder(URI(url)).timeout(java.time.Duration.ofSeconds(2)).build(), HttpResponse.BodyHandlers.discarding()) }.isSuccess

  private fun get(port: Int, path: String): String =
    http.send(HttpRequest.newBuilder(URI("http://127.0.0.1:$port$path")).timeout(java.time.Duration.ofSeconds(5)).build(), HttpResponse.BodyHandlers.ofString()).body()

  /** Sends one DevTools command over the target's WebSocket and answers its result. */
  private fun devTools(url: String, method: String, params: String): Map<String, kotlinx.serialization.json.JsonElement>? {
    val answer = CompletableFuture<String>()
    val text = StringBuilder()
    val socket = http.newWebSocketBuilder().buildAsync(URI(url), object : WebSocket.Listener {
      override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
        text.append(data)
        if (last) answer.complete(text.toString()).also { text.clear() }
        webSocket.request(1)
        return null
      }
      override fun onClose(webSocket: WebSocket, statusCode: Int, reason: String): CompletionStage<*>? { answer.complete("{}"); return null }
    }).get(5, TimeUnit.SECONDS)
    socket.sendText("""{"id":1,"method":"$method","params":$params}""", true)
    val reply = answer.get(5, TimeUnit.SECONDS)
    socket.abort()
    return Json.parseToJsonElement(reply).jsonObject["result"]?.jsonObject?.get("result")?.jsonObject
  }

  /** The process that listens on the port (the browser), from this machine's socket table; 0 where there is none to read. */
  private fun owner(port: Int): Long {
    val hex = "%04X".format(port)
    val inode = listOf("/proc/net/tcp", "/proc/net/tcp6").flatMap { f -> runCatching { File(f).readLines().drop(1) }.getOrDefault(emptyList()) }
      .map { it.trim().split(Regex("\\s+")) }.firstOrNull { it[1].endsWith(":$hex") && it[3] == "0A" }?.get(9) ?: return 0
    return File("/proc").listFiles { f -> f.name.all { it.isDigit() } }.orEmpty().firstOrNull { dir ->
      dir.resolve("fd").listFiles().orEmpty().any { runCatching { java.nio.file.Files.readSymbolicLink(it.toPath()).toString() == "socket:[$inode]" }.getOrDefault(false) }
    }?.name?.toLong() ?: 0
  }
}
