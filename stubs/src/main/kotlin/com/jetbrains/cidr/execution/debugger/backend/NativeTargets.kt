// Stand-in for the native debugger's backend (the bundled debugger frontend, an outside program): reads a process's modules from /proc, ELF files and core dumps from their headers and notes, and hands stops and frames on to gdb/MI, which the frontend's command line starts.
package com.jetbrains.cidr.execution.debugger.backend

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.jetbrains.cidr.execution.debugger.memory.Address
import java.io.Closeable
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** An ELF file of the debuggee, mapped at [start] to [end]. */
class MappedModule(val path: String, val start: Long, val end: Long) {
  val module: LLModule get() = LLModule(File(path).name, path)
}

object NativeTargets {
  /** The ELF files the process maps, each once, in address order. */
  @JvmStatic
  fun modules(pid: Int): List<MappedModule> {
    val ranges = LinkedHashMap<String, LongArray>()
    for (line in File("/proc/$pid/maps").readLines()) {
      val fields = line.trim().split(Regex("\\s+"), limit = 6)
      val path = fields.getOrNull(5)?.takeIf { it.startsWith("/") && !it.endsWith(" (deleted)") } ?: continue
      val (start, end) = fields[0].split('-').map { java.lang.Long.parseUnsignedLong(it, 16) }
      val range = ranges.getOrPut(path) { longArrayOf(start, end) }
      range[0] = minOf(range[0], start)
      range[1] = maxOf(range[1], end)
    }
    return ranges.filterKeys { isElf(File(it)) }.map { (path, r) -> MappedModule(path, r[0], r[1]) }.sortedBy { it.start }
  }

  private val elfFiles = java.util.concurrent.ConcurrentHashMap<String, Boolean>()

  private fun isElf(file: File): Boolean = elfFiles.computeIfAbsent(file.path) {
    runCatching { RandomAccessFile(file, "r").use { f -> ByteArray(4).also { f.readFully(it) } }.contentEquals(ELF_MAGIC) }.getOrDefault(false)
  }

  @JvmStatic
  fun moduleAt(modules: List<MappedModule>, pc: Long): MappedModule? =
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

  class CoreThread(val tid: Long, val signal: Int)

  class CoreDump(val modules: List<MappedModule>, val threads: List<CoreThread>)

  /** The modules (NT_FILE) and the threads with the signal (NT_PRSTATUS) that a core dump records. */
  @JvmStatic
  @Throws(ExecutionException::class)
  fun readCore(file: File): CoreDump = ElfFile(file).use { elf ->
    if (elf.type != ET_CORE) throw ExecutionException("Not a core dump: $file")
    val files = ArrayList<MappedModule>()
    val threads = ArrayList<CoreThread>()
    elf.notes { type, desc ->
      when (type) {
        NT_PRSTATUS -> threads += CoreThread(desc.getInt(if (elf.is64) 32 else 24).toLong(), desc.getShort(12).toInt())
        NT_FILE -> {
          val count = elf.word(desc, 0).toInt()
          val w = if (elf.is64) 8 else 4
          var at = 2 * w + 3 * w * count
          for (i in 0 until count) {
            var end = at
            while (desc.get(end) != 0.toByte()) end++
            val name = String(ByteArray(end - at) { desc.get(at + it) })
            files += MappedModule(name, elf.word(desc, 2 * w + 3 * w * i), elf.word(desc, 3 * w + 3 * w * i))
            at = end + 1
          }
        }
      }
    }
    CoreDump(files.groupBy { it.path }.map { (path, m) -> MappedModule(path, m.minOf { it.start }, m.maxOf { it.end }) }.sortedBy { it.start }, threads)
  }

  /** The name and meaning of a Linux signal. */
  @JvmStatic
  fun signal(number: Int): Pair<String, String> =
    SIGNALS.getOrNull(number - 1)?.let { "SIG" + it.substringBefore(' ') to it.substringAfter(' ') } ?: ("SIG$number" to "Signal $number")

  private val SIGNALS = ("HUP Hangup,INT Interrupt,QUIT Quit,ILL Illegal instruction,TRAP Trace/breakpoint trap,ABRT Aborted,BUS Bus error," +
                         "FPE Arithmetic exception,KILL Killed,USR1 User defined signal 1,SEGV Segmentation fault,USR2 User defined signal 2," +
                         "PIPE Broken pipe,ALRM Alarm clock,TERM Terminated,STKFLT Stack fault,CHLD Child status changed,CONT Continued," +
                         "STOP Stopped (signal),TSTP Stopped (user),TTIN Stopped (tty input),TTOU Stopped (tty output),URG Urgent I/O condition," +
                         "XCPU CPU time limit exceeded,XFSZ File size limit exceeded,VTALRM Virtual timer expired,PROF Profiling timer expired," +
                         "WINCH Window changed,IO I/O possible,PWR Power failure,SYS Bad system call").split(',')

  private val ELF_MAGIC = byteArrayOf(0x7f, 'E'.code.toByte(), 'L'.code.toByte(), 'F'.code.toByte())
  private const val ET_CORE = 4
  private const val NT_PRSTATUS = 1
  private const val NT_FILE = 0x46494c45
}

/** The headers, sections and notes of an ELF file, 32- or 64-bit, either byte order. */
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

  val type: Int get() = header.getShort(16).toInt()

  fun bytes(offset: Long, length: Int): ByteBuffer {
    val b = ByteArray(length)
    raf.seek(offset)
    raf.readFully(b)
    return ByteBuffer.wrap(b).order(order)
  }

  fun word(b: ByteBuffer, at: Int): Long = if (is64) b.getLong(at) else b.getInt(at).toLong() and 0xffffffffL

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

  /** Each note of the PT_NOTE segments. */
  fun notes(action: (Int, ByteBuffer) -> Unit) {
    val offset = word(header, if (is64) 0x20 else 0x1C)
    val size = half(if (is64) 0x36 else 0x2A)
    val table = bytes(offset, size * half(if (is64) 0x38 else 0x2C))
    for (at in 0 until table.limit() step size) {
      if (table.getInt(at) != 4) continue
      notes(bytes(word(table, at + if (is64) 8 else 4), word(table, at + if (is64) 0x20 else 0x10).toInt()), action)
    }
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

/** gdb/MI as the frontend's command line runs it: each command waits for its result record. */
class GdbMi @Throws(ExecutionException::class) constructor(commandLine: GeneralCommandLine) : Closeable {
  private val process: Process = commandLine.createProcess()
  private val lines = LinkedBlockingQueue<String>()
  private val console = StringBuilder()
  private var token = 0

  init {
    Thread({
      runCatching { process.inputStream.bufferedReader().useLines { all -> all.forEach { lines.put(it) } } }
      lines.put(END)
    }, "gdb output").apply { isDaemon = true }.start()
    Thread({ runCatching { process.errorStream.bufferedReader().useLines { all -> all.forEach { synchronized(console) { console.append(it).append('\n') } } } } }, "gdb errors")
      .apply { isDaemon = true }.start()
    command("-gdb-set debuginfod enabled off")
  }

  private fun takeConsole(): String = synchronized(console) { console.toString().also { console.setLength(0) } }

  /** Runs an MI command and returns its results; an ^error answer is a failed command. */
  @Synchronized
  @JvmOverloads
  @Throws(ExecutionException::class, DebuggerCommandException::class)
  fun command(command: String, timeoutSeconds: Long = 120): Map<String, Any> {
    val t = ++token
    process.outputStream.write("$t$command\n".toByteArray())
    process.outputStream.flush()
    val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(timeoutSeconds)
    while (true) {
      val line = lines.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS) ?: throw ExecutionException("gdb did not answer '$command'")
      if (line === END) throw ExecutionException("gdb ended: ${takeConsole().trim()}")
      if (line.startsWith("~") || line.startsWith("&")) synchronized(console) { console.append(MiParser(line, 1).cString()) }
      if (!line.startsWith("$t^")) continue
      val kind = line.substring("$t^".length).substringBefore(',')
      val results = if (line.length > "$t^$kind".length) MiParser(line, "$t^$kind,".length).results(null) else emptyMap()
      if (kind == "error") throw DebuggerCommandException(results["msg"]?.toString() ?: line)
      return results
    }
  }

  /** The threads with the frames of each, top first, and the thread gdb stopped in. */
  @Throws(ExecutionException::class, DebuggerCommandException::class)
  fun stop(modules: List<MappedModule>, depth: Int): Pair<List<LLThread>, Map<Long, List<LLFrame>>> {
    val info = command("-thread-info")
    val threads = ArrayList<LLThread>()
    val frames = LinkedHashMap<Long, List<LLFrame>>()
    for (t in list(info["threads"])) {
      val thread = t as Map<*, *>
      val id = thread["id"].toString().toLong()
      val target = thread["target-id"].toString()
      val tid = Regex("(?:LWP|process) (\\d+)").find(target)?.groupValues?.get(1)?.toLong()
      threads += LLThread(id, tid, thread["name"]?.toString())
      frames[id] = list(command("-stack-list-frames --thread $id 0 ${depth - 1}")["stack"]).map { frame(it as Map<*, *>, modules) }
    }
    val current = info["current-thread-id"]?.toString()?.toLong()
    return threads.sortedByDescending { it.id == current } to frames
  }

  private fun frame(f: Map<*, *>, modules: List<MappedModule>): LLFrame {
    val pc = java.lang.Long.parseUnsignedLong(f["addr"].toString().removePrefix("0x"), 16)
    return LLFrame(f["level"].toString().toInt(), f["func"]?.toString()?.takeIf { it != "??" }, NativeTargets.moduleAt(modules, pc)?.module?.name,
                   Address(pc), f["fullname"]?.toString(), f["line"]?.toString()?.toInt() ?: -1)
  }

  private fun list(value: Any?): List<Any> = (value as? List<*>)?.filterNotNull() ?: emptyList()

  override fun close() {
    runCatching { command("-gdb-exit", 10) }
    process.destroy()
  }

  private companion object {
    val END = String("end of gdb output".toCharArray())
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
