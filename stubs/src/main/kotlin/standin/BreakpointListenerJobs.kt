// Stand-in host: jobs for the project listeners on the breakpoint topic: the host adds the line breakpoints that the run names (-Dstandin.breakpoints=File.cs:3,File.cs:5, lines from 1) changes them, and prints what the listeners made of them.
package standin

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpointListener
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl
import com.intellij.xdebugger.impl.breakpoints.XLineBreakpointImpl
import java.io.File

object BreakpointListenerJobs {
  fun jobs(): List<Job> = Host.projectListeners.filter { it.topic == XBreakpointListener::class.java.name }.map { reg ->
    Job("breakpoints:" + reg.listenerClass.substringAfterLast('.').substringAfterLast('$'), reg.plugin) { p -> run(p) }
  }

  @Suppress("UNCHECKED_CAST")
  private fun run(project: Project): String {
    val wanted = System.getProperty("standin.breakpoints").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
    if (wanted.isEmpty()) return "no breakpoints named: set -Dstandin.breakpoints=File.cs:3,File.cs:5"
    val manager = XDebuggerManager.getInstance(project).breakpointManager as XBreakpointManagerImpl
    val types = XDebuggerUtil.BREAKPOINT_TYPE_EP.extensionList.filterIsInstance<XLineBreakpointType<XBreakpointProperties<*>>>()
    val added = ArrayList<Pair<String, XLineBreakpointImpl<XBreakpointProperties<*>>>>()
    for (spec in wanted) {
      val file = LocalFileSystem.getInstance().findFileByIoFile(File(project.basePath, spec.substringBeforeLast(':')))
      val line = spec.substringAfterLast(':').toIntOrNull()?.minus(1)
      val type = types.firstOrNull { file != null && line != null && it.canPutAt(file, line, project) }
      if (file == null || line == null || type == null) return "no line breakpoint can be put at $spec"
      val position = object : XSourcePosition {
        override val file: VirtualFile = file
        override val line: Int = line
      }
      val breakpoint = XLineBreakpointImpl(type, position, type.createBreakpointProperties(file, line))
      manager.addBreakpoint(breakpoint)
      added += spec to breakpoint
    }
    // Then each breakpoint changes (its mark is placed on the line), which the listeners hear too.
    for ((_, b) in added) project.messageBus.syncPublisher(XBreakpointListener.TOPIC as com.intellij.util.messages.Topic<XBreakpointListener<XLineBreakpointImpl<*>>>).breakpointChanged(b)
    // The listeners work in the background: wait until each breakpoint was redrawn or removed.
    val deadline = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < deadline && added.any { (_, b) -> b.uiUpdates == 0 && b in manager.allBreakpoints }) Thread.sleep(50)
    return added.joinToString("\n") { (spec, b) ->
      if (b !in manager.allBreakpoints) "$spec: removed"
      else {
        val variant = runCatching { b.properties.javaClass.getMethod("getVariant").invoke(b.properties) as? XLineBreakpointType.XLineBreakpointVariant }.getOrNull()
        "$spec: kept, ${b.type.getDisplayText(b)}, variant ${variant?.text ?: "none"}, redrawn ${b.uiUpdates}x"
      }
    }
  }
}
