package com.jetbrains.rider.cpp.debugger

import com.jetbrains.rider.cpp.run.configurations.debugger.RiderCppCoreDumpConfigurationParameters
import com.jetbrains.rider.cpp.runJob
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class NativeDebugJobsTest {
  @TempDir lateinit var folder: File

  /** A C program that loads and unloads libm once started; with "abort" it aborts. */
  private fun program(vararg gccOptions: String): File {
    val source = File(folder, "prog.c")
    source.writeText("""
      #include <dlfcn.h>
      #include <stdlib.h>
      #include <string.h>
      #include <unistd.h>
      int main(int argc, char **argv) {
        if (argc > 1 && strcmp(argv[1], "abort") == 0) abort();
        usleep(200000);
        void *m = dlopen("libm.so.6", RTLD_NOW);
        usleep(200000);
        dlclose(m);
        sleep(30);
        return 0;
      }
    """.trimIndent())
    val exe = File(folder, "prog")
    assertEquals(0, ProcessBuilder(listOf("gcc", *gccOptions, "-o", exe.path, source.path)).inheritIO().start().waitFor())
    return exe
  }

  @Test
  fun `J6 a native launch shows its Modules tab with the program's modules and symbol files`() {
    val exe = program("-g")
    val result = runJob(folder, "nativeDebugSession:CidrModulesViewConfigurator", "standin.process.command" to exe.path)
    assertTrue(result.contains("tabs: Modules (fixed)\nthe debugger started: process "), result)
    assertTrue(result.contains("Modules tab (Name, Path, Symbol Files, Order):\n  1. prog  ${exe.path}  symbols: ${exe.path}\n"), result)
    assertTrue(result.contains(Regex("\\d\\. libc\\.so\\.6  /\\S+/libc\\.so\\.6  symbols: ")), result)
    assertTrue(result.endsWith("session stopped: the program was ended with it"), result)
  }

  @Test
  fun `J7 modules are tracked as the program loads and unloads them`() {
    val exe = program("-s")
    val result = runJob(folder, "cppDebugProcessExtension:RiderCppModulesDebugProcessExtension", "standin.process.command" to exe.path)
    assertTrue(result.contains("1. prog  ${exe.path}  symbols: none"), result)
    val tracked = result.substringAfter("modules tracked (+ loaded, - unloaded, in order): ").substringBefore('\n').split(' ')
    assertEquals("+prog", tracked[0])
    assertTrue(tracked.indexOf("-libm.so.6") > tracked.indexOf("+libm.so.6") && "+libc.so.6" in tracked, tracked.toString())
  }

  @Test
  fun `J2 a core dump opens suspended at its signal with its modules, and a missing one is refused`() {
    val exe = program("-g")
    val gdb = ProcessBuilder("gdb", "-q", "-nx", "-batch", "-ex", "run", "-ex", "gcore ${folder.path}/core.1", "--args", exe.path, "abort")
      .redirectErrorStream(true).start()
    gdb.inputStream.readAllBytes()
    assertEquals(0, gdb.waitFor())
    val result = runJob(folder, "cppCoreDump:RiderCppCoreDumpDebugProcess")
    assertTrue(result.contains("console shown: false, read-only: true\nsuspended (signal SIGABRT: Aborted) in thread #1"), result)
    assertTrue(result.contains(Regex(" main in prog at 0x[0-9a-f]+\n")), result)
    assertTrue(result.contains("  1. prog  ${exe.path}  symbols: ${exe.path}\n"), result)

    val missing = runJob(folder, "cppCoreDump:RiderCppCoreDumpDebugProcess", "standin.coredump" to File(folder, "none").path)
    assertTrue(missing.endsWith("the debugger did not start: Core dump not found: ${folder.path}/none"), missing)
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
  fun `J1 attach offers LLDB for a local process and attaches, but offers nothing for the IDE itself`() {
    val child = ProcessBuilder("sleep", "30").start()
    try {
      val attached = runJob(folder, "attach:RiderCppAttachDebuggerProvider", "standin.attach.pid" to child.pid().toString())
      assertTrue(attached.startsWith("offered for process ${child.pid()} (sleep) in group 'Native': LLDB\n"), attached)
      assertTrue(attached.contains("attached to process ${child.pid()}\nsuspended (interrupted) in thread #1 (tid ${child.pid()}, sleep)"), attached)
      assertTrue(attached.contains("threads:\n  thread #1 (tid ${child.pid()}, sleep): #0 "), attached)
      assertTrue(attached.endsWith("stopped: the debugger detached, process ${child.pid()} runs on") && child.isAlive, attached)
      val own = runJob(folder, "attach:RiderCppAttachDebuggerProvider", "standin.attach.pid" to ProcessHandle.current().pid().toString())
      assertTrue(own.startsWith("no debugger offered"), own)
    }
    finally {
      child.destroy()
    }
  }

  @Test
  fun `J8 the macOS symbols promoter leaves a session on Linux alone`() {
    val result = runJob(folder, "cppMacSymbols:UseMacDebugSymbolsPromoter")
    assertTrue(result.contains("the debugger started\non Linux the .dSYM promoter added no session listener"), result)
  }
}
