// Stand-in for the native debugger platform's LLDB configuration: the bundled LLDB folder holds, for each architecture, the frontend (here a launcher of gdb/MI; on x86-64 it starts gdb through a small program, built with gcc, that refuses gdb the XSAVE register set, so gdb uses the FXSAVE one, with which it can call functions in the debuggee on processors with AMX too) and the injected-thread library of mixed-mode debugging (here a shared library that only starts its helper thread in the debuggee, built with gcc where gcc is installed, else a blank placeholder); standin.lldb.home names another folder.
package com.jetbrains.cidr.execution.debugger.backend.lldb

import com.intellij.execution.configurations.GeneralCommandLine
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import java.io.File

open class LLDBDriverConfiguration : DebuggerDriverConfiguration() {
  /** The folder that holds the LLDB framework for [architectureType]. */
  protected open fun getLLDBHome(architectureType: ArchitectureType): File =
    File(System.getProperty("standin.lldb.home") ?: bundled.path, architectureType.id)

  open fun getBundledLLDBFrameworkFile(architectureType: ArchitectureType): File = File(getLLDBHome(architectureType), "LLDBFrontend")

  override fun createDriver(handler: DebuggerDriver.Handler, architectureType: ArchitectureType): LLDBDriver =
    LLDBDriver(handler, this, architectureType)

  override fun createDriverCommandLine(driver: DebuggerDriver, architectureType: ArchitectureType): GeneralCommandLine {
    val commandLine = GeneralCommandLine(listOf(getBundledLLDBFrameworkFile(architectureType).path))
    commandLine.environment.putAll(System.getenv())
    return commandLine
  }

  private companion object {
    /** The injected library's source: once loaded, its helper thread waits in the debuggee. */
    const val INJECTED_THREAD = "#define _GNU_SOURCE\n#include <pthread.h>\n#include <unistd.h>\n" +
                                "static void *helper(void *arg) { for (;;) pause(); return arg; }\n" +
                                "__attribute__((constructor)) static void start(void) { pthread_t t; pthread_create(&t, 0, helper, 0); pthread_setname_np(t, \"injected thread\"); }\n"

    /** stubs/<build folder>/bundled/lldb. */
    val bundled: File by lazy {
      val classes = File(LLDBDriverConfiguration::class.java.protectionDomain.codeSource.location.toURI())
      classes.parentFile.resolve("bundled/lldb").also { home ->
        for (architecture in ArchitectureType.values()) {
          val dir = home.resolve(architecture.id).apply { mkdirs() }
          dir.resolve("LLDBFrontend").apply { writeText("#!/bin/sh\nexec ${gdb(home)} -q -nx --interpreter=mi2 \"$@\"\n"); setExecutable(true) }
          dir.resolve("lldb-injected-thread.dll").takeIf { it.length() == 0L }?.let { library ->
            if (!compile(INJECTED_THREAD, library, "-shared", "-fPIC", "-pthread")) library.writeBytes(ByteArray(0))
          }
        }
      }
    }

    /** gdb, on x86-64 started through the launcher that refuses it the XSAVE register set (plain gdb where gcc is missing). */
    fun gdb(home: File): String {
      if (System.getProperty("os.arch") !in setOf("amd64", "x86_64")) return "gdb"
      val launcher = home.resolve("gdb-without-xsave")
      return if (launcher.canExecute() || compile(WITHOUT_XSAVE, launcher)) "'${launcher.path}' gdb" else "gdb"
    }

    /** Builds [source] (C) into [output] with gcc; false where gcc is missing or fails. */
    fun compile(source: String, output: File, vararg options: String): Boolean {
      val gcc = runCatching { ProcessBuilder(listOf("gcc", *options, "-o", output.path, "-x", "c", "-")).redirectErrorStream(true).start() }.getOrNull()
      gcc?.outputStream?.use { it.write(source.toByteArray()) }
      gcc?.inputStream?.readBytes()
      return gcc?.waitFor() == 0
    }

    /**
     * The launcher's source: installs a seccomp filter under which ptrace's PTRACE_GETREGSET and PTRACE_SETREGSET of
     * NT_X86_XSTATE fail with EIO, then execs its arguments (unfiltered where the kernel refuses the filter). gdb then
     * falls back to PTRACE_GETFPREGS/PTRACE_SETFPREGS, which work on every x86-64 processor, where gdb 13 writes the
     * XSAVE set with too small a buffer under AMX.
     */
    const val WITHOUT_XSAVE = "#include <stddef.h>\n#include <errno.h>\n#include <elf.h>\n#include <unistd.h>\n#include <sys/prctl.h>\n" +
                              "#include <sys/ptrace.h>\n#include <sys/syscall.h>\n#include <linux/audit.h>\n#include <linux/filter.h>\n#include <linux/seccomp.h>\n" +
                              "int main(int argc, char **argv) {\n" +
                              "  struct sock_filter filter[] = {\n" +
                              "    BPF_STMT(BPF_LD | BPF_W | BPF_ABS, offsetof(struct seccomp_data, arch)),\n" +
                              "    BPF_JUMP(BPF_JMP | BPF_JEQ | BPF_K, AUDIT_ARCH_X86_64, 0, 8),\n" +
                              "    BPF_STMT(BPF_LD | BPF_W | BPF_ABS, offsetof(struct seccomp_data, nr)),\n" +
                              "    BPF_JUMP(BPF_JMP | BPF_JEQ | BPF_K, __NR_ptrace, 0, 6),\n" +
                              "    BPF_STMT(BPF_LD | BPF_W | BPF_ABS, offsetof(struct seccomp_data, args[0])),\n" +
                              "    BPF_JUMP(BPF_JMP | BPF_JEQ | BPF_K, PTRACE_GETREGSET, 1, 0),\n" +
                              "    BPF_JUMP(BPF_JMP | BPF_JEQ | BPF_K, PTRACE_SETREGSET, 0, 3),\n" +
                              "    BPF_STMT(BPF_LD | BPF_W | BPF_ABS, offsetof(struct seccomp_data, args[2])),\n" +
                              "    BPF_JUMP(BPF_JMP | BPF_JEQ | BPF_K, NT_X86_XSTATE, 0, 1),\n" +
                              "    BPF_STMT(BPF_RET | BPF_K, SECCOMP_RET_ERRNO | EIO),\n" +
                              "    BPF_STMT(BPF_RET | BPF_K, SECCOMP_RET_ALLOW),\n" +
                              "  };\n" +
                              "  struct sock_fprog program = { sizeof filter / sizeof filter[0], filter };\n" +
                              "  if (argc < 2) return 127;\n" +
                              "  if (prctl(PR_SET_NO_NEW_PRIVS, 1, 0, 0, 0) == 0) prctl(PR_SET_SECCOMP, SECCOMP_MODE_FILTER, &program);\n" +
                              "  execvp(argv[1], argv + 1);\n" +
                              "  return 127;\n" +
                              "}\n"
  }
}
