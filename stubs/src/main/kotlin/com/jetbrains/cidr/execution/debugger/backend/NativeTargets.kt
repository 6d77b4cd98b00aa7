// Stand-in for the native debugger's backend (the bundled debugger frontend, an outside program): hands the debuggee on to gdb/MI, which the frontend's command line starts and which stays attached for the session (stops, threads, frames, breakpoints, steps, loaded and unloaded libraries, core dumps); reads of an ELF file only where its separate symbol file is.
package com.jetbrains.cidr.execution.debugger.backend

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.jetbrains.cidr.execution.debugger.memory.Address
import java.io.Closeable
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.function.BiConsumer

/** A module of the debuggee; [start] to [end] is its code as gdb reports it (none for the main program). */
class MappedModule(val path: String, val start: Long, val end: Long) {
  val module: LLModule get() = LLModule(File(path).name, path)
}

object NativeTargets {
  @JvmStatic
  fun moduleAt(modules: Collection<MappedModule>, pc: Long): MappedModule? =
    modules.firstOrNull { java.lang.Long.compareUnsigned(pc, it.start) >= 0 && java.lang.Long.compareUnsigned(pc, it.end) < 0 }

  /** The file that holds the module's symbols: the module itself or its separate debug file, when it has .debug_info or .symtab. */
  @JvmStatic
  fun symbolFile(path: String): String? {
    val file = File(path)
    val (sections, link, buildId) = runCatching { ElfFile(file).use { Triple(it.sectionNames(), it.debugLink(), it.buildId()) } }.getOrNull() ?: return null
    if (".debug_info" in sections || ".symtab" in sections) return path
    val dir = file.absoluteFile.parent
    val candidates = buildList {
      if (buildId != null) add("/usr/lib/debug/.build-id/${buildId.take(2)}/${buildId.drop(2)}.debug")
      if (link != null) addAll(listOf("$dir/$link", "$dir/.debug/$link", "/usr/lib/debug$dir/$link"))
    }
    return candidates.firstOrNull { c ->
      File(c).isFile && runCatching { ElfFile(File(c)).use { it.sectionNames().let { s -> ".debug_info" in s || ".symtab" in s } } }.getOrDefault(false)
    }
  }
}

/** The headers, sections and notes of an ELF file (where its separate symbol file is, which gdb does not tell), 32- or 64-bit, either byte order. */
private class ElfFile(file: File) : Closeable {
  private val raf = RandomAccessFile(file, "r")
  val is64: Boolean
  private val order: ByteOrder
  private val header: ByteBuffer

  init {
    val ident = ByteArray(16)
    raf.readFully(ident)
    if (ident[0] != 0x7f.toByte() || ident[1] != 'E'.code.toByte()) throw ExecutionException("Not an ELF file: $file")
    is64 = ident[4] == 2.toByte()
    order = if (ident[5] == 1.toByte()) ByteOrder.LITTLE_ENDIAN else ByteOrder.BIG_ENDIAN
    header = bytes(0, if (is64) 64 else 52)
  }

  private fun bytes(offset: Long, length: Int): ByteBuffer {
    val b = ByteArray(length)
    raf.seek(offset)
    raf.readFully(b)
    return ByteBuffer.wrap(b).order(order)
  }

  private fun word(b: ByteBuffer, at: Int): Long = if (is64) b.getLong(at) else b.getInt(at).toLong() and 0xffffffffL

  private fun half(at: Int): Int = header.getShort(at).toInt() and 0xffff

  /** (name, offset, size) of each section. */
  private val sections: List<Triple<String, Long, Long>> by lazy {
    val offset = word(header, if (is64) 0x28 else 0x20)
    val size = half(if (is64) 0x3A else 0x2E)
    val count = half(if (is64) 0x3C else 0x30)
    if (offset == 0L || count == 0) return@lazy emptyList()
    val table = bytes(offset, size * count)
    val raw = (0 until count).map { i ->
      val at = i * size
      Triple(table.getInt(at), word(table, at + if (is64) 0x18 else 0x10), word(table, at + if (is64) 0x20 else 0x14))
    }
    val names = raw[half(if (is64) 0x3E else 0x32)].let { bytes(it.second, it.third.toInt()) }
    raw.map { (name, off, len) ->
      var end = name
      while (end < names.limit() && names.get(end) != 0.toByte()) end++
      Triple(String(ByteArray(end - name) { names.get(name + it) }), off, len)
    }
  }

  fun sectionNames(): Set<String> = sections.map { it.first }.toSet()

  private fun section(name: String): ByteBuffer? = sections.firstOrNull { it.first == name }?.let { bytes(it.second, it.third.toInt()) }

  fun debugLink(): String? = section(".gnu_debuglink")?.let { b -> String(ByteArray(b.limit()) { b.get(it) }).substringBefore('\u0000') }

  fun buildId(): String? {
    val b = section(".note.gnu.build-id") ?: return null
    var id: String? = null
    notes(b) { type, desc -> if (type == 3) id = (0 until desc.limit()).joinToString("") { "%02x".format(desc.get(it)) } }
    return id
  }

  private fun notes(b: ByteBuffer, action: (Int, ByteBuffer) -> Unit) {
    var at = 0
    while (at + 12 <= b.limit()) {
      val nameSize = b.getInt(at)
      val descSize = b.getInt(at + 4)
      val descAt = at + 12 + (nameSize + 3) / 4 * 4
      action(b.getInt(at + 8), b.duplicate().order(order).position(descAt).limit(descAt + descSize).slice().order(order))
      at = descAt + (descSize + 3) / 4 * 4
    }
  }

  override fun close() = raf.close()
}

/**
 * gdb/MI in non-stop mode, as the frontend's command line runs it: each command waits for its result record; the async records
 * (stops, loaded and unloaded libraries, the end of the program) go to [events] one at a time, in the order gdb gave them; any other
 * line is the program's own output, printed to this host's console.
 */
class GdbMi @Throws(ExecutionException::class) constructor(commandLine: GeneralCommandLine, private val events: BiConsumer<String, Map<String, Any>>) : Closeable {
  private val process: Process = commandLine.createProcess()
  private val lines = LinkedBlockingQueue<String>()
  private val console = StringBuilder()
  private val dispatcher = Executors.newSingleThreadExecutor { r -> Thread(r, "gdb events").apply { isDaemon = true } }
  private var token = 0

  init {
    Thread({
      runCatching { process.inputStream.bufferedReader().useLines { all -> all.forEach(::read) } }
      lines.put(END)
    }, "gdb output").apply { isDaemon = true }.start()
    Thread({ runCatching { process.errorStream.bufferedReader().useLines { all -> all.forEach { synchronized(console) { console.append(it).append('\n') } } } } }, "gdb errors")
      .apply { isDaemon = true }.start()
    for (setting in listOf("debuginfod enabled off", "mi-async on", "non-stop on")) command("-gdb-set $setting")
    // An internal error of gdb ends its session without leaving a core file of gdb in the debuggee's folder.
    command("-interpreter-exec console \"maintenance set internal-error corefile no\"")
  }

  private fun read(line: String) {
    val record = RECORD.find(line)
    when (record?.groupValues?.get(2)) {
      null -> if (!line.startsWith("(gdb)")) println(line)
      "~", "&", "@" -> synchronized(console) { console.append(MiParser(line, record.range.last + 1).cString()) }
      "^" -> lines.put(line)
      else -> {
        val kind = record.groupValues[2] + line.substring(record.range.last + 1).substringBefore(',')
        val at = record.range.last + kind.length + 1
        val results = if (line.length > at) MiParser(line, at).results(null) else emptyMap()
        dispatcher.execute { runCatching { events.accept(kind, results) }.onFailure { it.printStackTrace() } }
      }
    }
  }

  private fun takeConsole(): String = synchronized(console) { console.toString().also { console.setLength(0) } }

  /** Runs an MI command and returns its results; an ^error answer is a failed command. */
  @Synchronized
  @JvmOverloads
  @Throws(ExecutionException::class, DebuggerCommandException::class)
  fun command(command: String, timeoutSeconds: Long = 120): Map<String, Any> {
    takeConsole()
    val t = ++token
    process.outputStream.write("$t$command\n".toByteArray())
    process.outputStream.flush()
    val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(timeoutSeconds)
    while (true) {
      val line = lines.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS) ?: throw ExecutionException("gdb did not answer '$command'")
      if (line === END) { lines.put(END); throw ExecutionException("gdb ended: ${takeConsole().trim()}") }
      if (!line.startsWith("$t^")) continue
      val kind = line.substring("$t^".length).substringBefore(',')
      val results = if (line.length > "$t^$kind".length) MiParser(line, "$t^$kind,".length).results(null) else emptyMap()
      if (kind == "error") throw DebuggerCommandException(results["msg"]?.toString() ?: line)
      return results
    }
  }

  /** What gdb printed while it ran the command. */
  @Synchronized
  @Throws(ExecutionException::class, DebuggerCommandException::class)
  fun console(command: String): String {
    command(command)
    return takeConsole()
  }

  /** The threads gdb knows, and which of them are stopped. */
  class Threads(val all: List<LLThread>, val stopped: Set<Long>, val current: Long?)

  @Throws(ExecutionException::class, DebuggerCommandException::class)
  fun threads(): Threads {
    val info = command("-thread-info")
    val threads = list(info["threads"]).map { it as Map<*, *> }
    return Threads(threads.map { t ->
      LLThread(t["id"].toString().toLong(), Regex("(?:LWP|process) (\\d+)").find(t["target-id"].toString())?.groupValues?.get(1)?.toLong(), t["name"]?.toString())
    }, threads.filter { it["state"] == "stopped" }.map { it["id"].toString().toLong() }.toSet(), info["current-thread-id"]?.toString()?.toLong())
  }

  /** Waits until gdb reports every thread stopped. */
  @Throws(ExecutionException::class, DebuggerCommandException::class)
  fun awaitStopped() {
    val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
    while (threads().let { it.stopped.size < it.all.size }) {
      if (System.nanoTime() > deadline) throw ExecutionException("gdb did not stop every thread of the debuggee")
      Thread.sleep(20)
    }
  }

  /** Frames [from] to [to] of a stopped thread, top first; [module] names the module of an address, given gdb's frame. */
  @Throws(ExecutionException::class, DebuggerCommandException::class)
  fun frames(thread: Long, from: Int, to: Int, module: (Long, Map<*, *>) -> String?): List<LLFrame> =
    list(command("-stack-list-frames --thread $thread $from $to")["stack"]).map { frame(it as Map<*, *>, module) }

  /** A frame whose address gdb cannot give (a dump without its registers) is an unknown frame. */
  private fun frame(f: Map<*, *>, module: (Long, Map<*, *>) -> String?): LLFrame {
    val level = f["level"].toString().toInt()
    val pc = f["addr"]?.toString()?.removePrefix("0x")?.toULongOrNull(16)?.toLong() ?: return LLFrame(level, null, null, Address(0))
    val function = f["func"]?.toString()?.takeIf { it != "??" }
    return LLFrame(level, function, module(pc, f), Address(pc), f["fullname"]?.toString(), f["line"]?.toString()?.toInt() ?: -1)
  }

  private fun list(value: Any?): List<Any> = (value as? List<*>)?.filterNotNull() ?: emptyList()

  override fun close() {
    runCatching { command("-gdb-exit", 10) }
    process.destroy()
    dispatcher.shutdown()
  }

  private companion object {
    val END = String("end of gdb output".toCharArray())
    /** An MI record: its token, then its kind. */
    val RECORD = Regex("^(\\d*)([~&@^*=])")
  }
}

/** Parses the values of a gdb/MI record: c-strings, tuples and lists. */
private class MiParser(private val s: String, private var i: Int) {
  fun results(end: Char?): Map<String, Any> {
    val map = LinkedHashMap<String, Any>()
    while (i < s.length && s[i] != end) {
      if (s[i] == ',') { i++; continue }
      val eq = s.indexOf('=', i)
      val name = s.substring(i, eq)
      i = eq + 1
      map[name] = value()
    }
    return map
  }

  private fun value(): Any = when (s[i]) {
    '"' -> cString()
    '{' -> { i++; results('}').also { i++ } }
    else -> {
      i++
      val list = ArrayList<Any>()
      while (s[i] != ']') {
        when {
          s[i] == ',' -> i++
          s[i] == '"' || s[i] == '{' || s[i] == '[' -> list += value()
          else -> { i = s.indexOf('=', i) + 1; list += value() }
        }
      }
      i++
      list
    }
  }

  fun cString(): String {
    val out = StringBuilder()
    i++
    while (s[i] != '"') {
      val c = s[i++]
      if (c != '\\') { out.append(c); continue }
      when (val e = s[i++]) {
        'n' -> out.append('\n'); 't' -> out.append('\t')
        in '0'..'7' -> { out.append(s.substring(i - 1, i + 2).toInt(8).toChar()); i += 2 }
        else -> out.append(e)
      }
    }
    i++
    return out.toString()
  }
}
