// Stand-in for the platform's line breakpoints: a breakpoint at a line of a file.
package com.intellij.xdebugger.breakpoints;

public interface XLineBreakpoint<P extends XBreakpointProperties> extends XBreakpoint<P> {
  int getLine();
  String getFileUrl();
  XLineBreakpointType<P> getType();
}
