// Stand-in for the platform's listener of breakpoint changes (a project message bus topic).
package com.intellij.xdebugger.breakpoints;

import com.intellij.util.messages.Topic;

public interface XBreakpointListener<B extends XBreakpoint<?>> {
  Topic<XBreakpointListener> TOPIC = new Topic<>("XBreakpointListener", XBreakpointListener.class);

  default void breakpointAdded(B breakpoint) {}
  default void breakpointRemoved(B breakpoint) {}
  default void breakpointChanged(B breakpoint) {}
}
