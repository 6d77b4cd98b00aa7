package com.jetbrains.rider.cpp.debugger

import com.intellij.execution.ExecutionException
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.backend.LLModule
import com.jetbrains.rider.cpp.debugger.modulesView.CidrDebuggerModule
import com.jetbrains.rider.cpp.debugger.modulesView.getModules
import com.jetbrains.rider.cpp.debugger.modulesView.getModulesMap
import com.jetbrains.rider.cpp.debugger.modulesView.ui.CidrModulesView
import com.jetbrains.rider.cpp.run.configurations.debugger.RiderCppCoreDumpConfigurationParameters
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.attach.LocalAttachHost
import java.io.File
import javax.swing.SwingUtilities

class NativeDebugJobsTest {
  @TempDir lateinit var folder: File

  private fun parameters(config: RiderCppLLDBDriverConfiguration) = object : RunParameters() {
    override val debuggerDriverConfiguration = config
  }

  private fun coreDumpProcess(project: Project, dump: String, exe: String = "", backend: ((String) -> String?)? = { null }): RiderCppCoreDumpDebugProcess {
    val config = RiderCppLLDBDriverConfiguration().also { it.backend = backend }
    val session = XDebugSessionImpl(project, "core dump")
    val process = RiderCppCoreDumpDebugProcess(parameters(config), session, TextConsoleBuilder(project), 1,
                                               RiderCppCoreDumpDebugParameters(dump, exe, listOf(folder.path)))
    session.init(process)
    return process
  }

  /** Waits until the EDT has run what was posted to it, e.g. by the module tracking's coroutines. */
  private fun <T> onEdtWhen(condition: () -> Boolean, read: () -> T): T {
    val end = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < end) {
      var done = false
      SwingUtilities.invokeAndWait { done = condition() }
      if (done) break
      Thread.sleep(20)
    }
    var result: T? = null
    SwingUtilities.invokeAndWait { result = read() }
    @Suppress("UNCHECKED_CAST")
    return result as T
  }

  @Test
  fun `core dump session is read-only, shows no console and focuses the frames once`() {
    val project = ProjectManager.open(folder)
    val dump = File(folder, "core.42").apply { writeText("core") }
    val process = coreDumpProcess(project, dump.path)
    RiderCppDebugProcessStarter.startProcess(process)
    process.postCommand { }.get()

    val session = process.session as XDebugSessionImpl
    assertFalse(process.showConsole)
    assertTrue(session.isReadOnly)
    assertEquals(dump, process.inferior!!.coreDump)
    assertTrue(session.ui.defaults.attractions.containsKey("FrameContent"))
  }

  @Test
  fun `a missing core dump or executable fails the start`() {
    val project = ProjectManager.open(folder)
    assertThrows(ExecutionException::class.java) {
      RiderCppDebugProcessStarter.startProcess(coreDumpProcess(project, File(folder, "none").path))
    }
    val dump = File(folder, "core.1").apply { writeText("core") }
    assertThrows(ExecutionException::class.java) {
      RiderCppDebugProcessStarter.startProcess(coreDumpProcess(project, dump.path, File(folder, "app").path))
    }
  }

  @Test
  fun `core dump settings survive a write and read, search paths in order`() {
    val stored = RiderCppCoreDumpConfigurationParameters("/dumps/core.7", "/bin/app", listOf("/lib", "/usr/lib"))
    val element = Element("configuration")
    stored.writeExternal(element)

    val read = RiderCppCoreDumpConfigurationParameters.createEmpty()
    read.readExternal(element)
    assertEquals(listOf("/dumps/core.7", "/bin/app", listOf("/lib", "/usr/lib")), listOf(read.coreDumpPath, read.executablePath, read.execSearchPaths))

    read.readExternal(Element("configuration"))
    assertEquals(listOf("", "", emptyList<String>()), listOf(read.coreDumpPath, read.executablePath, read.execSearchPaths))
  }

  @Test
  fun `loaded modules are tracked once each, in load order, until their last unload`() {
    val project = ProjectManager.open(folder)
    val process = coreDumpProcess(project, File(folder, "core").path)
    val app = LLModule("app", "/bin/app")
    val libc = LLModule("libc.so.6", "/lib/libc.so.6")

    process.handleModulesLoaded(listOf(app, libc, LLModule("_\$__lldb_expr", "/tmp/expr")))
    process.handleModulesLoaded(listOf(libc))
    val modules = getModules(process)
    assertEquals(listOf("app" to 1, "libc.so.6" to 2), onEdtWhen({ modules.size == 2 && getModulesMap(process)["libc.so.6"] == 2 }) {
      modules.map { it.first.name to it.second }
    })

    process.handleModulesUnloaded(listOf(libc))
    assertEquals(2, onEdtWhen({ getModulesMap(process)["libc.so.6"] == 1 }) { modules.size })
    process.handleModulesUnloaded(listOf(libc, LLModule("never-loaded", "/x")))
    assertEquals(listOf("app"), onEdtWhen({ modules.size == 1 }) { modules.map { it.first.name } })
  }

  @Test
  fun `modules tab lists each loaded module with the symbol files the script reports`() {
    val project = ProjectManager.open(folder)
    val commands = mutableListOf<String>()
    val process = coreDumpProcess(project, File(folder, "core").path) { command ->
      commands += command
      Regex("\"([^\"]+)\"").findAll(command).joinToString("\n") { m ->
        val name = m.groupValues[1]
        if (name == "libfoo.so") "$name=FILE:/sym/libfoo.debug" else "$name=ERROR: not found"
      }
    }
    process.putUserData(DebuggerScriptsHelper.SYMBOL_INFO_EXIST_KEY, "jb_symbols_info.py")
    val view = onEdtWhen({ true }) { CidrModulesView(CppDebugSessionData.getSessionLifetime(process), process) }

    process.handleModulesLoaded(listOf(LLModule("libfoo.so", "/lib/libfoo.so"), LLModule("libbar.so", "/lib/libbar.so")))
    val rows = onEdtWhen({ view.table.tableViewModel.modules.size == 2 && (view.table.tableViewModel.modules[0] as CidrDebuggerModule).loadedSymbols.isNotEmpty() }) {
      (0 until view.table.rowCount).map { row -> (0 until view.table.columnCount).map { view.table.getValueAt(row, it) } }
    }
    assertEquals(listOf("libfoo.so", "/lib/libfoo.so", "/sym/libfoo.debug", 1), rows[0])
    assertEquals(listOf("libbar.so", "/lib/libbar.so", "", 2), rows[1])
    assertEquals(listOf("jb_get_module_symbols_files"), commands.map { it.substringBefore(' ') }.distinct())

    (process.session as XDebugSessionImpl).stop()
    assertTrue(CppDebugSessionData.getSessionLifetime(process).isNotAlive)
  }

  @Test
  fun `attach offers LLDB for a local process, but not for the IDE itself`() {
    val project = ProjectManager.open(folder)
    val child = ProcessBuilder("sleep", "30").start()
    try {
      System.setProperty("standin.attach.pid", child.pid().toString())
      val offered = Jobs.run(project, "attach:RiderCppAttachDebuggerProvider")
      assertTrue(offered.startsWith("offered for process ${child.pid()}") && offered.contains("LLDB"), offered)
      val info = ProcessInfo(child.pid().toInt(), "sleep 30", "sleep", "30")
      val debugger = RiderCppAttachDebuggerProvider().getAvailableDebuggers(project, LocalAttachHost.INSTANCE, info, UserDataHolderBase()).single()
      val noLLDB = assertThrows(ExecutionException::class.java) { debugger.attachDebugSession(project, LocalAttachHost.INSTANCE, info) }
      assertTrue(noLLDB.message!!.contains("LLDB is not installed"), noLLDB.message)
      val attached = XDebuggerManager.getInstance(project).currentSession!!.debugProcess as RiderCppLocalAttachedDebugProcess
      assertEquals(child.pid(), attached.processId.valueOrNull)
      System.setProperty("standin.attach.pid", ProcessHandle.current().pid().toString())
      val own = Jobs.run(project, "attach:RiderCppAttachDebuggerProvider")
      assertTrue(own.startsWith("no debugger offered"), own)
    }
    finally {
      System.clearProperty("standin.attach.pid")
      child.destroy()
    }
  }

  @Test
  fun `a native session gets a Modules tab that cannot be closed`() {
    val project = ProjectManager.open(folder)
    val process = coreDumpProcess(project, File(folder, "core").path)
    val tab = onEdtWhen({ process.session.ui.findContent("MODULES_VIEW") != null }) { process.session.ui.findContent("MODULES_VIEW") }
    assertFalse(tab!!.isCloseable)
    val launched = Jobs.run(project, "nativeDebugSession:CidrModulesViewConfigurator")
    assertTrue(launched.contains("tabs: Modules (fixed)") && launched.contains("LLDB is not installed"), launched)
  }
}
