// Stand-in for the platform's listener of debug processes and sessions, published on the project's message bus.
package com.intellij.xdebugger;

public interface XDebuggerManagerListener {
  default void processStarted(XDebugProcess debugProcess) {}
}
