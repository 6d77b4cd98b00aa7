// Stand-in for the platform's listener of tool window events, published on the project's message bus.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.messages.Topic;

public interface ToolWindowManagerListener {
  Topic<ToolWindowManagerListener> TOPIC = new Topic<>("tool window events", ToolWindowManagerListener.class);

  enum ToolWindowManagerEventType {
    ActivateToolWindow, RegisterToolWindow
  }

  default void toolWindowShown(ToolWindow toolWindow) {}
  default void stateChanged(ToolWindowManager toolWindowManager) {}
  default void stateChanged(ToolWindowManager toolWindowManager, ToolWindow toolWindow, ToolWindowManagerEventType changeType) {
    stateChanged(toolWindowManager);
  }
}
