package com.jetbrains.rider.cpp.debugger.mixedMode

import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.mixedmode.XMixedModeCombinedDebugProcess
import com.intellij.xdebugger.mixedMode.XMixedModeProcessesConfiguration
import com.jetbrains.cidr.execution.debugger.CidrSuspendContext
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.memory.Address
import com.jetbrains.rider.cpp.debugger.MixedModeRiderLLDBDriverConfiguration
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.MixedModeMonoCanStopHereCheckerImpl
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.MixedModeMonoDebugProcessStarter
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.MixedModeMonoNativeDebugProcess
import com.jetbrains.rider.debugger.IMixedModeDebugAwareRunConfiguration
import com.jetbrains.rider.debugger.DotNetStackFrame
import com.jetbrains.rider.debugger.mixed.mode.MixedModeMonoCanStopHereChecker
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.MixedModeMonoManagedEvaluatorExtension
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.MonoMixedMonoLLDBDriver
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.stopHereMayBreakDebugger
import com.jetbrains.rider.model.debuggerWorker.ExecutionContextProxy
import com.jetbrains.rider.model.debuggerWorker.FrameProxy
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.mixedmode.XMixedModeExecutionStack
import com.intellij.xdebugger.impl.mixedmode.XMixedModeSuspendContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class MixedModeJobsTest {
  @TempDir lateinit var folder: File

  @AfterEach
  fun clearLLDBHome() {
    System.clearProperty("standin.lldb.home")
  }

  private val thread = LLThread(1, 4242, "Main Thread")

  /** A mixed-mode session whose native side is stopped; [answers] plays the LLDB helper scripts. */
  private fun nativeProcess(project: Project, answers: (String) -> String?): MixedModeMonoNativeDebugProcess {
    File(folder, "lldb/x86_64").mkdirs()
    File(folder, "lldb/x86_64/lldb-injected-thread.dll").writeText("")
    File(folder, "lldb/arm64").mkdirs()
    File(folder, "lldb/arm64/lldb-injected-thread.dll").writeText("")
    System.setProperty("standin.lldb.home", File(folder, "lldb").path)
    val config = MixedModeRiderLLDBDriverConfiguration(ProcessHandle.current().pid().toInt()).also { it.backend = answers }
    val session = XDebugSessionImpl(project, "mixed")
    val process = MixedModeMonoNativeDebugProcess(config, ProcessHandle.current().pid().toInt(), session, TextConsoleBuilder(project), 1)
    val managed = object : XDebugProcess(session) {}
    session.init(XMixedModeCombinedDebugProcess(process, managed, session, XMixedModeProcessesConfiguration(true, false)))
    process.postCommand { driver ->
      driver.setState(DebuggerDriver.TargetState.RUNNING)
      driver.setState(DebuggerDriver.TargetState.SUSPENDED)
    }.get()
    return process
  }

  private fun stopIn(process: MixedModeMonoNativeDebugProcess, frame: LLFrame) =
    CidrSuspendContext(process, DebuggerDriver.StopPlace(thread, frame), null)

  @Test
  fun `mixed-mode stop filter refuses stops in Mono-jitted code and asks nothing for native frames`() {
    val project = ProjectManager.open(folder)
    val commands = mutableListOf<String>()
    val process = nativeProcess(project) { commands += it; "\"Program:Main ()\" [0x10] in Program.cs:12" }
    val checker = project.getService(MixedModeMonoCanStopHereChecker::class.java)
    assertTrue(checker is MixedModeMonoCanStopHereCheckerImpl)

    val native = LLFrame(0, "write", "libc.so.6", Address(0x7000))
    assertTrue(runBlocking { checker.canStopHere(stopIn(process, native), process.session) })
    assertTrue(commands.isEmpty())

    val jitted = LLFrame(0, null, null, Address(0x4000))
    assertFalse(runBlocking { checker.canStopHere(stopIn(process, jitted), process.session) })
    assertEquals(listOf("jb_get_frame_description 4242 remain 16384"), commands)
  }

  @Test
  fun `an unknown or trampoline frame counts as native or jitted as Mono describes it`() {
    val project = ProjectManager.open(folder)
    var answer = "<error> no method"
    val process = nativeProcess(project) { answer }
    val checker = MixedModeMonoCanStopHereCheckerImpl()
    val jitted = LLFrame(0, null, null, Address(0x4000))

    assertTrue(runBlocking { checker.canStopHere(stopIn(process, jitted), process.session) })
    answer = "sdb_single_step_trampoline trampoline"
    assertFalse(runBlocking { checker.canStopHere(stopIn(process, jitted), process.session) })
  }

  @Test
  fun `mixed-mode starter is the project's service and refuses configurations it does not know`() {
    val project = ProjectManager.open(folder)
    val service = project.getService(Class.forName("com.jetbrains.rider.debugger.mixed.mode.MixedModeDebugProcessStarter"))
    assertTrue(service is MixedModeMonoDebugProcessStarter)
    val unknown = object : IMixedModeDebugAwareRunConfiguration {
      override fun useMixedDebugMode() = true
    }
    val error = assertThrows(IllegalStateException::class.java) { (service as MixedModeMonoDebugProcessStarter).getManagedDebugProcessExtension(unknown) }
    assertEquals("Mixed mode is not supported for this configuration", error.message)
  }

  private class Stack(override val topFrame: XStackFrame?) : XExecutionStack("thread")
  private class Context(stack: XExecutionStack) : XSuspendContext() {
    override val activeExecutionStack: XExecutionStack = stack
  }

  @Test
  fun `managed evaluation runs outside mixed mode, and in mixed mode only on a managed thread stopped in managed code`() {
    val project = ProjectManager.open(folder)
    val decorator = MixedModeMonoManagedEvaluatorExtension()
    val plain = XDebugSessionImpl(project, "plain").also { it.init(object : XDebugProcess(it) {}) }
    val frame = DotNetStackFrame(FrameProxy(1, "Main"), ExecutionContextProxy(emptyList()), plain)
    assertEquals(true to null, runBlocking { decorator.canRunManagedEvaluations(plain, frame) })

    val process = nativeProcess(project) { null }
    val mixed = process.session as XDebugSessionImpl
    assertEquals(false to RiderDebuggerBundle.message("rider.debugger.mixed.mode.evaluation.not.needed.any.anymore"),
                 runBlocking { decorator.canRunManagedEvaluations(mixed, frame) })

    fun stopWithManagedTop(managedTop: XStackFrame?) {
      val low = Stack(null)
      val high = Stack(managedTop)
      val stack = XMixedModeExecutionStack(mixed, low, high, CoroutineScope(Dispatchers.Default))
      mixed.positionReached(XMixedModeSuspendContext(mixed, Context(low), Context(high), stack))
    }
    stopWithManagedTop(frame)
    assertEquals(true to null, runBlocking { decorator.canRunManagedEvaluations(mixed, frame) })
    stopWithManagedTop(null)
    assertEquals(false to RiderDebuggerBundle.message("rider.debugger.mixed.mode.managed.evaluation.impossible.thread.in.native.code"),
                 runBlocking { decorator.canRunManagedEvaluations(mixed, frame) })
  }

  @Test
  fun `a breakpoint stop may break the debugger on its agent thread or when the helper says so`() {
    val project = ProjectManager.open(folder)
    val answers = ArrayDeque(listOf("True\nignored", "false"))
    val commands = mutableListOf<String>()
    val process = nativeProcess(project) { commands += it; answers.removeFirst() }
    val driver = process.driver as MonoMixedMonoLLDBDriver
    val frame = LLFrame(0, "f", "libapp.so", Address(0x10))

    assertTrue(stopHereMayBreakDebugger(driver, DebuggerDriver.StopPlace(LLThread(2, 7, "Debugger agent"), frame)))
    assertTrue(commands.isEmpty())
    assertTrue(stopHereMayBreakDebugger(driver, DebuggerDriver.StopPlace(thread, frame)))
    assertFalse(stopHereMayBreakDebugger(driver, DebuggerDriver.StopPlace(thread, frame)))
    assertEquals(listOf("jb_stop_here_may_break_mixed_debug 4242", "jb_stop_here_may_break_mixed_debug 4242"), commands)
  }
}
