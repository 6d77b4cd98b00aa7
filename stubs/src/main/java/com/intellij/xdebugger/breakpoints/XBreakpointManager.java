// Stand-in for the platform's breakpoint manager: the breakpoints of a project.
package com.intellij.xdebugger.breakpoints;

public interface XBreakpointManager {
  XBreakpoint<?>[] getAllBreakpoints();
  void removeBreakpoint(XBreakpoint<?> breakpoint);
}
