// Stand-in for the platform's OS process helpers, through ProcessHandle.
package com.intellij.execution.process;

import java.util.ArrayList;
import java.util.List;

public final class OSProcessUtil {
  private OSProcessUtil() {}
  /** Asks the process to end (SIGTERM, or the Windows close request); false when there is no such process. */
  public static boolean terminateProcessGracefully(int pid) {
    return ProcessHandle.of(pid).map(ProcessHandle::destroy).orElse(false);
  }
  public static void killProcess(int pid) { ProcessHandle.of(pid).ifPresent(ProcessHandle::destroyForcibly); }
  public static ProcessInfo[] getProcessList() {
    List<ProcessInfo> out = new ArrayList<>();
    ProcessHandle.allProcesses().forEach(h -> {
      ProcessHandle.Info info = h.info();
      String cmd = info.command().orElse("");
      String name = new java.io.File(cmd).getName();
      String args = String.join(" ", info.arguments().orElse(new String[0]));
      out.add(new ProcessInfo((int) h.pid(), info.commandLine().orElse(cmd), name, args, cmd.isEmpty() ? null : cmd));
    });
    return out.toArray(new ProcessInfo[0]);
  }
}
