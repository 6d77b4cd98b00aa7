package com.jetbrains.rider.cpp.debugger.mixedMode

import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.MixedModeMonoDebugProcessStarter
import com.jetbrains.rider.cpp.runJob
import com.jetbrains.rider.debugger.IMixedModeDebugAwareRunConfiguration
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class MixedModeJobsTest {
  @TempDir lateinit var folder: File

  private val noMono = Regex("the session ended: Mixed-mode debugging cannot start: No Mono runtime in process \\d+: no module's name holds \"mono\"")

  @Test
  fun `J3 a mixed-mode start on a process without Mono stops where it attaches and ends for want of the Mono runtime`() {
    val result = runJob(folder, "mixedModeStart:MixedModeMonoDebugProcessStarter")
    assertTrue(result.contains("managed side: DotnetMonoMixedModeExtension\nmixed-mode session 'mixed "), result)
    assertTrue(result.contains(Regex("native side MixedModeMonoNativeDebugProcess: stopped at thread #1 \\(tid \\d+, sleep\\) at #0 ")), result)
    assertTrue(result.contains(noMono), result)
  }

  @Test
  fun `J4 the stop filter lets the session stop in a native frame`() {
    val result = runJob(folder, "mixedModeStopFilter:MixedModeMonoCanStopHereCheckerImpl")
    assertTrue(result.contains(noMono), result)
    assertTrue(result.contains(Regex("MixedModeMonoCanStopHereCheckerImpl at #0 \\S+ in libc\\.so\\.6 at 0x[0-9a-f]+: may stop here$")), result)
  }

  @Test
  fun `J5 managed evaluation in a mixed session runs only on a thread stopped in managed code`() {
    val inNative = runJob(folder, "evaluationDecorator:MixedModeMonoManagedEvaluatorExtension", "standin.frame.function" to "Program.Main", "standin.managed.top" to "false")
    assertTrue(inNative.endsWith("evaluation refused: " + RiderDebuggerBundle.message("rider.debugger.mixed.mode.managed.evaluation.impossible.thread.in.native.code")), inNative)
    val inManaged = runJob(folder, "evaluationDecorator:MixedModeMonoManagedEvaluatorExtension", "standin.frame.function" to "Program.Main")
    assertTrue(inManaged.contains("top frame Program.Main\nMixedModeMonoManagedEvaluatorExtension: evaluation allowed\naround the evaluation the native side "), inManaged)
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
}
