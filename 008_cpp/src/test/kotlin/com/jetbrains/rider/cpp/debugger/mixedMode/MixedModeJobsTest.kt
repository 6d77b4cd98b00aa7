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

  /**
   * Runs [test] on a new run of a C program that hosts the Mono runtime and has it run a busy managed method again and again, once it
   * runs (a new one each time: the helper thread starts when the injected library first loads into a process).
   */
  private fun withMonoProcess(test: (Long) -> Unit) {
    if (!File(folder, "host").isFile) build()
    val host = ProcessBuilder("$folder/host", "$folder/Managed.dll").start()
    try {
      assertEquals("running", host.inputReader().readLine())
      test(host.pid())
    }
    finally {
      host.destroyForcibly()
    }
  }

  private fun build() {
    File(folder, "Managed.cs").writeText("""
      public static class Managed {
        [System.Runtime.InteropServices.DllImport("libc.so.6")] static extern int getpid();
        public static int Tick(int i) { long s = getpid(); for (int k = 0; k < 20000000; k++) s += k ^ i; return (int) s; }
      }
    """.trimIndent())
    File(folder, "host.c").writeText("""
      #include <stdio.h>
      void *mono_jit_init(const char *name);
      void *mono_domain_assembly_open(void *domain, const char *path);
      void *mono_assembly_get_image(void *assembly);
      void *mono_method_desc_new(const char *name, int namespaces);
      void *mono_method_desc_search_in_image(void *description, void *image);
      void *mono_runtime_invoke(void *method, void *target, void **args, void **exception);
      int main(int argc, char **argv) {
        void *image = mono_assembly_get_image(mono_domain_assembly_open(mono_jit_init("host"), argv[1]));
        void *tick = mono_method_desc_search_in_image(mono_method_desc_new("Managed:Tick", 0), image);
        printf("running\n");
        fflush(stdout);
        for (int i = 0;; i++) { void *args[] = { &i }; mono_runtime_invoke(tick, 0, args, 0); }
      }
    """.trimIndent())
    for (command in listOf(listOf("mcs", "-target:library", "-out:$folder/Managed.dll", "$folder/Managed.cs"), listOf("gcc", "-o", "$folder/host", "$folder/host.c", "-lmonosgen-2.0"))) {
      assertEquals(0, ProcessBuilder(command).inheritIO().start().waitFor(), command.toString())
    }
  }

  @Test
  fun `J3 a mixed-mode start on a Mono process reaches its initial breakpoint in the runtime, starts the helper thread and stays up`() = withMonoProcess { pid ->
    val result = runJob(folder, "mixedModeStart:MixedModeMonoDebugProcessStarter", "standin.attach.pid" to "$pid")
    assertTrue(result.contains("managed side: DotnetMonoMixedModeExtension\nmixed-mode session 'mixed $pid'"), result)
    assertTrue(result.contains("\nthe native side is ready: its initial breakpoint is 1\nresumed, the native side: resumed every thread; " +
                               "stopped (breakpoint 1) in thread #1 (tid $pid, host) at #0 mono_runtime_invoke in libmonosgen-2.0.so.1 at 0x"), result)
    assertTrue(result.contains(Regex("\nthe helper thread \\d+ \\(injected thread\\) started, the initial breakpoint is deleted and the process runs on$")), result)
  }

  @Test
  fun `J3 a mixed-mode start on a process without Mono stops where it attaches and ends for want of the Mono runtime`() {
    val result = runJob(folder, "mixedModeStart:MixedModeMonoDebugProcessStarter")
    assertTrue(result.contains(Regex("native side MixedModeMonoNativeDebugProcess: stopped at thread #1 \\(tid \\d+, sleep\\) at #0 ")), result)
    assertTrue(result.contains(noMono), result)
  }

  @Test
  fun `J4 the stop filter refuses a frame of code the runtime generated and lets the session stop in a module`() {
    withMonoProcess { pid ->
      val result = runJob(folder, "mixedModeStopFilter:MixedModeMonoCanStopHereCheckerImpl", "standin.attach.pid" to "$pid")
      assertTrue(result.contains(Regex("MixedModeMonoCanStopHereCheckerImpl at #0 \\?\\?\\? in \\?\\?\\? at 0x[0-9a-f]+: may not stop here \\(code the runtime generated\\)$")), result)
    }
    val native = runJob(folder, "mixedModeStopFilter:MixedModeMonoCanStopHereCheckerImpl")
    assertTrue(native.contains(Regex("MixedModeMonoCanStopHereCheckerImpl at #0 \\S+ in libc\\.so\\.6 at 0x[0-9a-f]+: may stop here$")), native)
  }

  @Test
  fun `J5 managed evaluation in a mixed session runs only on a thread stopped in managed code, which alone is resumed for it`() {
    val job = "evaluationDecorator:MixedModeMonoManagedEvaluatorExtension"
    withMonoProcess { pid ->
      val inNative = runJob(folder, job, "standin.attach.pid" to "$pid", "standin.frame.function" to "Managed.Tick", "standin.managed.top" to "false")
      assertTrue(inNative.endsWith("evaluation refused: " + RiderDebuggerBundle.message("rider.debugger.mixed.mode.managed.evaluation.impossible.thread.in.native.code")), inNative)
    }
    withMonoProcess { pid ->
      val inManaged = runJob(folder, job, "standin.attach.pid" to "$pid", "standin.frame.function" to "Managed.Tick")
      assertTrue(inManaged.contains("top frame Managed.Tick\nMixedModeMonoManagedEvaluatorExtension: evaluation allowed\n"), inManaged)
      assertTrue(inManaged.contains("\naround the evaluation the native side: stopped every thread; resumed thread $pid alone; stopped every thread; resumed no thread (every one frozen)"), inManaged)
    }
  }

  @Test
  fun `003 J19 a mixed-mode Mono attach pauses through the managed side and steps into the native function it calls`() = withMonoProcess { pid ->
    File(folder, "debugger.txt").writeText("thread host: Managed.Tick\nnative getpid\n")
    val result = runJob(folder, "mixedMode:DotnetMonoMixedModeExtension", "standin.attach.pid" to "$pid", "rider.debugger.enable.mono.mixed.mode" to "true")
    assertTrue(result.contains("\npaused through the mixed-mode extension: the managed side stopped thread $pid in Managed.Tick, the native side shows thread #1 (tid $pid, host) at #0 "), result)
    assertTrue(result.contains(Regex("\nstepped into: the managed side's next call is native getpid at (0x[0-9a-f]+); the native side: .*; stopped \\(breakpoint 2\\) in thread #1 \\(tid $pid, host\\) at #0 \\S*getpid in libc\\.so\\.6 at \\1\n" +
                                     "the session shows thread #1 \\(tid $pid, host\\) at #0 \\S*getpid in libc\\.so\\.6 at \\1$")), result)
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
