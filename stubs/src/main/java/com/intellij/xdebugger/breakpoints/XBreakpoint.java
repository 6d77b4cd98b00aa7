// Stand-in for the platform's breakpoints.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.XSourcePosition;

public interface XBreakpoint<P extends XBreakpointProperties> {
  P getProperties();
  XSourcePosition getSourcePosition();
  boolean isEnabled();
  void setEnabled(boolean enabled);
}
