// Stand-in host: the .NET debugger's views (frames, threads, parallel stacks, collection table, smart step into popup, pinned members) calling the part's view helpers, on a session whose suspended state the run gives in the place of the debugger worker, which is not on this machine.
package standin

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.DefaultDebugProcessHandler
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.settings.XDebuggerSettingsManager
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.debuggerWorker.*
import java.io.File
import javax.swing.JPanel
import kotlinx.coroutines.runBlocking

/**
 * The suspended process is described by <folder>/debugger.txt, a line each:
 *   thread <id> <name>: <frame>, ~<library frame>, ...   (frames are numbered 1, 2, ... in the order of the file)
 *   select <frame number>                                  (the frame the user picks in the frames view)
 *   task <id> async <frame number> [waits <id>,<id>]       (a task whose async frame is that frame)
 *   task <id> method <qualified name> [waits <id>,...]     (a task that has not started a frame)
 *   value <name> <This|Local|Parameter|Field|Property> [<member>=<text> ...]   (a value of the selected frame; Field and Property values are members of this)
 *   collection <column>|<column>...  and  row <cell>|<cell>...                (a collection value shown as a table)
 *   find <text>                                            (searched for in the table)
 *   step <name> <Normal|DebuggerHidden|StepThrough|Native|IteratorStateMachine>, step current <index>   (smart step into targets)
 * The stand-in worker answers the part's calls (stack traces, dumped values, children, table cells) from it.
 */
object DebuggerViewJobs {
  private const val D = "com.jetbrains.rider.debugger."

  fun jobs(): List<Job> {
    val plugin = PartClasses.partOf(D + "StackFramesWithFoldingStateCache") ?: return emptyList()
    val views = listOf<Pair<String, (Suspended) -> String>>(
      "updateActiveThreadOnFrameChanged" to ::activeThread, "StackFramesWithFoldingStateCache" to ::folding, "TasksGraphBuilder" to ::tasks,
      "RiderSmartStepIntoUtils" to ::smartStepInto, "RdAsyncTableModel" to ::table, "DotNetStackFramePinToTopAdviceMapProviderImpl" to ::pinToTop)
    return views.map { (name, view) ->
      Job("debuggerView:$name", plugin) { p ->
        val file = File(p.basePath, "debugger.txt")
        if (!file.isFile) "no suspended process to show: write ${file.path} (threads, frames, values, tasks; see DebuggerViewJobs)"
        else Suspended(p, file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }).use(view)
      }
    }
  }

  /** A session started the way the part starts one (createAndStartSession), and suspended where the file says. */
  class Suspended(val project: Project, val lines: List<String>) {
    val lifetime = LifetimeDefinition()
    val frames = LinkedHashMap<Int, FrameProxy>()
    val threads = ArrayList<ThreadProxy>()
    val model = DotNetDebuggerSessionModel(DotNetCoreAttachStartInfo(0))
    lateinit var session: XDebugSessionImpl
    lateinit var context: ExecutionContextProxy
    lateinit var stacks: List<XExecutionStack>

    fun words(kind: String) = lines.filter { it.startsWith("$kind ") }.map { it.removePrefix("$kind ").trim() }

    init {
      for (t in words("thread")) {
        val id = t.substringBefore(' ').toLong()
        val list = t.substringAfter(':', "").split(',').map { it.trim() }.filter { it.isNotEmpty() }.map { name ->
          FrameProxy(frames.size + 1, name.removePrefix("~"), isUserCode = !name.startsWith("~")).also { frames[it.id] = it }
        }
        val thread = ThreadProxy(id, id, t.substringAfter(' ').substringBefore(':').trim(), list)
        thread.getStackTrace.set { _, _ -> list.joinToString("\n") { "   at ${it.name}" } + "\n" }
        threads += thread
      }
    }

    fun <T> use(view: (Suspended) -> T): T = try {
      start()
      view(this)
    } finally {
      if (this::session.isInitialized) FrontendBackend.onEdt { session.stop() }
      lifetime.terminate()
    }

    private fun start() {
      val console = object : ExecutionConsole { override fun getComponent() = JPanel(); override fun dispose() {} }
      val listener = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Instances.loadClass("com.jetbrains.rider.run.IDebuggerOutputListener"))) { _, m, _ ->
        if (m.name == "toString") "debugger output" else null
      }
      val create = Instances.loadClass(D + "RiderXDebugUtilKtKt").methods.first { it.name == "createAndStartSession" && it.parameterCount == 11 && it.parameterTypes[2] == Project::class.java }
      val starter = { manager: XDebuggerManager, s: XDebugProcessStarter -> manager.startSessionAndShowTab("debugger views", null, null, false, s) }
      session = FrontendBackend.onEdt {
        unwrap { create.invoke(null, console, null, project, lifetime, DefaultDebugProcessHandler() as ProcessHandler, Protocol("worker") as IProtocol, model, listener, 1L, false, starter) }
      } as XDebugSessionImpl
      context = ExecutionContextProxy(threads)
      model.suspendContext.set(context)
      val suspended = CppJobs.call(session.debugProcess, "refreshSuspendContext") as XSuspendContext
      FrontendBackend.onEdt { session.positionReached(suspended) }
      stacks = suspended.executionStacks.toList()
    }

    fun stackFrames(stack: XExecutionStack): List<XStackFrame> = @Suppress("UNCHECKED_CAST") (CppJobs.call(stack, "getFrames") as List<XStackFrame>)
    val allFrames: Map<Int, XStackFrame> get() = stacks.flatMap { stackFrames(it) }.associateBy { frameProxy(it).id }
    fun frameProxy(frame: XStackFrame) = CppJobs.call(frame, "getFrameProxy") as FrameProxy
    /** The frame the user picked, else the top frame of the first thread. */
    val selected: XStackFrame get() = words("select").firstOrNull()?.toInt()?.let { allFrames[it] } ?: stackFrames(stacks.first()).first()
  }

  private fun <T> unwrap(action: () -> T): T = try { action() } catch (e: java.lang.reflect.InvocationTargetException) { throw e.targetException }

  private fun name(frame: Any): String =
    if (frame.javaClass.simpleName == "DotNetExternalCodeFrame") "[external code: " + (frame as Iterable<*>).joinToString { name(it!!) } + "]"
    else (CppJobs.call(frame, "getFrameProxy") as FrameProxy).name

  private fun activeThread(s: Suspended): String {
    if (s.stacks.isEmpty()) return "the suspended process has no threads: add 'thread' lines"
    val frame = s.selected
    val stack = s.stacks.first { st -> s.stackFrames(st).any { it === frame } }
    val before = s.context.activeThread.valueOrNull
    FrontendBackend.onEdt { s.session.setCurrentStackFrame(stack, frame) }
    return "the user picks frame '${name(frame)}' of thread '${stack.displayName}': the worker's active thread was $before, now ${s.context.activeThread.valueOrNull}"
  }

  private fun folding(s: Suspended): String {
    val settings = XDebuggerSettingsManager.getInstance().dataViewSettings
    val out = StringBuilder()
    for (stack in s.stacks) {
      val cache = CppJobs.make(D + "StackFramesWithFoldingStateCache", true)
      val shown = settings.isShowLibraryStackFrames
      try {
        val folded = FrontendBackend.onEdt { CppJobs.call(cache, "setValue", s.stackFrames(stack)); CppJobs.call(cache, "getValue") as List<*> }
        settings.isShowLibraryStackFrames = !shown
        val other = FrontendBackend.onEdt { CppJobs.call(cache, "getValue") as List<*> }
        out.append("\nthread '${stack.displayName}', library frames ${if (shown) "shown" else "hidden"}: ${folded.joinToString { name(it!!) }}")
          .append("\n  after the setting is flipped (library frames ${if (shown) "hidden" else "shown"}): ${other.joinToString { name(it!!) }}")
      } finally {
        settings.isShowLibraryStackFrames = shown
      }
    }
    return "frames view" + out.ifEmpty { ": no threads" }
  }

  private fun tasks(s: Suspended): String {
    val nodes = ArrayList<RdTasksViewNode>()
    for (t in s.threads) nodes += RdThreadNode(t.threadId.toInt(), emptyList(), RdSyncExecutionInfo(t.frames.map { it.id }))
    for (line in s.words("task")) {
      val parts = line.split(Regex("\\s+"))
      val waits = parts.dropWhile { it != "waits" }.drop(1).joinToString("").split(',').mapNotNull { it.trim().toIntOrNull() }
      val info = when (parts.getOrNull(1)) {
        "async" -> RdStateMachineWithAsyncFrameExecutionInfo(parts[2].toInt())
        else -> RdStateMachineWithoutFrameExecutionInfo(null, null, 0, parts.getOrElse(2) { "?" }, true)
      }
      nodes += RdTaskNode(parts[0].toInt(), waits, info)
    }
    val builder = Instances.loadClass(D + "tasksView.shared.graph.frames.plain.TasksGraphBuilder").getField("INSTANCE").get(null)
    val graph = try { CppJobs.call(builder, "build", nodes, s.allFrames) } catch (e: IllegalArgumentException) { return "parallel stacks graph not built: ${e.message}" }
    return "parallel stacks graph:" + (CppJobs.call(graph!!, "getNodes") as List<*>).joinToString("") { node ->
      val rd = CppJobs.call(node!!, "getRdNode") as RdTasksViewNode
      val executions = (CppJobs.call(node, "getExecutions") as List<*>).joinToString { e ->
        when (e!!.javaClass.simpleName) {
          "FrameExecutionInfo" -> name(CppJobs.call(e, "getFrame")!!) + if (CppJobs.call(e, "getAsyncFrame") == true) " (async)" else ""
          else -> (CppJobs.call(e, "getMethodQualifiedName") as String) + " (${e.javaClass.simpleName})"
        }
      }
      val edges = (CppJobs.call(node, "getEdges") as List<*>).map { (CppJobs.call(it!!, "getRdNode") as RdTasksViewNode).id }
      "\n  ${node.javaClass.simpleName} ${rd.id}: $executions" + if (edges.isEmpty()) "" else "; waits for $edges"
    }
  }

  private fun smartStepInto(s: Suspended): String {
    val targets = s.words("step").filter { !it.startsWith("current") }.map { SmartStepIntoElementProxy(it.substringBefore(' '), CallTypeProxy.valueOf(it.substringAfter(' ').trim())) }
    val info = SmartStepIntoInfoProxy(targets, s.words("step").firstOrNull { it.startsWith("current") }?.substringAfter("current")?.trim()?.toInt() ?: 0)
    s.context.getSmartStepIntoInfo.set { _, _ -> info }
    val stepped = java.util.concurrent.atomic.AtomicReference<Int>()
    s.model.smartStepInto.advise(s.lifetime) { stepped.set(it) }
    val variants = s.session.debugProcess.smartStepIntoHandler!!.computeSmartStepVariants(s.session.currentPosition)
    val rows = variants.mapIndexed { i, v -> "\n  $i ${v.text}: " + (v.description ?: "(no description)") }
    val utils = Instances.loadClass(D + "actions.utils.RiderSmartStepIntoUtils").getField("INSTANCE").get(null)
    FrontendBackend.onEdt { CppJobs.call(utils, "tryExecuteSmartStepIntoWithDebugger", s.session) }
    val supports = com.intellij.xdebugger.impl.XDebuggerSupport.getDebuggerSupports().map { it.javaClass.simpleName }
    return "smart step into popup (current index ${info.currentIndex}):" + rows.joinToString("") +
           "\nsmart step into performed from the intention menu with the debugger supports $supports: " +
           (stepped.get()?.let { "the worker is asked to step into $it ${targets[it].name}" } ?: "nothing stepped into")
  }

  private fun table(s: Suspended): String {
    val columns = s.words("collection").firstOrNull()?.split('|')?.map { it.trim() } ?: return "no collection value: add 'collection' and 'row' lines"
    val rows = s.words("row").map { r -> r.split('|').map { it.trim() } }
    val value = ObjectProxy(1000, "collection", ValueOriginKind.Local)
    value.getCollectionPresentation.set { _, _ ->
      CollectionPresentationProxy().also { p ->
        p.getColumns.set { _, _ -> columns.map { CollectionColumn(it) } }
        p.getRowCount.set { _, _ -> CollectionRowCount(rows.size, true) }
        p.getCells.set { _, arg -> GetCellsResult(arg.cells.map { rows.getOrNull(it.row)?.getOrNull(it.column) ?: "" }) }
      }
    }
    val companion = Instances.loadClass(D + "RdAsyncTableModel").getField("Companion").get(null)
    val frameId = s.frameProxy(s.selected).id
    val model = runBlocking { CppJobs.callSuspend(companion, "create", s.lifetime, value, frameId) } as javax.swing.table.TableModel
    val out = StringBuilder("collection table, ${model.rowCount} rows: " + (0 until model.columnCount).joinToString(" | ") { model.getColumnName(it) })
    FrontendBackend.onEdt { for (r in 0 until model.rowCount) for (c in 0 until model.columnCount) model.getValueAt(r, c) }
    val deadline = System.currentTimeMillis() + 10_000
    // A cell still being fetched shows the model's "..." placeholder.
    while (FrontendBackend.onEdt { (0 until model.rowCount).any { r -> (0 until model.columnCount).any { model.getValueAt(r, it).toString() == "..." } } } &&
           System.currentTimeMillis() < deadline) Thread.sleep(20)
    FrontendBackend.onEdt { for (r in 0 until model.rowCount) out.append("\n  ").append((0 until model.columnCount).joinToString(" | ") { model.getValueAt(r, it).toString() }) }
    s.words("find").firstOrNull()?.let { query ->
      val found = runBlocking { CppJobs.callSuspend(model, "findNext", null, query, 1, { _: Int -> }) }
      out.append("\nfind '$query': ").append(found?.let { "row ${CppJobs.call(it, "getRow")}, column ${CppJobs.call(it, "getCol")}" } ?: "not found")
    }
    return out.toString()
  }

  private fun pinToTop(s: Suspended): String {
    val values = s.words("value").mapIndexed { i, line ->
      val parts = line.split(Regex("\\s+"))
      Triple(ObjectProxy(i + 1, parts[0], ValueOriginKind.valueOf(parts[1])), parts[0], parts.drop(2).map { it.substringBefore('=') to it.substringAfter('=') })
    }
    if (values.isEmpty()) return "the frame has no values: add 'value' lines"
    val members = values.associate { it.first.id to it }
    val (own, ofThis) = values.map { it.first }.partition { it.valueOriginKind != ValueOriginKind.Field && it.valueOriginKind != ValueOriginKind.Property }
    own.filter { it.valueOriginKind == ValueOriginKind.This }.forEach { v -> v.computeChildren.set { _, _ -> ofThis } }
    s.context.dumpValueIfCanImprovePresentation.set { _, arg ->
      val (_, name, list) = members.getValue(arg.valueId.id)
      if (list.isEmpty()) CanNotImprovePresentationDumpValueResult else SuccessDumpValueResult(list.map { DumpedMember("$name.${it.first}", it.second) })
    }
    val provider = Instances.loadClass(D + "evaluation.DebugEvalAdviceProvider").getField("Companion").get(null).let { CppJobs.call(it, "getByStackTrace") }
    val frame = s.selected
    val advice = CppJobs.make(D + "DotNetStackFramePinToTopAdviceMapProviderImpl", provider, frame, s.session, s.lifetime)
    FrontendBackend.onEdt { runBlocking { CppJobs.callSuspend(advice, "populateMap", own) } }
    val map = CppJobs.call(advice, "getMap") as Map<*, *>
    return "members pinned to the top in frame '${name(frame)}' (values ${own.joinToString { it.name }}; members of this: ${ofThis.joinToString { it.name }.ifEmpty { "none" }}):" +
           (if (map.isEmpty()) " none (the worker can improve no value's presentation)" else "") +
           map.entries.joinToString("") { (k, v) -> "\n  ${CppJobs.call(k!!, "getName")}: " + (CppJobs.call(v!!, "getItems") as List<*>).joinToString { CppJobs.call(it!!, "getMemberName").toString() }.ifEmpty { "nothing" } }
  }
}
