// Stand-in for the browser hub protocol's transport: the hub's worker port, the browsers and pages it reports and the calls made to it travel as lines over the wire's socket.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.SocketWire
import java.net.Socket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * Hub to frontend: `workerPort <port>`, `page <browserId> <pageId> <url> <title>` (shown, or its title changed), `pageGone <browserId> <pageId>`,
 * `runtime <pageId> <runtimeId> <generation>`, `closed <browserId>`, and the answers `reply <call> <value>` and `fault <call> <why>`.
 * Frontend to hub: `call <call> attach <port>`, `call <call> attachPage <browserId> <pageId>`, `call <call> closePage <browserId> <pageId>`,
 * `call <call> closeBrowser <browserId>`.
 */
internal class BrowserHubWire private constructor(private val model: RdBrowserHubModel) {
  private val hub = CompletableFuture<Socket>()
  private val answers = ConcurrentHashMap<Int, CompletableFuture<String>>()
  private val ids = AtomicInteger()
  private val browsers = ConcurrentHashMap<String, RdBrowserInstance>()
  private val pages = ConcurrentHashMap<String, RdConnectedPage>()

  companion object {
    fun bind(model: RdBrowserHubModel, protocol: IProtocol) {
      val wire = (protocol as? Protocol)?.wire as? SocketWire.Server ?: return
      val connection = BrowserHubWire(model)
      wire.connected.advise(protocol.lifetime) { up ->
        val socket = wire.peer
        if (up && socket != null && connection.hub.complete(socket)) connection.serve(socket)
      }
      model.attachToBrowser.set { _, port -> connection.browser(connection.call("attach $port")) }
    }
  }

  /** Waits (at most 30 s) for the hub to connect, then for its answer. */
  private fun call(request: String): String {
    val out = hub.get(30, TimeUnit.SECONDS).getOutputStream()
    val id = ids.incrementAndGet()
    val answer = CompletableFuture<String>().also { answers[id] = it }
    synchronized(out) { out.write("call $id $request\n".toByteArray()); out.flush() }
    try {
      return answer.get(30, TimeUnit.SECONDS)
    } catch (e: ExecutionException) {
      throw e.cause!!
    }
  }

  private fun browser(id: String) = browsers.getOrPut(id) {
    RdBrowserInstance(id).apply {
      attachToPage.set { _, page -> call("attachPage $id $page"); pages.getOrPut(page) { RdConnectedPage(page) } }
      closePage.set { _, page -> call("closePage $id $page"); Unit }
      closeBrowser.set { _, _ -> call("closeBrowser $id"); Unit }
    }
  }

  private fun serve(socket: Socket) {
    thread(isDaemon = true, name = "browser hub wire") {
      runCatching {
        socket.getInputStream().bufferedReader().forEachLine { line ->
          val words = line.split(' ', limit = 5)
          when (words[0]) {
            "workerPort" -> model.debuggerWorkerPort.set(words[1].toInt())
            "page" -> browsers[words[1]]?.availablePages?.let { list ->
              val title = words.getOrElse(4) { "" }
              list.firstOrNull { it.pageId == words[2] }?.title?.set(title) ?: list.add(RdPageInfo(words[2], title, words[3]))
            }
            "pageGone" -> browsers[words[1]]?.availablePages?.removeIf { it.pageId == words[2] }.also { pages.remove(words[2]) }
            "runtime" -> pages[words[1]]?.availableMonoRuntimes?.add(RdMonoRuntimeInfo(words[2], words[3].toInt()))
            "closed" -> browsers.remove(words[1])?.onTermination?.fire(Unit)
            "reply" -> answers.remove(words[1].toInt())?.complete(line.split(' ', limit = 3).getOrElse(2) { "" })
            "fault" -> answers.remove(words[1].toInt())?.completeExceptionally(IllegalStateException(line.split(' ', limit = 3).getOrElse(2) { "" }))
          }
        }
      }
    }
  }
}
